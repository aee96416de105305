package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.util.AttributeSet;

import com.lorsalin.framelibs.Global.Phone.Adapter.GridViewAdapter;

/**
 * GridView placed inside a list row: it does not scroll and is measured to its full height.
 */
public class MyGridView extends GridViewAdapter {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can hold is used as an AT_MOST limit, so the grid takes
        // the height of all its rows and has nothing to scroll.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
