/*
 * Runs the camera screen: onCreate wires the buttons and registers for surface events, onResume
 * opens the camera, and onPause stops and releases it. The preview needs both an open camera and
 * an existing surface, and these can arrive in either order, so both paths call startPreview. The
 * take-photo button hides the bottom bar, captures a JPEG, writes it to the app's files and opens
 * the next screen. If the write fails, the bar comes back with an alert.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera preview and takes the photo of the mole. The JPEG is written to
 * temp_img.png in the app's files, where MoveScaleActivity reads it, and MoveScaleActivity opens.
 * The camera is held only while the screen is in front.
 */
public class CameraActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

	/**
	 * Index into the screenTitlesArray resource of the title that onCreate shows.
	 */
	private static final int ACTIVITY_INDEX = 12;

	/** The file the photo is written to; MoveScaleActivity reads it under this name. */
	static final String PHOTO_FILE_NAME = "temp_img.png";

	TextView titleText;
	ImageButton titleLeftButton;
	ImageButton titleRightButton;
	Button bottomLeftButton;
	Button bottomRightButton;
	View bottomLayout;
	SurfaceView previewSurface;

	/**
	 * Null while the screen is paused or when no camera could be opened; startPreview and
	 * takePhoto return early on null.
	 */
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, because the preview cannot be
	 * attached before the surface exists.
	 */
	private boolean surfaceReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_layout);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		titleRightButton = (ImageButton) findViewById(R.id.titleRightMenuButton);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(this);

		bottomLayout = findViewById(R.id.cameraBottomLayout);
		bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
		bottomLeftButton.setText(getString(R.string.back_string));
		bottomLeftButton.setOnClickListener(this);
		bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
		bottomRightButton.setText(getString(R.string.take_photo_string));
		bottomRightButton.setOnClickListener(this);

		previewSurface = (SurfaceView) findViewById(R.id.cameraPreviewSurface);
		previewSurface.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// takePhoto hides the bar, so it is shown again when the user comes back to this screen.
		bottomLayout.setVisibility(View.VISIBLE);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Cleared so that surface callbacks and button presses arriving while paused do
			// nothing.
			camera = null;
		}
	}

	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(previewSurface.getHolder());
			// Turns only the shown preview by 90 degrees; the JPEG written later is not turned by
			// this call.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (IOException e) {
			ActivityUtils.showInfoAlert(e.getMessage(), this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			// Stops the preview before attaching it again for the surface's new size.
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	private void takePhoto() {
		if (camera == null) {
			return;
		}
		// The bar is hidden until the photo is stored, so a second press cannot start another
		// capture.
		bottomLayout.setVisibility(View.INVISIBLE);
		// Only the JPEG callback is given; no shutter or raw callback is set.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera takenWith) {
				try {
					// Writing to the same name replaces the previous photo, so only the latest one
					// is kept.
					FileOutputStream out = new FileOutputStream(new File(getFilesDir(), PHOTO_FILE_NAME));
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					bottomLayout.setVisibility(View.VISIBLE);
					ActivityUtils.showInfoAlert(e.getMessage(), CameraActivity.this);
					return;
				}
				// Reached only after the stream is closed, so the next screen reads a complete
				// file.
				startActivity(new Intent(CameraActivity.this, MoveScaleActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftMenuButton:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP finishes the screens above an existing MainActivity in the task instead of
			// stacking a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.titleRightMenuButton:
			startActivity(new Intent(this, FocusShootActivity.class));
			break;
		case R.id.bottomLeftButton:
			onBackPressed();
			break;
		case R.id.bottomRightButton:
			takePhoto();
			break;
		}
	}
}
