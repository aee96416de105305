/*
 * Wraps a CustomListView in a vertical layout, adds a tappable footer, and turns the list's
 * scroll-over callbacks into OnPullDownListener calls. A finger release while the shared
 * CustomListView.canRefresh flag is set calls onRefresh. A footer tap, or a pull-up past the
 * bottom of a list taller than the screen when auto fetch is on, calls onMore. The caller reports
 * completion through RefreshComplete or notifyDidMore, which post to mUIHandler after a short wait
 * so the list and footer are reset there. mIsFetchingMore and the list's state field together keep
 * a second fetch from starting while one is running.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalin.framelibs.R;

public class CustomListViewPullDownView extends LinearLayout implements CustomListView.OnScrollOverListener {


    /**
     * Message codes for mUIHandler; only their being different matters.
     */
    private static final int WHAT_DID_REFRESH = 3;
    private static final int WHAT_DID_MORE = 5;
    /**
     * Pixels of vertical travel from the down point; below this distance onMotionMove returns
     * true.
     */
    private static final int START_PULL_DEVIATION = 50;

    /**
     * Starts as the no-op listener set in initHeaderViewAndFooterViewAndListView, so callbacks
     * before setOnPullDownListener do nothing.
     */
    private OnPullDownListener mOnPullDownListener;


    private CustomListView mListView;

    private RelativeLayout mFooterView;
    /**
     * Written by enableAutoFetchMore and read only by onListViewBottomAndPullUp.
     */
    private boolean mEnableAutoFetchMore;

    private TextView mFooterTextView;

    private ProgressBar mFooterLoadingView;

    /**
     * Set when a fetch starts and cleared only by WHAT_DID_MORE.
     */
    private boolean mIsFetchingMore;
    /**
     * Whether the footer text was visible just before OnMoreLoading hid it.
     */
    private boolean mFooterTextShown;

    private boolean mIsPullUpDone;
    /**
     * Raw screen Y of the latest ACTION_DOWN, the origin for the distance check in onMotionMove.
     */
    private float mMotionDownLastY;

    private FrameLayout mFooterView_holder;
    private LinearLayout pulldown_footer_layout;
    private TextView pulldown_footer_TV;

    /**
     * A Handler built with no Looper binds to the looper of the thread that constructs the view,
     * so messages from the worker threads below run there, where views may be changed.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case WHAT_DID_REFRESH:
                    mListView.onRefreshComplete();
                    break;

                case WHAT_DID_MORE:
                    // Clearing the flag lets both a footer tap and auto fetch start a new fetch.
                    mIsFetchingMore = false;
                    mFooterTextView.setText("点击加载更多");
                    // The prompt a tap hid while loading shows again.
                    if (mFooterTextShown)
                        mFooterTextView.setVisibility(View.VISIBLE);
                    pulldown_footer_layout.setVisibility(View.GONE);
                    // DONE is the state OnMoreClick requires before it starts another fetch, so
                    // setting it here re-arms loading more.
                    mListView.state = CustomListView.DONE;
                    break;
            }
        }
    };


    public CustomListViewPullDownView(Context context) {
        super(context);
        initHeaderViewAndFooterViewAndListView(context);
    }

    public CustomListViewPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderViewAndFooterViewAndListView(context);
    }


    /**
     * Waits 500 ms on a new thread, then posts WHAT_DID_MORE, so the footer resets at least half a
     * second after this call. If the thread is interrupted, the message is not sent and
     * mIsFetchingMore stays true.
     */
    public void notifyDidMore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same pattern as notifyDidMore: a 500 ms wait on a worker thread, then WHAT_DID_REFRESH ends
     * the list's refresh.
     */
    public void RefreshComplete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mOnPullDownListener = listener;
    }

    public CustomListView getListView() {
        return mListView;
    }


    /**
     * The footer is one of the list's footer views, so it is hidden along with the list.
     */
    public void HideListView(){
        mListView.setVisibility(View.GONE);
    }


	/**
     * Listener for pull-down refresh and loading more data.
     */
    public interface OnPullDownListener {
        /**
         * Called when the list is pulled down to refresh.
         * Call RefreshComplete() when the refresh is finished.
         */
        public void onRefresh();

        /**
         * Called when more data should be fetched.
         * Call notifyDidMore() when fetching is finished.
         */
        public void onMore();
    }

    /**
     * Enabling passes position to the list's setBottomPosition and shows the loading row;
     * disabling only hides the row and leaves the list's position as it was.
     */
    public void enableAutoFetchMore(boolean enable, int position) {
        if (enable) {
            mListView.setBottomPosition(position);
            pulldown_footer_layout.setVisibility(View.VISIBLE);
        } else {
            pulldown_footer_layout.setVisibility(View.GONE);
        }
        mEnableAutoFetchMore = enable;
    }


    /**
     * The footer is inflated with no parent, and a tap anywhere on its holder calls OnMoreClick.
     */
    private void initHeaderViewAndFooterViewAndListView(Context context) {

        setOrientation(VERTICAL);
        mFooterView_holder = (FrameLayout) LayoutInflater.from(context).inflate(
                R.layout.custom_pulldown_footer, null);

        mFooterView = (RelativeLayout) mFooterView_holder
                .findViewById(R.id.pullDownFooterLayout);
        mFooterTextView = (TextView) mFooterView_holder
                .findViewById(R.id.pulldown_footer_text);

        pulldown_footer_layout = (LinearLayout) mFooterView_holder
                .findViewById(R.id.pulldown_footer_layout);

        mFooterLoadingView = (ProgressBar) mFooterView_holder
                .findViewById(R.id.pulldown_footer_loading);

        pulldown_footer_TV = (TextView) mFooterView_holder
                .findViewById(R.id.pulldown_footer_TV);

        mFooterView_holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                OnMoreClick();
            }
        });


        mListView = new CustomListView(context);
        // Registers this view for the list's scroll-over and motion callbacks, which arrive in the
        // on... methods below.
        mListView.setOnScrollOverListener(this);
        addView(mListView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // A no-op listener, so onMore and onRefresh can be called before a real listener is set.
        mOnPullDownListener = new OnPullDownListener() {
            public void onMore() {
            }

            public void onRefresh() {
            }
        };

        // Added as a list footer, the holder scrolls with the items and is counted by
        // getFooterViewsCount in isFillScreenItem.
        mListView.addFooterView(mFooterView_holder);
    }



    /**
     * This runs only when no fetch is in flight and the list is in state DONE. Any other state means
     * a refresh is running, so a toast is shown and onMore is not called.
     */
    public void OnMoreClick() {
        // A tap during a running fetch is ignored with no message.
        if (!mIsFetchingMore) {

            if (mListView.state == CustomListView.DONE) {
                // OnMoreLoading runs before onMore so state and flag are already set if the
                // listener completes at once.
                OnMoreLoading();
                mOnPullDownListener.onMore();

            } else {
                ToastMessage.getInstance().showToast(getContext(), "数据正在刷新中，请稍后加载");
            }
        }
    }


    /**
     * State LOADING blocks OnMoreClick until WHAT_DID_MORE puts state DONE back.
     */
    public void OnMoreLoading() {
        mListView.state = CustomListView.LOADING;
        mIsFetchingMore = true;
        mFooterTextView.setText("加载更多中...");
        // Records the prior visibility so WHAT_DID_MORE shows the text again only if it was
        // showing.
        mFooterTextShown = mFooterTextView.getVisibility() == View.VISIBLE;
        mFooterTextView.setVisibility(View.GONE);
        pulldown_footer_layout.setVisibility(View.VISIBLE);

    }


    /**
     * True when the item rows do not all fit on screen. With one footer, first 0, last visible 9
     * and 20 items (count 21), 9 < 20 gives true. With 5 items whose footer sits at position 5, 5
     * < 5 gives false, so a short list never auto fetches.
     */
    private boolean isFillScreenItem() {

        int first = mListView.getFirstVisiblePosition();
        int visibleCount = mListView.getLastVisiblePosition()
                - mListView.getFooterViewsCount() - first + 1;
        int count = mListView.getCount()
                - mListView.getFooterViewsCount();

        return visibleCount < count;
    }

    @Override
    public boolean onListViewTopAndPullDown(int delta) {
        return true;
    }

    @Override
    public boolean onListViewBottomAndPullUp(int delta) {

        boolean doNotify = false;
        // The mIsFetchingMore guard stops repeated bottom overscroll events from firing onMore
        // more than once per fetch.
        if (mEnableAutoFetchMore && !mIsFetchingMore) {

            if (isFillScreenItem()) {
                // Unlike OnMoreLoading, this path leaves mListView.state and mFooterTextShown
                // unchanged and keeps the footer text visible.
                mIsFetchingMore = true;
                mFooterTextView.setText("加载更多中...");
                pulldown_footer_layout.setVisibility(View.VISIBLE);

                mOnPullDownListener.onMore();
                doNotify = true;
            }
        }
        return doNotify;
    }

    @Override
    public boolean onMotionDown(MotionEvent ev) {
        // A new gesture begins; its start Y is the origin for onMotionMove.
        mIsPullUpDone = false;
        mMotionDownLastY = ev.getRawY();
        return false;
    }

    @Override
    public boolean onMotionMove(MotionEvent ev, int delta) {
        if (mIsPullUpDone == true) {
            return true;
        }

        // With a down at 400 and a move to 430 the distance is 30, under 50, so true is returned;
        // at 460 it is 60, so false.
        int absMoveY = (int) Math.abs(ev.getRawY() - mMotionDownLastY);
        if (absMoveY < START_PULL_DEVIATION) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onMotionUp(MotionEvent ev) {


        // canRefresh is a static shared by every CustomListView. Clearing it before onRefresh
        // means one release triggers at most one refresh.
        if (CustomListView.canRefresh) {
            CustomListView.canRefresh = false;
            mOnPullDownListener.onRefresh();
        }
        // Always returns false, whether or not a refresh was started.
        return false;
    }


    public void setHideHeader() {
        // The list's showRefresh flag is what these two setters toggle.
        mListView.showRefresh = false;

    }

    public void setShowHeader() {
        mListView.showRefresh = true;
    }

    /**
     * Hides the whole footer, including its text and loading row.
     */
    public void setHideFooterNoMore() {
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * Hides the footer text, schedules notifyDidMore on the given view so that view's footer
     * resets after 500 ms, and turns auto fetch on with position 2.
     */
    public void setHideFooter(CustomListViewPullDownView mListViewPullDownView) {
        mFooterTextView.setVisibility(View.GONE);
        mListViewPullDownView.notifyDidMore();
        enableAutoFetchMore(true, 2);
    }

    /**
     * Shows the footer, its text and spinner, and turns auto fetch on with position 1.
     */
    public void setShowFooter() {
        mFooterView.setVisibility(VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterTextView.setText("加载更多中...");
        mFooterLoadingView.setVisibility(View.VISIBLE);

        enableAutoFetchMore(true, 1);
    }

}
