/*
 * Receives touch points, image position changes and scale changes from a gesture image view.
 */
package com.lorsalin.framelibs.CustomControl.ImageView;

public interface GestureImageViewListener {

    public void onTouch(float x, float y);

    public void onPosition(float x, float y);

    public void onScale(float scale);

}
