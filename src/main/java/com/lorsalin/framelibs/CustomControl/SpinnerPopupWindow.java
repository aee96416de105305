/*
 * A PopupWindow that acts as a spinner dropdown listing strings. The constructor keeps the list,
 * the selected index and a listener, then builds the content through Init. showAsDropDownPopup
 * sizes the popup to its widest row and shows it under an anchor view. Tapping a row calls the
 * listener only when it differs from the current selection, and then dismisses the popup.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPopupWindow extends PopupWindow
{
    protected LayoutInflater mInflater;
    private Context context;
    /**
     * Replaced in the constructor by the caller's own list object, not a copy, which the adapter
     * reads on every getCount and getView.
     */
    private java.util.List<String> names = new ArrayList<String>();
    private ListView spinner_dialog_listView;
    private SpinnerBaseAdapter spinnerBaseAdapter;
    /**
     * -1 means no selection: no row is highlighted and every tap reaches the listener.
     */
    private int currentSelectIndex = 0;
    private OnItemClickListeners onItemClickListeners;

    public SpinnerPopupWindow(Context context, List<String> name, Integer currentSelectIndex,
                              OnItemClickListeners onItemClickListeners)
    {
        super(context);
        this.context = context;
        this.onItemClickListeners = onItemClickListeners;
        this.names = name;
        mInflater = LayoutInflater.from(context);
        if (currentSelectIndex != null)
            this.currentSelectIndex = currentSelectIndex;
        else
            this.currentSelectIndex = -1;
        Init(context);
        // An empty list still builds the popup; only a toast tells the user.
        if (name.size() == 0)
            ToastMessage.getInstance().showToast(context, context.getResources().getString(R.string.rename_pre));
    }

    /***
     * 显示下拉框
     *
     * @param v 参照物view
     */
    public void showAsDropDownPopup(View v)
    {
        // A null anchor shows nothing.
        if (v != null)
        {
            // Measured with UNSPECIFIED the list reports only the width its first row needs, so each
            // other row is measured too, and the widest becomes the popup's width.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            spinner_dialog_listView.measure(width, height);
            //获取宽
            int measuredWidth = spinner_dialog_listView.getMeasuredWidth();
            for (int i = 1; i < spinnerBaseAdapter.getCount(); i++)
            {
                View row = spinnerBaseAdapter.getView(i, null, spinner_dialog_listView);
                row.measure(width, height);
                measuredWidth = Math.max(measuredWidth, row.getMeasuredWidth());
            }
            // Only the width is set here; the height stays WRAP_CONTENT from Init.
            setWidth(measuredWidth);
            showAsDropDown(v);
        }
    }

    /***
     * 初始化PopupWindiw
     */
    private void Init(Context context)
    {
        // Inflated with no parent; the resulting view becomes the popup's whole content.
        ActionActivity inflater = new ActionActivity(context, R.layout.custom_spinner_popup, null);
        setContentView(inflater.getView());
        spinner_dialog_listView = (ListView) inflater.findViewById(R.id.spinner_dialog_listview);
        spinnerBaseAdapter = new SpinnerBaseAdapter();
        spinner_dialog_listView.setAdapter(spinnerBaseAdapter);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        // Outside touches, a background and focus are set together so taps outside the popup and
        // the back key can close it.
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_white));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        update();
        // Scrolls the list to the current selection.
        spinner_dialog_listView.setSelection(currentSelectIndex);
        spinnerBaseAdapter.notifyDataSetChanged();
    }

    /***
     * 监听器处理函数
     */
    public interface OnItemClickListeners
    {
        void onItemClick(int position);
    }

    /***
     * SpinnerBaseAdapter
     */
    class SpinnerBaseAdapter extends BaseAdapter
    {

        public SpinnerBaseAdapter()
        {
            super();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getCount()
        {
            return names.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = mInflater
                        .inflate(
                                R.layout.custom_spinner_popup_listview_item,
                                null
                        );
                viewHolder = new ViewHolder();
                viewHolder.mTextView = (TextView) convertView
                        .findViewById(R.id.spinner_dialog_listview_item_tv);
                viewHolder.mTextView.setText(names.get(position));
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mTextView.setText(names.get(position));
            viewHolder.mTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the already selected row only dismisses.
                    if (currentSelectIndex != position)
                        onItemClickListeners.onItemClick(position);
                    dismiss();
                }
            });
            // Both branches set a background so a recycled row never keeps another row's
            // highlight.
            if (position == currentSelectIndex)
            {
                viewHolder.mTextView.setBackgroundResource(R.color.spinner_popup_list_view_item_High_Light);
            } else
            {
                viewHolder.mTextView.setBackgroundResource(R.drawable.spinner_popup_item_bg);
            }
            return convertView;
        }

        /***
         * 内部类ViewHolder
         */
        public class ViewHolder
        {
            public TextView mTextView;
        }
    }
}
