package com.lorsalin.framelibs.CustomControl.ImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the animations of this package act on.
 */
public class GestureImageView extends ImageView {

    /**
     * Adds no behaviour to ImageView; both constructors only pass their arguments on.
     */
    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
