/*
 * Robolectric tests of the archive advice screen. The first test signs a user up and posts an
 * analysis, then passes that analysis in the intent under the image bytes extra key. It checks the
 * shown date, both advice lines, the picture and the severity colour, that "See details" starts
 * the analysis screen with that analysis's id, and that the left button closes the screen. The
 * second test starts the screen with no extra and expects it to finish with a toast.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.data.Analysis;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchiveAdviceActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the state TestSupport.freshApp()
		// leaves.
		TestSupport.freshApp();
	}

	private static String text(ArchiveAdviceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDateAdviceAndPictureAndSeeDetailsOpensTheAnalysis() throws Exception {
		TestSupport.signUp();
		// The fields of this posted analysis supply the expected date, advice and id checked
		// below.
		Analysis analysis = ArchiveActivityTest.postAnalysis(40);
		Intent intent = new Intent(TestSupport.context(), ArchiveAdviceActivity.class)
				.putExtra(TestSupport.context().getString(R.string.image_bytes_extra), analysis);
		// setup() runs create, start and resume; visible() attaches the window, so views get a
		// size and performClick reaches their listeners.
		ArchiveAdviceActivity advice = Robolectric.buildActivity(ArchiveAdviceActivity.class, intent).setup().visible().get();

		// The expected text is built with the same pattern in the default locale and time zone, so
		// the check holds on any test machine.
		assertEquals(new SimpleDateFormat("dd MMM yyyy, HH:mm").format(analysis.getCreatedAt()), text(advice, R.id.archiveAdviceDateTxt));
		// The first advice line is fixed text for this analysis, while the second line repeats the
		// analysis's own advice.
		assertEquals("Check this mole again in 1 month and see a dermatologist.", text(advice, R.id.archiveAdviceArchiveAdviseTxt1));
		assertEquals(analysis.getAdvice(), text(advice, R.id.archiveAdviceArchiveAdviseTxt2));
		// The mole picture arrives asynchronously, so the test polls until the ImageView has a
		// drawable before going on.
		TestSupport.waitFor(() -> ((ImageView) advice.findViewById(R.id.archiveAdviceMoleImg)).getDrawable() != null);
		assertEquals(advice.getResources().getColor(R.color.sv_red),
				((ColorDrawable) advice.findViewById(R.id.archiveAdviceSeverityImg).getBackground()).getColor());

		assertEquals("See details", text(advice, R.id.bottomRightButton));
		advice.findViewById(R.id.bottomRightButton).performClick();
		Intent next = shadowOf(advice).getNextStartedActivity();
		assertEquals(AnalysisActivity.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing id extra fail the check instead of matching by chance.
		assertEquals(analysis.getAnalysisId(), next.getIntExtra(advice.getString(R.string.analysis_id_param), -1));
		assertEquals(2, next.getIntExtra(advice.getString(R.string.analysis_title_param), -1));

		advice.findViewById(R.id.bottomLeftButton).performClick();
		assertTrue(advice.isFinishing());
	}

	@Test
	public void withoutAnAnalysisItLeavesWithItsMessage() {
		// Built without an intent, so the screen has no analysis to show.
		ArchiveAdviceActivity advice = Robolectric.buildActivity(ArchiveAdviceActivity.class).setup().get();
		assertTrue(advice.isFinishing());
		assertEquals("No analysis loaded. Sorry!", ShadowToast.getTextOfLatestToast());
	}
}
