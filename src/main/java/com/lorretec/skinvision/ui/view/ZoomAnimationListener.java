package com.lorretec.skinvision.ui.view;

/**
 * Receives zoom level with its pivot point, then a completion callback.
 */
public interface ZoomAnimationListener {

    void onZoom(float zoom, float pivotX, float pivotY);


    void onComplete();

}
