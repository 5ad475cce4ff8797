/*
 * Contract for one animation frame that advances a GestureImageView by elapsed milliseconds.
 */
package com.lorretec.skinvision.ui.view;

/**
 * Basic animation interface.
 */
public interface Animation {

    boolean update(GestureImageView view, long deltaTimeMs);

}
