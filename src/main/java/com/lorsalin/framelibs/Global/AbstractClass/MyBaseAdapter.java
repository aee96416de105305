package com.lorsalin.framelibs.Global.AbstractClass;

import android.database.DataSetObserver;
import android.graphics.Point;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 列表的Adapter基类：滑动停止后（以及数据变化后第一次布局时）刷新可见项的图片
 */
public abstract class MyBaseAdapter extends BaseAdapter {
    protected AbsListView absListView;
    /**
     * The visible items still need their images after the first layout or a data change.
     */
    private boolean refreshPending = true;

    /**
     * 在absListView赋值后调用
     */
    protected void InitScrollListener() {
        // Replaces any scroll listener already set on absListView.
        absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // A stop always refreshes, whether or not a refresh is pending.
                    postRefresh(view, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Called after each layout; the refresh runs once the layout has finished.
                if (refreshPending && visibleItemCount > 0) {
                    postRefresh(view, true);
                }
            }
        });
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // A data change only sets the flag. The next onScroll after layout does the
                // refresh.
                refreshPending = true;
            }
        });
    }

    private void postRefresh(final AbsListView view, final boolean onlyPending) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // Several onScroll calls may post before the first runs. Once one refresh has
                // cleared the flag, the rest return here.
                if (onlyPending && !refreshPending) {
                    return;
                }
                // Positions are given as adapter positions, both ends inclusive: header views of a
                // ListView are left out and the end never passes the last item.
                int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
                // Example: with 1 header, visible rows 0 to 5 and 3 items, start is 0 and end is
                // min(4, 2) = 2.
                int start = Math.max(view.getFirstVisiblePosition() - headers, 0);
                int end = Math.min(view.getLastVisiblePosition() - headers, getCount() - 1);
                // start > end when only headers or footers are visible or the list is empty. The
                // flag then stays set, so a later layout tries again.
                if (start <= end) {
                    refreshPending = false;
                    refreshImageView(view, start, end);
                }
            }
        });
    }

    /**
     * 刷新 start 到 end（含）的图片
     */
    protected abstract void refreshImageView(AbsListView view, int start, int end);

    public abstract Point getPoint();
}
