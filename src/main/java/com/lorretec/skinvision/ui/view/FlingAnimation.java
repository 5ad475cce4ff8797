/*
 * A fling that moves by velocity times elapsed time each frame and damps both velocities by
 * factor, passing each step's movement to the listener.
 */
package com.lorretec.skinvision.ui.view;

/**
 * A simple fling animation implementation (performed when a pan gesture ends with a velocity vector).
 */
public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    private float factor = 0.85f;
    private float threshold = 10f;
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTimeMs) {
        // Example: velocityX 1000 over 16 ms gives t 0.016 and dx 16, then the velocity becomes
        // 850 with the default factor.
        float t = (float) deltaTimeMs / 1000;
        float dx = velocityX * t;
        float dy = velocityY * t;
        velocityX *= factor;
        velocityY *= factor;
        // Both axes must stay above threshold, so a fling with velocityY 5 ends after its first
        // frame, whatever velocityX is.
        boolean updating = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

        if (listener != null) {
            listener.onMove(dx, dy);

            if (!updating) {
                listener.onComplete();
            }
        }

        return updating;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
