/*
 * Binds a list of picture paths to grid cells that each show a square image and a check box, and
 * keeps the check boxes in step with the picked-path list held by the application object. getView
 * reuses cells through ViewHolder, tags each image with its path plus position, and hands the cell
 * to bindPick, which a subclass can override to change what a tap does. The image size from the
 * latest measure is kept in mPoint and returned by getPoint. refreshImageView reloads the visible
 * images by looking them up through the same tags.
 */
package com.lorsalin.framelibs.Global.Phone.Adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.R;

import java.util.List;

/**
 * 多选图片: tapping a cell adds its path to the application's picked list or takes it out again.
 * Paths already picked show checked; a new pick is refused once IsMaxCount(importSize) says the
 * list is full (importSize = pictures the caller already holds elsewhere).
 */
public class ChildCheckAdapter extends MyBaseAdapter {

    private List<String> list;
    private GridView mGridView;
    protected BaseApplication baseApplication;
    private int importSize;
    private LayoutInflater mInflater;
    /**
     * 最近一次测量的图片大小
     */
    private Point mPoint = new Point(0, 0);

    public ChildCheckAdapter(Context context, List<String> list, GridView mGridView, BaseApplication baseApplication, int importSize) {
        this.list = list;
        this.mGridView = mGridView;
        // The inherited absListView field is set before InitScrollListener is called, so that
        // field already holds this grid when the call runs.
        this.absListView = mGridView;
        this.baseApplication = baseApplication;
        this.importSize = importSize;
        mInflater = LayoutInflater.from(context);
        InitScrollListener();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grid_child_item, parent, false);
            holder.childLinearLayout = (LinearLayout) convertView.findViewById(R.id.childLinearLayout);
            holder.child_image = (MyImageView) convertView.findViewById(R.id.child_image);
            holder.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            // Only a newly inflated cell gets this listener, and mPoint keeps just the latest size
            // reported by any cell.
            holder.child_image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 正方形的格子
        holder.child_image.getLayoutParams().height = mGridView.getColumnWidth();
        final String path = list.get(position);
        // The tag is the path followed by the position; for example "/p/a.jpg" at position 3 gives
        // "/p/a.jpg3". refreshImageView finds the image by the same string, so the two must build
        // it the same way.
        holder.child_image.setTag(path + position);
        holder.child_image.setImageUrl(path);
        bindPick(holder.childLinearLayout, holder.child_checkbox, path);
        return convertView;
    }

    /**
     * Shows whether path is picked and lets a tap on the cell pick it or take it out again.
     */
    protected void bindPick(View cell, final CheckBox checkbox, final String path) {
        // The check state comes from the application's list and not from the view, so a recycled
        // cell never keeps the check of the path it showed before.
        checkbox.setChecked(baseApplication.fetchListPath().contains(path));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked path can always be taken out, even when the list is full; only a new
                // pick is checked against IsMaxCount with importSize.
                if (baseApplication.fetchListPath().contains(path)) {
                    baseApplication.removeListPath(path);
                    checkbox.setChecked(false);
                } else if (!baseApplication.IsMaxCount(importSize)) {
                    baseApplication.addListPath(path);
                    checkbox.setChecked(true);
                }
            }
        });
    }

    public final class ViewHolder {
        private LinearLayout childLinearLayout;
        private MyImageView child_image;
        private CheckBox child_checkbox;
    }

    @Override
    protected void refreshImageView(AbsListView view, int start, int end) {
        // start and end are both included; a view whose tag is not found, for example one scrolled
        // out of sight, is skipped.
        for (int position = start; position <= end; position++) {
            String path = list.get(position);
            MyImageView imageView = (MyImageView) view.findViewWithTag(path + position);
            if (imageView != null) {
                imageView.setImageUrl(path);
            }
        }
    }

    /**
     * Returns the shared Point object itself, so a later measure changes the values a caller
     * already holds.
     */
    @Override
    public Point getPoint() {
        return mPoint;
    }
}
