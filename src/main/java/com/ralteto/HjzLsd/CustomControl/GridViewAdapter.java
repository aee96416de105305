/*
 * Supplies one page of the face grid: 21 cells, of which the first 20 show faces numbered from the
 * index passed in and the last is a delete cell. Each cell's text is a drawable name with an image
 * span over it, built by fetchFace; a tap passes that name to the registered OnItemListener. Cells
 * whose drawable cannot be found stay blank and do nothing when tapped.
 */
package com.ralteto.HjzLsd.CustomControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralteto.HjzLsd.R;

import java.lang.reflect.Field;

/**
 * 本适配器包含index(偏移量)、position(位置), 调用的时候是i*20+j, 因此i为 i*20
 */
public class GridViewAdapter extends BaseAdapter {
    /**
     * Number of the first face on this page; each cell's position is added to it.
     */
    private int index;
    private Context context;
    private LayoutInflater inflater;
    private OnItemListener onItemListener;

    public GridViewAdapter(Context context, LayoutInflater inflater, int index) {
        this.context = context;
        this.inflater = inflater;
        this.index = index;
    }

    @Override
    public int getCount() {
        // 20 face cells plus the delete cell at position 20.
        return 21;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem listViewItem;
        // A new cell inflates gridview_item and keeps its TextView in a tag; a recycled cell
        // reuses it and is fully rebound below.
        if (convertView == null) {
            listViewItem = new ListViewItem();
            convertView = inflater.inflate(R.layout.gridview_item, null);
            listViewItem.mItem = (TextView) convertView.findViewById(R.id.item);
            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }
        try {
            String bitmapName = "";
            // Numbers are padded to three digits: 7 becomes f_static_007, 45 becomes f_static_045,
            // and 100 becomes f_static_100.
            bitmapName = (""+(index + position));//bitmap名称的编号如果不足三位则需要在其前面补0
            if (bitmapName.length() == 1) {
                bitmapName = "f_static_00" + bitmapName;
            }
            if (bitmapName.length() == 2) {
                bitmapName = "f_static_0" + bitmapName;
            }
            if (bitmapName.length() == 3) {
                bitmapName = "f_static_" + bitmapName;
            }
            // Overrides the number built above, so the last cell always asks for the delete
            // drawable.
            if (position == (21 - 1)) {//如果是最最后一个
                bitmapName = "delete";
            }
            SpannableString spannableString = new SpannableString(bitmapName);
            // When no drawable exists the cell is cleared, so a recycled view shows and sends no
            // earlier face.
            if (fetchFace(context, spannableString, bitmapName, 0, spannableString.length())) {
                listViewItem.mItem.setText(spannableString);
                listViewItem.mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemListener != null) {
                            // The listener gets the TextView's plain string, which is the drawable
                            // name under the span.
                            onItemListener.onItemClick(((TextView) v).getText().toString());
                        }
                    }
                });
            } else {
                listViewItem.mItem.setText("");
                listViewItem.mItem.setOnClickListener(null);
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Click handlers read this field when tapped, so a listener set after the cells are bound
     * still takes effect.
     */
    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public interface OnItemListener {
        public void onItemClick(String bitmapName);
    }

    // 实现内部类 - 构造的数据类型
    private final class ListViewItem {
        TextView mItem;
    }

    /**
     * Returns true only when a non-zero drawable id was found and the image span attached; a
     * missing field, such as a number with no matching drawable, returns false.
     */
    public boolean fetchFace(Context context, SpannableString spannableString, String bitmapName, int start, int end) {
        try {
            Field field = R.drawable.class.getDeclaredField(bitmapName);
            int resourceId = Integer.parseInt(field.get(null).toString());
            if (resourceId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
