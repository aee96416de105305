/*
 * Receives each fling step's displacement, then a completion call when it stops.
 */
package com.lorsalin.framelibs.CustomControl.ImageView;

public interface FlingAnimationListener {
    public void onMove(float deltaX, float deltaY);

    public void onComplete();
}
