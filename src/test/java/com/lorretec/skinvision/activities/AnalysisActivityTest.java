/*
 * Checks the screen that shows one analysis: a paid user's risk title, text and colour, the toggle
 * between the processed and original pictures, the hand-off to recommendations, and what an unpaid
 * user sees. Analyses are uploaded with Analyses.post and given to the screen either as an id it
 * must fetch or as the whole Analysis object in the intent. A last test saves and loads a cached
 * picture many times and counts the process's open file descriptors.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.skinvision.Analyses;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.camera.ShadowPhotoCamera;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.util.Util;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// Each test uploads as a freshly signed-up user, whose token Analyses.post uses.
		TestSupport.signUp();
	}

	private static AnalysisActivity open(Intent intent) {
		return Robolectric.buildActivity(AnalysisActivity.class, intent).setup().visible().get();
	}

	private static Bitmap shown(AnalysisActivity activity) {
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.analysisImageView)).getDrawable();
		return picture == null ? null : picture.getBitmap();
	}

	@Test
	public void aPaidUserSeesTheRiskAndTogglesOriginalAndProcessed() throws Exception {
		// Switches the app to the paid type before the screen opens.
		Util.updateAppType(TestSupport.context(), true);
		// A 120 px spot on the 400 px picture gives severity 3, which this screen must show as
		// High risk in red.
		Analysis analysis = Analyses.post(120);
		Intent intent = new Intent(TestSupport.context(), AnalysisActivity.class);
		intent.putExtra("analysis_id", analysis.getAnalysisId());
		intent.putExtra("analysis_title", 1);
		AnalysisActivity activity = open(intent);

		// The screen fetches the analysis by id over the web, so the test waits until a picture is
		// set.
		TestSupport.waitFor(() -> shown(activity) != null);
		TextView title = (TextView) activity.findViewById(R.id.analysisRiskTitle);
		assertEquals("High risk", title.getText().toString());
		assertTrue(title.isShown());
		assertEquals(activity.getString(R.string.risk_high), ((TextView) activity.findViewById(R.id.analysisRiskText)).getText().toString());
		assertEquals(activity.getResources().getColor(R.color.sv_red),
				((ColorDrawable) activity.findViewById(R.id.analysisRiskSeverityImv).getBackground()).getColor());
		// The processed picture is the dark mask: white where the skin is.
		assertEquals(Color.WHITE, shown(activity).getPixel(5, 5));

		// Holds the processed bitmap so the wait can tell when the toggle has replaced it.
		Bitmap processed = shown(activity);
		activity.findViewById(R.id.bottomLeftButton).performClick();
		TestSupport.waitFor(() -> shown(activity) != processed);
		// The original keeps the camera's skin colour at the corner; the red channel may differ by
		// under 20, allowing for JPEG compression.
		assertTrue(Math.abs(Color.red(shown(activity).getPixel(5, 5)) - Color.red(ShadowPhotoCamera.SKIN)) < 20);

		activity.findViewById(R.id.bottomRightButton).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecommendationActivity.class.getName(), next.getComponent().getClassName());
		// The Analysis object itself goes on to the recommendation screen as a Serializable extra.
		assertEquals(analysis.getAnalysisId(), ((Analysis) next.getSerializableExtra("image_bytes")).getAnalysisId());
	}

	@Test
	public void anUnpaidUserWithoutFreeAnalysesSeesOnlyAnAnalysisHandedOver() throws Exception {
		Intent byId = new Intent(TestSupport.context(), AnalysisActivity.class);
		byId.putExtra("analysis_id", Analyses.post(120).getAnalysisId());
		byId.putExtra("analysis_title", 1);
		AnalysisActivity notFetched = open(byId);
		// with no analysis loaded the toggle does nothing
		notFetched.findViewById(R.id.bottomLeftButton).performClick();
		// Without a loaded analysis no dialog appears and the risk title stays empty.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", ((TextView) notFetched.findViewById(R.id.analysisRiskTitle)).getText().toString());

		Intent given = new Intent(TestSupport.context(), AnalysisActivity.class);
		// Handing over the whole Analysis needs no fetch by id, so the original picture shows for
		// this unpaid user.
		given.putExtra("image_bytes", Analyses.post(120));
		given.putExtra("analysis_title", 2);
		AnalysisActivity shown = open(given);
		TestSupport.waitFor(() -> shown(shown) != null);
		assertTrue(Math.abs(Color.red(shown(shown).getPixel(5, 5)) - Color.red(ShadowPhotoCamera.SKIN)) < 20);
	}

	@Test
	public void cachingPicturesLeavesNoFileOpen() throws Exception {
		ImageManager images = ImageManager.getInstance(TestSupport.context());
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Counts the descriptors open before the loop; /proc/self/fd exists only on a Linux host.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			assertTrue(images.saveImageToCache(picture, "picture.png"));
			assertNotNull(images.loadImageFromCache("picture.png"));
		}
		// Twenty save-and-load rounds may add fewer than ten descriptors, so a file left open on
		// each round fails this.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}
}
