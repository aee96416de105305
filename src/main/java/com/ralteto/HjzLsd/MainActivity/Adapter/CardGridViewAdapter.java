/*
 * Shows a list of files as grid cells, each with a placeholder picture, a "分享至：" label taken from
 * the file name, and a cached bitmap when one is found. getView sets each cell's height from the
 * grid's width, tags the image view with the file path plus the position, and looks the bitmap up
 * in the memory cache under a key built from the path and the measured size. refreshImageView
 * later finds the visible image views by that same tag and sets their image URL. mPoint is shared
 * by every cell: each cell's measure listener writes it, and getView's cache key and getPoint read
 * it.
 */
package com.ralteto.HjzLsd.MainActivity.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.MyBaseAdapter;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.io.File;
import java.util.List;

public class CardGridViewAdapter extends MyBaseAdapter {

    protected LayoutInflater mInflater;
    private Context context;
    private List<File> fileList;
    /**
     * Last size reported by any cell's image view; it starts at 0,0, so a lookup made before the
     * first measure uses a key ending in "00".
     */
    private Point mPoint = new Point(0, 0);

    public CardGridViewAdapter(Context context, List<File> fileList, GridView mGridView) {
        this.fileList = fileList;
        // absListView is inherited, and getView reads its width to size the cells.
        this.absListView = mGridView;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The child views are looked up only when a view is first inflated; recycled views get
        // them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.comment_gridview_layout, null);
            holder.commentIV = (MyImageView) convertView.findViewById(R.id.commentIV);
            holder.commentTV = (TextView) convertView.findViewById(R.id.commentTV);
            holder.commentLinearLayout = (FrameLayout) convertView.findViewById(R.id.commentLinearLayout);
            holder.commentIV.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // All cells write this one shared point, so the most recent measure wins.
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置子项高度
        holder.commentLinearLayout.getLayoutParams().height = absListView.getWidth() / 2;
        // The placeholder is set first so that a recycled view does not keep the previous file's
        // picture when the cache has no bitmap.
        holder.commentIV.setImageResource(R.drawable.friends_sends_pictures_no);
        String name = fileList.get(position).getName();
        // For "x_abc.jpg" the name becomes "abc", up to the first dot after the underscore; with
        // no such dot, as in "x_abc", the rest of the name.
        if (name.indexOf("_") != -1) {
            int dot = name.indexOf(".", name.indexOf("_"));
            name = name.substring(name.indexOf("_") + 1, dot == -1 ? name.length() : dot);
        } else {
            // A name with no underscore gets no label.
            name = "";
        }
        // An empty name clears the text so that a recycled cell does not keep an old label.
        if (!Global.getInstance().isEmpty(name)) {
            holder.commentTV.setText("分享至：" + name);
        } else {
            holder.commentTV.setText("");
        }

        String imgUrl = fileList.get(position).getPath();
        Bitmap photo = null;
        if (!Global.getInstance().isEmpty(imgUrl)) {
            // The tag is the path followed by the position, as in "/dir/a_b.jpg3", which is the
            // same form refreshImageView searches for.
            holder.commentIV.setTag(imgUrl + position);
            // String concatenation appends the width and then the height, so a 300 by 300 measure
            // gives the cache key name + "300300".
            photo = NativeImageLoader.getInstance().getBitmapFromMemCache(Global.fetchUrlDownName(imgUrl) + mPoint.x + mPoint.y);
        }
        if (photo != null) {
            holder.commentIV.setImageBitmap(photo);
        }
        return convertView;
    }

    public final class ViewHolder {
        private MyImageView commentIV;
        private TextView commentTV;
        private FrameLayout commentLinearLayout;
    }

    /**
     * Goes through positions start to end, both included; an image view that is off screen or now
     * tagged for another position is not found and is skipped.
     */
    @Override
    protected void refreshImageView(AbsListView view, int start, int end) {
        //start 为可见的第一个子项，end 为可见的最后一个子项
        for (int position = start; position <= end; position++) {
            String imgUrl = fileList.get(position).getPath();
            if (!Global.getInstance().isEmpty(imgUrl)) {
                MyImageView imageView = (MyImageView) view.findViewWithTag(imgUrl + position);
                if (imageView == null) continue;
                //找到对应控件就刷新图片
                if (!Global.getInstance().isEmpty(imgUrl) && imageView != null) {
                    imageView.setImageUrl(imgUrl);
                }
            }
        }
    }

    /**
     * Returns the field itself, so a caller sees later measure updates.
     */
    @Override
    public Point getPoint() {
        return mPoint;
    }
}
