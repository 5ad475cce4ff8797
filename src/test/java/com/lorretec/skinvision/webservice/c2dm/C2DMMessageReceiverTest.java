/*
 * Drives C2DMMessageReceiver directly with a C2DM RECEIVE intent built by the test and checks
 * under Robolectric which screen the receiver starts. Each test begins with TestSupport.freshApp
 * and a sign-up, and runs against the test back end, whose profiles carry role "Basic" and zero
 * free analyses. Only a call to Util.updateAppType marks the app as paid. The third test also sets
 * up a study that is due today before the push, and then asks the back end whether the pushed
 * analysis was filed into that study.
 */
package com.lorretec.skinvision.webservice.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorretec.skinvision.Analyses;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.activities.AnalysisActivity;
import com.lorretec.skinvision.activities.ArchiveActivity;
import com.lorretec.skinvision.activities.MainActivity;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.sqlmanager.SQLDataManager;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.delegates.CreateStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisForStudyCallDelegate;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C2DMMessageReceiverTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		TestSupport.signUp();
		app = (Application) TestSupport.context();
	}

	private void push(int analysisId) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The id is sent as a string, since C2DM payload extras are strings; the first test checks
		// that the started activity gets it back as an int extra.
		push.putExtra("analysis_id", String.valueOf(analysisId));
		push.putExtra("analysis_title", "Ready");
		new C2DMMessageReceiver().onReceive(app, push);
	}

	@Test
	public void aPushOpensTheAnalysisForAPaidUser() {
		Util.updateAppType(app, true);
		push(42);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(AnalysisActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(42, opened.getIntExtra("analysis_id", 0));
		assertEquals(1, opened.getIntExtra("analysis_title", 0));
	}

	@Test
	public void aPushOpensNothingForAnUnpaidUserWithoutFreeAnalyses() {
		// There is no updateAppType call here, and the back end grants no free analyses, so no
		// activity may be started.
		push(42);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aPushWhileAStudyIsDueFilesTheAnalysisIntoItAndOpensTheArchive() throws Exception {
		Util.updateAppType(app, true);
		Analysis first = Analyses.post(30);
		Study study = TestSupport.call(CreateStudyCallDelegate.class,
				d -> TestSupport.web().createStudy("Left arm", first.getAnalysisId(), TestSupport.token(), d));
		// Only the local copy is made due, dated today in local time; the back end's copy of the
		// study keeps next_analysis_at null.
		study.setNext_analysis_at(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		SQLDataManager.getInstance(app).insertUpdateStudy(study);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the work that MainActivity posted to the main looper, so its setup is done before
		// the push arrives.
		shadowOf(Looper.getMainLooper()).idle();

		Analysis second = Analyses.post(30);
		push(second.getAnalysisId());
		assertEquals(ArchiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Util.getSharedPreferences(app).getInt("study_that_needs_refresh_id", -1));
		// Polls the back end until the study lists two analyses: the first was filed when the
		// study was created with its id, and the second should be filed as a result of the push.
		TestSupport.waitFor(() -> {
			Collection<Analysis> filed = TestSupport.call(FetchAnalysisForStudyCallDelegate.class,
					d -> TestSupport.web().fetchAnalysisForStudy(study.getStudyId(), TestSupport.token(), d));
			return filed.size() == 2;
		});
	}
}
