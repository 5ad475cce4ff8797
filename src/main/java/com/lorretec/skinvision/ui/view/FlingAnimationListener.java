package com.lorretec.skinvision.ui.view;

/**
 * Receives each fling frame's displacement, then a completion callback.
 */
public interface FlingAnimationListener {

    void onMove(float moveX, float moveY);


    void onComplete();

}
