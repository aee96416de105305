/*
 * Adapter that shows a title and, optionally, a creation date for each ContentListEntity. It keeps
 * the caller's list itself rather than a copy, so getCount and getView see later changes once
 * notifyDataSetChanged is called. Rows are recycled, each with a ViewHolder stored in its tag.
 */
package com.lorsalin.framelibs.Global.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsalin.framelibs.Entity.ContentListEntity;
import com.lorsalin.framelibs.R;

import java.util.List;

/**
 * 标题和时间的列表（entrance_list_item）；列表由调用者追加后 notifyDataSetChanged
 */
public class ListBaseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<? extends ContentListEntity> list;
    /**
     * 是否显示时间
     */
    private boolean timeShow;

    public ListBaseAdapter(Context context, List<? extends ContentListEntity> list, boolean timeShow) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.timeShow = timeShow;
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
        // The position serves as the id, so ids shift when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row; the list adds the row itself.
            convertView = inflater.inflate(R.layout.entrance_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.published = (TextView) convertView.findViewById(R.id.published);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so findViewById runs only once for each
            // created row.
            holder = (ViewHolder) convertView.getTag();
        }
        ContentListEntity entity = list.get(position);
        holder.title.setText(entity.fetchTitle());
        if (timeShow) {
            holder.published.setText(entity.fetchCreateDate());
            holder.published.setVisibility(View.VISIBLE);
        } else {
            // With timeShow false the date view is GONE, so it takes no space in the row.
            holder.published.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView published;
    }
}
