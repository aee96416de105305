package com.lorsalin.framelibs.Global.Phone.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

import java.util.List;

/**
 * 单选图片: the cells of ChildCheckAdapter without a check box; tapping a cell makes its path the
 * only picked one and closes the host activity with result code 3.
 */
public class ChildClickAdapter extends ChildCheckAdapter {

    private Context context;

    /**
     * context must be the Activity showing the grid; a tap casts it to Activity to set the result
     * and finish.
     */
    public ChildClickAdapter(Context context, List<String> list, GridView mGridView, BaseApplication baseApplication) {
        // importSize 0 because this class's bindPick never asks IsMaxCount.
        super(context, list, mGridView, baseApplication, 0);
        this.context = context;
    }

    @Override
    protected void bindPick(View cell, CheckBox checkbox, final String path) {
        checkbox.setVisibility(View.GONE);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear first so exactly one path is picked, whatever was picked before.
                baseApplication.fetchListPath().clear();
                baseApplication.addListPath(path);
                ((Activity) context).setResult(3);
                ((Activity) context).finish();
            }
        });
    }
}
