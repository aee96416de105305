/*
 * Receives each zoom step's scale and focus point, then completion.
 */
package com.lorsalin.framelibs.CustomControl.ImageView;

public interface ZoomAnimationListener {
    public void onZoom(float scale, float focusX, float focusY);

    public void onComplete();
}
