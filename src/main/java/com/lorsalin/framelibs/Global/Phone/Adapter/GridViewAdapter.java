/*
 * A GridView subclass that adds no behavior of its own; each of its three constructors passes its
 * arguments straight to the matching GridView constructor.
 */
package com.lorsalin.framelibs.Global.Phone.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewAdapter extends GridView {

    public GridViewAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridViewAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewAdapter(Context context) {
        super(context);
    }

}
