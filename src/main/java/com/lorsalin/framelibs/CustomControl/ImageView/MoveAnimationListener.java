/*
 * Receives the displacement of each step of a move animation.
 */
package com.lorsalin.framelibs.CustomControl.ImageView;

public interface MoveAnimationListener {
    public void onMove(float deltaX, float deltaY);
}
