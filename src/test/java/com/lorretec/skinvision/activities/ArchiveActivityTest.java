/*
 * Exercises the archive screen, which lists the user's studies with previews of their analyses,
 * and the main menu's reminder for a study that is due soon. Each test signs up a fresh user and
 * builds its data through the app's own web calls: postAnalysis uploads a drawn picture, study
 * files analyses under a title, and dueIn sets a study's next date. openArchive then opens the
 * screen and waits until the list has settled to the expected shape, and the row helpers reach
 * into rows, flow layouts and alerts to tap, long-press and read. The checks look at the screen,
 * at the server's answers and at the local SQL copy of the studies.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.sqlmanager.SQLDataManager;
import com.lorretec.skinvision.ui.view.ArchivedImagePreview;
import com.lorretec.skinvision.ui.view.FlowLayout;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.delegates.CreateAnalysisNoStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.CreateStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisForStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudiesListCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateAnalysisCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateStudyCallDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

	/**
	 * Reassigned in one test, when a second user signs up and takes over the app's token.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		user = TestSupport.signUp();
	}

	// ------------------------------------------------------------- the user's data, made through the app's calls

	/** A white picture with a black square of the given side in its middle, as JPEG. */
	static Analysis postAnalysis(int darkSide) throws Exception {
		// A 120 px square; a side of 0 draws an empty rectangle, leaving a plain white picture.
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		// Integer halves: a side of 40 spans 40 to 80; an odd side such as 41 loses a pixel and
		// also spans 40 to 80.
		new Canvas(picture).drawRect(60 - darkSide / 2, 60 - darkSide / 2, 60 + darkSide / 2, 60 + darkSide / 2, black);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return (Analysis) TestSupport.call(CreateAnalysisNoStudyCallDelegate.class,
				d -> TestSupport.web().postAnalysisNoStudy(new ByteArrayInputStream(jpeg.toByteArray()), TestSupport.token(), d));
	}

	/** A study made with its first analysis, the others filed into it with updateAnalysis. */
	static Study study(String title, Analysis... analyses) throws Exception {
		// The study is created with its first analysis, so at least one must be given; with none,
		// analyses[0] throws.
		Study study = (Study) TestSupport.call(CreateStudyCallDelegate.class,
				d -> TestSupport.web().createStudy(title, analyses[0].getAnalysisId(), TestSupport.token(), d));
		for (int i = 1; i < analyses.length; i++) {
			int id = analyses[i].getAnalysisId();
			// The id is copied to a local because the lambda can only capture an effectively final
			// value, and i changes.
			TestSupport.call(UpdateAnalysisCallDelegate.class, d -> TestSupport.web().updateAnalysis(id, title, study.getStudyId(), TestSupport.token(), d));
		}
		return study;
	}

	static String inDays(int days) {
		// days * 24 * 3600 is int arithmetic, then 1000L widens it to long; 2 days gives 172800 s,
		// 172800000 ms. The date is formatted in the local time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 24 * 3600 * 1000L));
	}

	static void dueIn(Study study, int days) throws Exception {
		// Keeps the study's title and changes only its date.
		TestSupport.call(UpdateStudyCallDelegate.class,
				d -> TestSupport.web().updateStudy(study.getStudyId(), study.getTitle(), inDays(days), TestSupport.token(), d));
	}

	@SuppressWarnings("unchecked")
	static List<Study> serverStudies() throws Exception {
		// Copied into an ArrayList so tests can pick studies by index.
		return new ArrayList<Study>((Collection<Study>) TestSupport.call(FetchStudiesListCallDelegate.class,
				d -> TestSupport.web().fetchStudiesList(TestSupport.token(), d)));
	}

	// ------------------------------------------------------------- the archive screen

	private ArchiveActivity archive;

	/** Opens the archive and waits until every row holds the previews of its analyses. */
	private void openArchive(int... previewsPerRow) throws Exception {
		archive = Robolectric.buildActivity(ArchiveActivity.class).setup().visible().get();
		// Holds only when the list has exactly one row per count given and each row's flow layout
		// holds its count; with no counts it waits for an empty list.
		TestSupport.waitFor(() -> {
			if (list().getChildCount() != previewsPerRow.length) {
				return false;
			}
			for (int i = 0; i < previewsPerRow.length; i++) {
				if (flow(i).getChildCount() != previewsPerRow[i]) {
					return false;
				}
			}
			return true;
		});
	}

	private ListView list() {
		return (ListView) archive.findViewById(R.id.archiveListView);
	}

	private ViewGroup row(int i) {
		// getChildAt indexes the child views on screen, so i is a row position only while every
		// row is shown.
		return (ViewGroup) list().getChildAt(i);
	}

	private FlowLayout flow(int i) {
		return (FlowLayout) row(i).findViewById(R.id.archiveArchivesLayout);
	}

	private String title(int i) {
		return ((TextView) row(i).findViewById(R.id.archiveAdapterText)).getText().toString();
	}

	private void tapRow(int i) {
		// Goes through the list's own item-click path with the row's view and id, as a real tap
		// does.
		list().performItemClick(row(i), i, list().getItemIdAtPosition(i));
	}

	/** Presses a button of the latest alert; its listener runs from the main looper. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling runs what the click posted to the main looper before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int drawableOf(View view) {
		// Reads the resource id the drawable was inflated from: the image when an ImageView has
		// one, otherwise the background.
		return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
				? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsTheStudiesWithTheirAnalysesAndKeepsThemLocally() throws Exception {
		Study arm = study("Left arm", postAnalysis(0), postAnalysis(40));
		Study back = study("My back", postAnalysis(20));

		openArchive(2, 1);

		assertEquals("Archive", ((TextView) archive.findViewById(R.id.titleText)).getText().toString());
		assertEquals("Left arm", title(0));
		assertEquals("My back", title(1));
		ArchivedImagePreview preview = (ArchivedImagePreview) flow(0).getChildAt(0);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.archPreviewDate).getVisibility());
		// An unpaid user's previews carry no severity badge, and a study with no date shows no
		// reminder.
		assertEquals(View.GONE, preview.findViewById(R.id.archPreviewBadgeImg).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.archiveStudyReminderText).getVisibility());
		// the row's own picture is the latest analysis, once downloaded
		TestSupport.waitFor(() -> ((ImageView) row(1).findViewById(R.id.archPreviewImage)).getDrawable() != null);

		// Opening the archive stores the fetched studies locally, each with its owner's profile
		// id.
		Study kept = SQLDataManager.getInstance(archive).fetchStudy(arm.getStudyId());
		assertEquals("Left arm", kept.getTitle());
		assertEquals(user.getUserId(), kept.getProfileId());
		assertNotNull(SQLDataManager.getInstance(archive).fetchStudy(back.getStudyId()));
	}

	@Test
	public void aTapExpandsARowAndASecondTapFoldsIt() throws Exception {
		study("Left arm", postAnalysis(0), postAnalysis(0));
		openArchive(2);
		// Rows start folded, with their flow layout hidden.
		assertEquals(View.GONE, flow(0).getVisibility());

		tapRow(0);
		assertEquals(View.VISIBLE, flow(0).getVisibility());
		assertEquals(R.drawable.ic_arrow_down, drawableOf(row(0).findViewById(R.id.archiveAdapterArrow)));

		tapRow(0);
		assertEquals(View.GONE, flow(0).getVisibility());
		assertEquals(R.drawable.ic_arrow, drawableOf(row(0).findViewById(R.id.archiveAdapterArrow)));
	}

	@Test
	public void aLongPressRenamesTheStudyAndRefusesAnEmptyName() throws Exception {
		Study study = study("Left arm", postAnalysis(0));
		openArchive(1);

		row(0).performLongClick();
		// The rename dialog confirms with the negative button; pressed with the field empty, it is
		// refused with a toast and the title stays.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Study name can't be empty!", ShadowToast.getTextOfLatestToast());
		assertEquals("Left arm", title(0));

		row(0).performLongClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Right leg & knee");
		press(AlertDialog.BUTTON_NEGATIVE);
		TestSupport.waitFor(() -> title(0).equals("Right leg & knee"));

		// The user has one study, so the server's first one is the renamed study.
		assertEquals("Right leg & knee", serverStudies().get(0).getTitle());
		assertEquals("Right leg & knee", SQLDataManager.getInstance(archive).fetchStudy(study.getStudyId()).getTitle());

		row(0).performLongClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Arm + shoulder");
		press(AlertDialog.BUTTON_NEGATIVE);
		TestSupport.waitFor(() -> title(0).equals("Arm + shoulder"));
	}

	@Test
	public void aLongPressDeletesTheStudyOnTheServerAndLocally() throws Exception {
		Study arm = study("Left arm", postAnalysis(0));
		study("My back", postAnalysis(0));
		openArchive(1, 1);

		// refused by the server: the study stays, and the user is told
		String token = TestSupport.token();
		// An invalid token makes the server refuse the delete; the wait below ends when a new
		// alert replaces the action dialog.
		UserManager.getInstance(archive).saveLoginToken("expired");
		row(0).performLongClick();
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		press(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != actions);
		// Both rows remain after the refusal.
		assertEquals(2, list().getChildCount());
		// Restores the real token for the second attempt.
		UserManager.getInstance(archive).saveLoginToken(token);

		row(0).performLongClick();
		// The positive button of the action dialog deletes the study.
		press(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> list().getChildCount() == 1);

		assertEquals("My back", title(0));
		assertEquals(1, serverStudies().size());
		assertNull(SQLDataManager.getInstance(archive).fetchStudy(arm.getStudyId()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aLongPressOnAPreviewDeletesThatAnalysis() throws Exception {
		Analysis kept = postAnalysis(0);
		Study study = study("Left arm", kept, postAnalysis(40));
		openArchive(2);
		tapRow(0);

		View second = flow(0).getChildAt(1);
		second.performLongClick();
		press(AlertDialog.BUTTON_POSITIVE);
		// The preview leaves the row at once, before the server's answer brings the success toast.
		assertEquals(1, flow(0).getChildCount());
		TestSupport.waitFor(() -> "Analysis successfully deleted!".equals(ShadowToast.getTextOfLatestToast()));

		Collection<Analysis> left = (Collection<Analysis>) TestSupport.call(FetchAnalysisForStudyCallDelegate.class,
				d -> TestSupport.web().fetchAnalysisForStudy(study.getStudyId(), TestSupport.token(), d));
		assertEquals(1, left.size());
		assertEquals(kept.getAnalysisId(), left.iterator().next().getAnalysisId());
	}

	private int openedAnalysisId(String activityClass) {
		Intent next = shadowOf(archive).getNextStartedActivity();
		assertEquals(activityClass, next.getComponent().getClassName());
		return ((Analysis) next.getSerializableExtra(archive.getString(R.string.image_bytes_extra))).getAnalysisId();
	}

	@Test
	public void aTapOnAPreviewOpensTheAnalysisForAnUnpaidUser() throws Exception {
		Analysis first = postAnalysis(0);
		Analysis latest = postAnalysis(0);
		study("Left arm", first, latest);
		// Created with analysis id 0, this study has no previews, hence the zero count for its
		// row.
		TestSupport.call(CreateStudyCallDelegate.class, d -> TestSupport.web().createStudy("Empty", 0, TestSupport.token(), d));
		openArchive(2, 0);
		tapRow(0);

		flow(0).getChildAt(0).performClick();
		// The first preview opens the first analysis.
		assertEquals(first.getAnalysisId(), openedAnalysisId(AnalysisActivity.class.getName()));
		// the row's own picture opens its latest analysis; a study with none yet asks to wait
		row(0).findViewById(R.id.archiveAdapterLeftImg).performClick();
		assertEquals(latest.getAnalysisId(), openedAnalysisId(AnalysisActivity.class.getName()));
		row(1).findViewById(R.id.archiveAdapterLeftImg).performClick();
		// No start is queued for the empty study, and the user is told to wait.
		assertNull(shadowOf(archive).getNextStartedActivity());
		assertEquals("Please wait while loading analyses!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidUserSeesSeverityBadgesAndATapOpensTheAdvice() throws Exception {
		Util.updateAppType(TestSupport.context(), true);
		Analysis analysis = postAnalysis(40);
		study("Left arm", analysis, postAnalysis(40));
		openArchive(2);
		tapRow(0);
		// Idles again so the expanded row's tiles are laid out before their positions are read.
		shadowOf(Looper.getMainLooper()).idle();

		View preview = flow(0).getChildAt(0);
		View badge = preview.findViewById(R.id.archPreviewBadgeImg);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(archive.getResources().getColor(R.color.sv_red), ((ColorDrawable) badge.getBackground()).getColor());
		// the tiles sit side by side, the badge on the picture's corner
		assertEquals(preview.getTop(), flow(0).getChildAt(1).getTop());
		// The second tile starts at or after the first one's right edge.
		assertTrue(flow(0).getChildAt(1).getLeft() >= preview.getRight());
		assertEquals(preview.findViewById(R.id.archPreviewImage).getRight(), badge.getRight());

		preview.performClick();
		// For a paid user a preview opens the advice screen instead of the analysis screen.
		assertEquals(analysis.getAnalysisId(), openedAnalysisId(ArchiveAdviceActivity.class.getName()));
	}

	@Test
	public void theBackButtonLeavesAndTheMenuButtonGoesToTheMainMenu() throws Exception {
		// No counts: waits for an empty list, as this user has no studies.
		openArchive();
		archive.findViewById(R.id.titleLeftMenuButton).performClick();
		Intent next = shadowOf(archive).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Only the CLEAR_TOP bit is checked; other flags may also be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Button back = (Button) archive.findViewById(R.id.bottomLeftButton);
		assertEquals("Back", back.getText().toString());
		back.performClick();
		assertTrue(archive.isFinishing());
	}

	// ------------------------------------------------------------- the due-study reminder (main menu and archive)

	private MainActivity openMainMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// A condition that holds at once still idles the main looper once, running what the menu
		// posted while it was created.
		TestSupport.waitFor(() -> true);
		return main;
	}

	private static int remembered() {
		// -1 means nothing is stored.
		return Util.getSharedPreferences(TestSupport.context()).getInt("study_that_needs_refresh_id", -1);
	}

	@Test
	public void aStudyDueWithinThreeDaysMarksTheArchiveButtonAndItsCameraTileOpensTheCamera() throws Exception {
		Study due = study("Left arm", postAnalysis(0));
		dueIn(due, 2);
		openArchive(1); // keeps the study, with its date, in the local database

		MainActivity main = openMainMenu();
		assertEquals(due.getStudyId(), remembered());
		// The menu remembers the due study's id and gives the archive button its reminder
		// background.
		assertEquals(R.drawable.archive_reminder_button_background, drawableOf(main.findViewById(R.id.mainArchiveBtn)));

		openArchive(2); // the camera tile comes first, then the analysis
		tapRow(0);
		// Expanding the due study's row shows its reminder text above the tiles.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.archiveStudyReminderText).getVisibility());
		ArchivedImagePreview tile = (ArchivedImagePreview) flow(0).getChildAt(0);
		assertEquals(R.drawable.ic_notification_camera, drawableOf(tile.findViewById(R.id.archPreviewImage)));
		tile.performClick();
		// The camera tile opens the camera screen.
		assertEquals(CameraActivity.class.getName(), shadowOf(archive).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLongPressOnTheCameraTileAsksToDeleteNothing() throws Exception {
		dueIn(study("Left arm", postAnalysis(0)), 2);
		openArchive(1);
		openMainMenu();
		openArchive(2);
		tapRow(0);
		flow(0).getChildAt(0).performLongClick();
		// No alert appears, so nothing is offered for deletion.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aStudyDueLaterOrAnotherUsersDueStudyLeavesTheArchiveButtonPlain() throws Exception {
		Study othersDue = study("Left arm", postAnalysis(0));
		// Due in one day, but owned by the first user.
		dueIn(othersDue, 1);
		openArchive(1);

		// Signs up a second user; the app now holds that user's token, so the first study belongs
		// to someone else.
		user = TestSupport.signUp();
		Study later = study("My back", postAnalysis(0));
		dueIn(later, 5);
		openArchive(1);
		// Plants the first user's study id as the remembered one, to check that the menu does not
		// keep it.
		Util.getSharedPreferences(TestSupport.context()).edit().putInt("study_that_needs_refresh_id", othersDue.getStudyId()).commit();

		MainActivity main = openMainMenu();
		// The menu overwrites it with 0, and the button stays plain, as this user's only study is
		// five days away, outside the three-day window.
		assertEquals(0, remembered());
		assertEquals(R.drawable.archive_button_background, drawableOf(main.findViewById(R.id.mainArchiveBtn)));
	}
}
