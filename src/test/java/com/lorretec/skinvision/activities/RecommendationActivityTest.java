/*
 * Drives the recommendation screen under Robolectric against the back end reached through
 * TestSupport. Each test posts an analysis, opens the screen with it, and works the archive dialog
 * and the reminder buttons by clicking them. The outcome is checked on both sides: on the server,
 * through web service calls whose delegates TestSupport.call waits on, and in the local store
 * through SQLDataManager. Work behind a click finishes asynchronously, so every check follows a
 * waitFor on the confirmation toast or the dialog.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.skinvision.Analyses;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.sqlmanager.SQLDataManager;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.delegates.CreateStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisForStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudiesListCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudyCallDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendationActivityTest {

	/**
	 * The toast the screen shows once an analysis is filed into a study; tests poll for this exact
	 * text as the sign that the archive call has finished.
	 */
	private static final String FILED = "Succesfully added analysis to study!";

	@Before
	public void setUp() throws Exception {
		// A fresh app and a newly signed-up user per test mean no studies carry over, which the
		// first test relies on when it expects exactly one study.
		TestSupport.freshApp();
		TestSupport.signUp();
	}

	private static RecommendationActivity open(Analysis analysis) {
		Intent intent = new Intent(TestSupport.context(), RecommendationActivity.class);
		// The analysis travels under the "image_bytes" extra; setup().visible() runs the full
		// start-up and attaches the views so clicks and findViewById work.
		intent.putExtra("image_bytes", analysis);
		return Robolectric.buildActivity(RecommendationActivity.class, intent).setup().visible().get();
	}

	/** Ticks Archive and waits for the dialog with the user's studies. */
	private static Dialog archiveDialog(RecommendationActivity activity) throws Exception {
		activity.findViewById(R.id.recommendationArchiveBtn).performClick();
		// The condition needs the list view inside the latest dialog, so an earlier dialog without
		// the list, such as the waiting one, does not end the wait.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.archiveDialogListView) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Asks the server for the study's analyses and keeps only their ids in the order returned, so
	 * callers can compare against a List.of.
	 */
	private static List<Integer> analysesOf(int studyId) throws Exception {
		Collection<Analysis> analyses = TestSupport.call(FetchAnalysisForStudyCallDelegate.class,
				d -> TestSupport.web().fetchAnalysisForStudy(studyId, TestSupport.token(), d));
		List<Integer> ids = new ArrayList<Integer>();
		for (Analysis analysis : analyses) {
			ids.add(analysis.getAnalysisId());
		}
		return ids;
	}

	@Test
	public void archivesIntoANewStudyWithTheTypedTitle() throws Exception {
		Analysis analysis = Analyses.post(30);
		RecommendationActivity activity = open(analysis);
		// With the app type left as a fresh app has it, the middle layout with the reminder
		// controls is hidden; the third test switches it on.
		assertEquals(View.GONE, activity.findViewById(R.id.middleLayout).getVisibility());
		activity.findViewById(R.id.recommendationFindDoctorBtn).performClick();
		assertEquals(FindDoctorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Dialog dialog = archiveDialog(activity);
		// no studies yet: the waiting dialog goes as the list comes
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		((EditText) dialog.findViewById(R.id.archiveDialogCreateRecordET)).setText("Back mole");
		// No study is picked, so the bottom-right button creates a new study with the typed title
		// and files the analysis into it.
		dialog.findViewById(R.id.archiveDialogBottomRightButton).performClick();
		TestSupport.waitFor(() -> FILED.equals(ShadowToast.getTextOfLatestToast()));

		Collection<Study> studies = TestSupport.call(FetchStudiesListCallDelegate.class,
				d -> TestSupport.web().fetchStudiesList(TestSupport.token(), d));
		assertEquals(1, studies.size());
		Study study = studies.iterator().next();
		assertEquals("Back mole", study.getTitle());
		// The new study holds just the analysis shown on screen, and its title has also reached
		// the local store.
		assertEquals(List.of(analysis.getAnalysisId()), analysesOf(study.getStudyId()));
		assertEquals("Back mole", SQLDataManager.getInstance(activity).fetchStudy(study.getStudyId()).getTitle());
	}

	@Test
	public void archivesIntoAPickedStudy() throws Exception {
		Analysis first = Analyses.post(30);
		// The study is made on the server before the screen opens, already holding the first
		// analysis, so the dialog's list has one row.
		Study study = TestSupport.call(CreateStudyCallDelegate.class,
				d -> TestSupport.web().createStudy("Left arm", first.getAnalysisId(), TestSupport.token(), d));
		Analysis second = Analyses.post(30);
		RecommendationActivity activity = open(second);

		Dialog dialog = archiveDialog(activity);
		ListView list = (ListView) dialog.findViewById(R.id.archiveDialogListView);
		// Rows arrive asynchronously; waiting for one child ensures the row exists before its text
		// is read.
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		assertEquals("Left arm", ((TextView) list.getChildAt(0).findViewById(R.id.archiveDialogAdapterText)).getText().toString());
		// Picking row 0 selects that study, so the button files into it rather than creating one,
		// and the study then holds the two analyses in posting order.
		list.performItemClick(list.getChildAt(0), 0, 0);
		dialog.findViewById(R.id.archiveDialogBottomRightButton).performClick();
		TestSupport.waitFor(() -> FILED.equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(List.of(first.getAnalysisId(), second.getAnalysisId()), analysesOf(study.getStudyId()));
	}

	@Test
	public void reminderNeedsAnArchiveThenGoesOnWithTheChosenIntervalAndOff() throws Exception {
		// Turns on the app type that shows the middle layout with the reminder controls.
		Util.updateAppType(TestSupport.context(), true);
		RecommendationActivity activity = open(Analyses.post(30));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.middleLayout).getVisibility());
		Button reminder = (Button) activity.findViewById(R.id.recommendationReminderBtn);
		String[] advice = activity.getResources().getStringArray(R.array.analysisReminderOptions);
		// Html.fromHtml(...).toString() drops the markup of the array entry so it compares with
		// the button's plain text; entry 1 is the label before any choice.
		assertEquals(Html.fromHtml(advice[1]).toString(), reminder.getText().toString());
		activity.findViewById(R.id.recommendationRemindMeBtn).performClick();
		// Turning the reminder on while the analysis is in no study is refused with this toast.
		assertEquals("You must archive your analysis first!", ShadowToast.getTextOfLatestToast());

		reminder.performClick();
		AlertDialog intervals = ShadowAlertDialog.getLatestAlertDialog();
		ListView options = (ListView) shadowOf(intervals).getView();
		// Choosing the first row and pressing OK makes the button show entry 3 of the array; the
		// date checked below for this choice is one month from today.
		options.performItemClick(null, 0, 0);
		intervals.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted to the main looper so the button text is updated before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Html.fromHtml(advice[3]).toString(), reminder.getText().toString());

		// Archives with the dialog left as it opens, after which the reminder can be turned on.
		archiveDialog(activity).findViewById(R.id.archiveDialogBottomRightButton).performClick();
		TestSupport.waitFor(() -> FILED.equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.recommendationRemindMeBtn).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().contains(" on for "));
		Calendar inAMonth = Calendar.getInstance();
		inAMonth.add(Calendar.MONTH, 1);
		// The expected date is today plus one calendar month in the yyyy-MM-dd form compared with
		// the server's value.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(inAMonth.getTime());
		Study study = serverStudy();
		assertEquals(date, study.getNext_analysis_at());
		assertEquals(date, SQLDataManager.getInstance(activity).fetchStudy(study.getStudyId()).getNext_analysis_at());

		// A second press of the same button turns the reminder off, which clears the date both on
		// the server and in the local store.
		activity.findViewById(R.id.recommendationRemindMeBtn).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith(" off"));
		assertNull(serverStudy().getNext_analysis_at());
		assertNull(SQLDataManager.getInstance(activity).fetchStudy(study.getStudyId()).getNext_analysis_at());
	}

	/**
	 * Takes the first study of the user's list and fetches it by id; this picks the right one only
	 * because each of these tests leaves a single study.
	 */
	private static Study serverStudy() throws Exception {
		Collection<Study> studies = TestSupport.call(FetchStudiesListCallDelegate.class,
				d -> TestSupport.web().fetchStudiesList(TestSupport.token(), d));
		return TestSupport.call(FetchStudyCallDelegate.class,
				d -> TestSupport.web().fetchStudy(studies.iterator().next().getStudyId(), TestSupport.token(), d));
	}
}
