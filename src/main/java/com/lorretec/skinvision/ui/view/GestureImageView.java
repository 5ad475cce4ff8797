/*
 * Keeps one matrix that fitImage resets and that dragging, pinching and flinging change by posting
 * onto it. Touches go to a scale detector and a gesture detector. Scrolls and flings are ignored
 * while a pinch is in progress. A fling is stepped by a Runnable posted every FRAME_MS until its
 * animation reports that it is done. A new bitmap or a changed layout refits the image, which
 * discards the user's moves.
 */
package com.lorretec.skinvision.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose image the user moves with one finger and scales with two. A drag that ends
 * with speed goes on as a fling (FlingAnimation) that slows down frame by frame. The image starts
 * fitted into the view and centred.
 */
public class GestureImageView extends ImageView {

	/**
	 * Delay between fling frames, about 60 per second.
	 */
	private static final long FRAME_MS = 16;

	private final Matrix imageMatrix = new Matrix();
	/**
	 * Stays false until fitImage succeeds, so onLayout retries the fit when the view had no size
	 * yet.
	 */
	private boolean fitted = false;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private FlingAnimation fling;
	private long lastFrameTime;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale event, so successive calls multiply
				// into the total zoom around the fingers' focus.
				scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch halts a running fling, so the image stops under the finger.
				stopFling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleDetector.isInProgress()) {
					// The distances are the previous position minus the current one, so they are
					// negated to make the image follow the finger.
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!scaleDetector.isInProgress()) {
					startFling(velocityX, velocityY);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitted = false;
		fitImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A changed layout, such as a new view size, refits the image and drops any zoom or pan.
		if (!fitted || changed) {
			fitImage();
		}
	}

	/** Scales the image to fit the view and centres it. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// Before the first layout the view size is 0, so the fit waits and fitted stays false.
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// Example: a 400x300 view with an 800x400 image gives min(0.5, 0.75) = 0.5, so the image
		// becomes 400x200 and moves down by 50 to centre it.
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		imageMatrix.setScale(scale, scale);
		imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
				(getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(imageMatrix);
		fitted = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event. Returning true keeps the rest of the gesture coming to
		// this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private void moveBy(float dx, float dy) {
		imageMatrix.postTranslate(dx, dy);
		setImageMatrix(imageMatrix);
	}

	private void scaleBy(float factor, float pivotX, float pivotY) {
		imageMatrix.postScale(factor, factor, pivotX, pivotY);
		setImageMatrix(imageMatrix);
	}

	private void startFling(float velocityX, float velocityY) {
		fling = new FlingAnimation();
		fling.setVelocityX(velocityX);
		fling.setVelocityY(velocityY);
		fling.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float moveX, float moveY) {
				moveBy(moveX, moveY);
			}

			@Override
			public void onComplete() {
				fling = null;
			}
		});
		// The first frame measures its elapsed time from here.
		lastFrameTime = SystemClock.uptimeMillis();
		postDelayed(flingStep, FRAME_MS);
	}

	private void stopFling() {
		removeCallbacks(flingStep);
		fling = null;
	}

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// Reads the field into a local because stopFling or onComplete can set the field to
			// null.
			FlingAnimation animation = fling;
			// update gets the milliseconds since the last frame. The next step is posted only
			// while update returns true.
			if (animation != null && animation.update(GestureImageView.this, now - lastFrameTime)) {
				lastFrameTime = now;
				postDelayed(this, FRAME_MS);
			}
		}
	};

	/**
	 * @return a bitmap of what the view shows now: the visible part of the image, at the view's
	 *         size
	 */
	public Bitmap getCurrentlyDisplayedPart() {
		// Draws the whole view, background included, at its current size. The view must have been
		// laid out, because a zero width or height makes createBitmap throw.
		Bitmap part = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(part));
		return part;
	}
}
