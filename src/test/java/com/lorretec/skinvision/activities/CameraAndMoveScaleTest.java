/*
 * Tests the photo flow. The camera's shutter button writes a JPEG to temp_img.png in the app's
 * files directory and starts MoveScaleActivity, which reads that same file into a
 * GestureImageView. The second test writes the file itself from ShadowPhotoCamera.frameJpeg, so
 * the move-scale screen can be tested without the camera. In that test a drag moves the picture,
 * and the right button uploads the middle square of what the view shows and opens the
 * recommendation screen. Further tests check that reading EXIF from a TIFF gives null, that each
 * help screen closes with its done button, and that retake returns to the camera.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorretec.skinvision.Analyses;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.camera.ShadowPhotoCamera;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.ui.view.GestureImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraAndMoveScaleTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	@Test
	public void takePhotoWritesTheJpegAndOpensMoveScale() throws Exception {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().visible().get();
		camera.findViewById(R.id.bottomRightButton).performClick();
		// Idling the main looper runs the posted picture callback and file write before the file
		// is read below.
		shadowOf(Looper.getMainLooper()).idle();

		// The file name ends in .png, but the next two checks require JPEG bytes.
		File photo = new File(camera.getFilesDir(), "temp_img.png");
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		// A JPEG starts with the start-of-image marker FF D8; masking with 0xFF turns the signed
		// bytes into 0 to 255.
		assertEquals(0xFF, jpeg[0] & 0xFF);
		assertEquals(0xD8, jpeg[1] & 0xFF);
		Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The centre of the captured frame must be dark, which shows that the frame's content
		// survived encoding and decoding.
		assertTrue(isDark(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
		assertEquals(MoveScaleActivity.class.getName(),
				shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMovedPictureIsSentAsShownAndOpensTheRecommendation() throws Exception {
		TestSupport.signUp();
		FileOutputStream out = new FileOutputStream(new File(TestSupport.context().getFilesDir(), "temp_img.png"));
		out.write(ShadowPhotoCamera.frameJpeg(640, 480, 40));
		out.close();
		MoveScaleActivity moveScale = Robolectric.buildActivity(MoveScaleActivity.class).setup().visible().get();
		GestureImageView view = (GestureImageView) moveScale.findViewById(R.id.takenImageView);
		// The view's centre; it is used as the drag start and as the reference point for the pixel
		// checks.
		int x = view.getWidth() / 2;
		int y = view.getHeight() / 2;
		// Before the drag, the dark spot sits under the view's centre.
		assertTrue(isDark(view.getCurrentlyDisplayedPart().getPixel(x, y)));

		// Dragging down 60 px moves the picture with the finger, so the centre now shows skin and
		// the dark spot sits 60 px lower.
		drag(view, x, y, 0, 60);
		Bitmap shown = view.getCurrentlyDisplayedPart();
		assertTrue(isSkin(shown.getPixel(x, y)));
		assertTrue(isDark(shown.getPixel(x, y + 60)));

		moveScale.findViewById(R.id.bottomRightButton).performClick();
		// The upload runs in the background, so the test waits until an activity has been started.
		TestSupport.waitFor(() -> shadowOf(moveScale).peekNextStartedActivity() != null);
		Intent next = shadowOf(moveScale).getNextStartedActivity();
		assertEquals(RecommendationActivity.class.getName(), next.getComponent().getClassName());
		// The analysis comes back under the literal extra key "image_bytes".
		Analysis analysis = (Analysis) next.getSerializableExtra("image_bytes");
		assertNotNull(analysis);
		// The back end got the middle square of what the view showed: the spot below its centre.
		Bitmap sent = Analyses.download(analysis.getImageUrl());
		// The sent square's side is the smaller view dimension; a 480×320 view, for example, gives
		// side 320, and the spot then lies 60 px below the square's centre.
		int side = Math.min(view.getWidth(), view.getHeight());
		assertEquals(side, sent.getWidth());
		assertTrue(isSkin(sent.getPixel(side / 2, side / 2)));
		assertTrue(isDark(sent.getPixel(side / 2, side / 2 + 60)));
	}

	@Test
	public void aPictureOfAnotherFormatHasNoExif() throws Exception {
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		// Writes a 4×4 TIFF with ImageIO, so that the bytes passed on are not a JPEG.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "tiff", tiff);
		assertNull(ImageManager.getInstance(TestSupport.context()).getTiffOutputSet(tiff.toByteArray()));
	}

	@Test
	public void helpScreensOpenAndCloseWithDoneAndRetakeGoesBackToTheCamera() {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().visible().get();
		camera.findViewById(R.id.titleRightMenuButton).performClick();
		// The camera's help button opens FocusShootActivity.
		assertHelpCloses(shadowOf(camera).getNextStartedActivity(), FocusShootActivity.class);

		MoveScaleActivity moveScale = Robolectric.buildActivity(MoveScaleActivity.class).setup().visible().get();
		moveScale.findViewById(R.id.titleRightMenuButton).performClick();
		assertHelpCloses(shadowOf(moveScale).getNextStartedActivity(), MoveScaleTutActivity.class);
		// The left button on the move-scale screen is retake: it finishes the screen and starts
		// the camera again.
		moveScale.findViewById(R.id.bottomLeftButton).performClick();
		assertTrue(moveScale.isFinishing());
		assertEquals(CameraActivity.class.getName(),
				shadowOf(moveScale).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks that the intent targets the expected help class, builds that screen from the same
	 * intent, and requires its right button to finish it.
	 */
	private static void assertHelpCloses(Intent opened, Class<? extends Activity> help) {
		assertEquals(help.getName(), opened.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(help, opened).setup().visible().get();
		screen.findViewById(R.id.bottomRightButton).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Drags slowly, so that no fling follows. */
	private static void drag(View view, float x, float y, float dx, float dy) {
		// Every event shares the same down time. With dy 60 the moves go to 15, 30, 45 and 60 px
		// at 200 ms steps, a further move repeats the end point at 1200 ms, and the release
		// follows at 1400 ms, so the finger is still when it lifts.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 200, MotionEvent.ACTION_MOVE,
					x + dx * step / 4, y + dy * step / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static boolean isDark(int pixel) {
		// A pixel counts as dark when red and green are both under 90; blue is ignored.
		return Color.red(pixel) < 90 && Color.green(pixel) < 90;
	}

	private static boolean isSkin(int pixel) {
		// A pixel counts as skin when red and green each differ from ShadowPhotoCamera.SKIN by
		// less than 20.
		return Math.abs(Color.red(pixel) - Color.red(ShadowPhotoCamera.SKIN)) < 20
				&& Math.abs(Color.green(pixel) - Color.green(ShadowPhotoCamera.SKIN)) < 20;
	}
}
