/*
 * Stand-in for the phone's camera (android.hardware.Camera), which a test machine does not have.
 * It extends Robolectric's own camera shadow, so opening, previewing and releasing behave as
 * there, but a picture is not the empty array that shadow hands over: takePicture gives the JPEG
 * callback the JPEG of a plain frame drawn here, a skin-coloured field with one dark spot in the
 * middle, as the camera would after its shutter. Named in src/test/resources/robolectric.properties.
 */
package com.lorretec.skinvision.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {

	/** Size of a frame, landscape as a phone's sensor gives it. */
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;
	public static final int SKIN = Color.rgb(224, 172, 138);
	public static final int SPOT = Color.rgb(60, 35, 20);

	@RealObject
	private Camera camera;

	/**
	 * Like the device, stops the preview and answers on the main looper: the shutter first, then
	 * no raw data, then the JPEG.
	 */
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		stopPreview();
		final byte[] picture = frameJpeg(WIDTH, HEIGHT, WIDTH / 10f);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					raw.onPictureTaken(null, camera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(picture, camera);
				}
			}
		});
	}

	/** @return the JPEG of a frame of the given size: skin with a dark spot of the given radius in the middle */
	public static byte[] frameJpeg(int width, int height, float spotRadius) {
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(SKIN);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(SPOT);
		canvas.drawCircle(width / 2f, height / 2f, spotRadius, paint);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		frame.recycle();
		return jpeg.toByteArray();
	}
}
