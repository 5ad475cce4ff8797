package com.lorretec.skinvision.ui.view;

/**
 * Receives one step's horizontal and vertical displacement.
 */
public interface MoveAnimationListener {

    void onMove(float moveX, float moveY);

}
