/*
 * Per-frame step contract; update reports whether further frames are needed.
 */
package com.lorsalin.framelibs.CustomControl.ImageView;

public interface Animation {
    public boolean update(GestureImageView imageView, long deltaTime);
}
