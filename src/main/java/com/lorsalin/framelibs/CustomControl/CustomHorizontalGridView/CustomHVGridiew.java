/*
 * Wraps a horizontally scrolling grid in a LinearLayout built from the custom_horizontal_gridview
 * layout through ActionActivity, with this view passed as the third argument. Each constructor
 * runs Init, so both fields are looked up before construction returns and getGridView can hand the
 * grid to callers.
 */
package com.lorsalin.framelibs.CustomControl.CustomHorizontalGridView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

public class CustomHVGridiew extends LinearLayout {

    private CustomHorizontalScrollView customHorizontalScrollView;
    private CustomGridView customGridView;

    public CustomHVGridiew(Context context) {
        super(context);
        Init();
    }

    public CustomHVGridiew(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomHVGridiew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    private void Init(){
        ActionActivity actionActivity=new ActionActivity(this.getContext(), R.layout.custom_horizontal_gridview,this);
        customHorizontalScrollView=(CustomHorizontalScrollView)actionActivity.findViewById(R.id.customHorizontalScrollView);
        customGridView=(CustomGridView) actionActivity.findViewById(R.id.customnGridView);
    }

    /**
     * Gives access for setting the adapter, orientation and drag listeners.
     */
    public CustomGridView getGridView(){
        return customGridView;
    }
}
