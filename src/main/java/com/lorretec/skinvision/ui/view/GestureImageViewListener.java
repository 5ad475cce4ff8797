package com.lorretec.skinvision.ui.view;

/**
 * Callbacks for drag, scale and touch on the gesture image.
 */
public interface GestureImageViewListener {

    /**
     * Notifies when the image is dragged.
     *
     * @param xOffset The horizontal offset inside the image.
     * @param yOffset The vertical offset inside the image.
     */
    void onPosition(float xOffset, float yOffset);

    /**
     * Notifies when the image is scaled.
     *
     * @param scale The scale factor inside the image.
     */
    void onScale(float scale);

    /**
     * Notifies on touch event.
     *
     * @param pivotX The horizontal pivot to scale around.
     * @param pivotY The vertical pivot to scale around.
     */
    void onTouch(float pivotX, float pivotY);

}
