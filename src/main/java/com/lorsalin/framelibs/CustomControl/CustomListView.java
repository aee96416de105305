/*
 * Every touch passes through onTouchEvent, which first feeds it to pullDownTouch while showRefresh
 * is on. That method tracks the pull distance from startY, moves the header by changing its top
 * padding and switches state, and changeHeaderViewByState then sets the arrow, spinner and tip to
 * match. The same event then goes to the OnScrollOverListener, which can consume it at down, move,
 * up or cancel, or take over-scrolls at either end. Events nobody consumes fall through to
 * ListView's own scrolling.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsalin.framelibs.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header (custom_pull_down_head) that reports touches and
 * over-scrolls at the top and bottom to an OnScrollOverListener.
 * State: 0 release to refresh, 1 pull to refresh, 2 refreshing, 3 done (idle), 4 loading more.
 * Releasing in state 0 sets canRefresh before onMotionUp is called, so the listener can start the
 * refresh; onRefreshComplete() brings the list back to state 3.
 */
public class CustomListView extends ListView {

    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    static final int DONE = 3;
    static final int LOADING = 4;
    /**
     * The header moves a third of the finger's travel.
     */
    private static final int RATIO = 3;

    /**
     * Set when a release should start a refresh; the listener clears it.
     */
    public static boolean canRefresh = false;
    /**
     * Public, so a caller may set LOADING; while it is REFRESHING or LOADING, pullDownTouch leaves
     * the header alone until onRefreshComplete or another assignment returns it to DONE.
     */
    public int state = DONE;
    /**
     * false: the header never shows and pulling down does not refresh.
     */
    public boolean showRefresh = true;

    private OnScrollOverListener mOnScrollOverListener;
    /**
     * Defaults to 0, so bottom detection waits until the last adapter row is visible.
     */
    private int mBottomPosition = 0;
    private int mLastY;

    private LinearLayout headView;
    private ImageView head_arrowImageView;
    private ProgressBar head_progressBar;
    private TextView head_tipsTextView;
    private TextView head_lastUpdatedTextView;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    /**
     * Measured once in Init; also the pull distance, after dividing by RATIO, at which a pull
     * turns into release-to-refresh.
     */
    private int headContentHeight;
    /**
     * True once startY holds the Y at which a pull at the top began; cleared on up or cancel.
     */
    private boolean isRecorded;
    private int startY;
    /**
     * Set when the header went from "release" back to "pull", so the arrow turns back.
     */
    private boolean isBack;

    public interface OnScrollOverListener {
        /**
         * 到达最上部并继续下拉
         */
        boolean onListViewTopAndPullDown(int delta);

        /**
         * 到达最下部并继续上拉
         */
        boolean onListViewBottomAndPullUp(int delta);

        boolean onMotionDown(MotionEvent ev);

        boolean onMotionMove(MotionEvent ev, int delta);

        boolean onMotionUp(MotionEvent ev);
    }

    public CustomListView(Context context) {
        super(context);
        Init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    private void Init(Context context) {
        // Inflated with no parent, so its layout params stay unset until it is added; measureView
        // supplies defaults for the measure.
        headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_pull_down_head, null);
        head_arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        head_progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        head_tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        head_lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // The header must be measured before it is laid out, because its height is needed now to
        // hide it with a negative top padding of the same size.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        addHeaderView(headView, null, false);

        // The arrow flips the other way in 250 ms when the pull passes the threshold;
        // reverseAnimation turns it back in 200 ms, and fillAfter keeps each end angle.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        state = DONE;
        changeHeaderViewByState();
    }

    /**
     * Measures a detached view: missing params default to match-parent width and wrap-content
     * height, and a non-fixed height gets an UNSPECIFIED spec so the view takes its natural
     * height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec and padding of 0 stand for an unconstrained parent, from which
        // getChildMeasureSpec derives the width spec.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void setOnScrollOverListener(OnScrollOverListener onScrollOverListener) {
        mOnScrollOverListener = onScrollOverListener;
    }

    /**
     * Rows counted from the end that already count as "the bottom" for onListViewBottomAndPullUp.
     */
    public void setBottomPosition(int index) {
        // Example: with 20 adapter rows and an index of 2, the list counts as at its bottom once
        // the first visible position plus the visible child count reaches 18.
        mBottomPosition = index;
    }

    /**
     * 刷新完成
     */
    public void onRefreshComplete() {
        // Called by the owner when its refresh finishes; it re-hides the header and stamps the
        // time, but leaves canRefresh as it is.
        state = DONE;
        head_lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        changeHeaderViewByState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int y = (int) ev.getRawY();
        if (showRefresh) {
            // The header is handled first, and what the listener returns does not stop it, so it
            // sees the whole gesture.
            pullDownTouch(ev);
        }
        if (mOnScrollOverListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    if (mOnScrollOverListener.onMotionDown(ev)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final int childCount = getChildCount();
                    if (childCount == 0 || getAdapter() == null)
                        break;
                    // Raw screen Y, positive when the finger moves down: a last Y of 500 and a new
                    // one of 530 give 30.
                    final int deltaY = y - mLastY;
                    // The listener gets the move first; if it takes it, the edge checks below are
                    // skipped for this event.
                    if (mOnScrollOverListener.onMotionMove(ev, deltaY)) {
                        mLastY = y;
                        return true;
                    }
                    final int itemCount = getAdapter().getCount() - mBottomPosition;
                    final int firstTop = getChildAt(0).getTop();
                    final int lastBottom = getChildAt(childCount - 1).getBottom();
                    final int end = getHeight() - getPaddingBottom();
                    final int firstVisiblePosition = getFirstVisiblePosition();
                    // At the top: row 0 is visible, its top has not scrolled above the list's top
                    // padding, and the finger moves down.
                    if (firstVisiblePosition == 0 && firstTop >= getListPaddingTop() && deltaY > 0
                            && mOnScrollOverListener.onListViewTopAndPullDown(deltaY)) {
                        mLastY = y;
                        return true;
                    }
                    // At the bottom: the visible rows reach itemCount, the last child's bottom
                    // lies within the bottom padding, and the finger moves up.
                    if (firstVisiblePosition + childCount >= itemCount && lastBottom <= end && deltaY < 0
                            && mOnScrollOverListener.onListViewBottomAndPullUp(deltaY)) {
                        mLastY = y;
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel both reach onMotionUp, so the listener ends a gesture the same
                    // way whether the finger lifts or the gesture is cancelled.
                    if (mOnScrollOverListener.onMotionUp(ev)) {
                        mLastY = y;
                        return true;
                    }
                    break;
            }
        }
        mLastY = y;
        return super.onTouchEvent(ev);
    }

    /**
     * Moves the header with the finger while the list is at its top and decides on release
     * whether to refresh.
     */
    private void pullDownTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start is recorded here only when row 0 is visible; otherwise the first move
                // with row 0 visible records it.
                if (getFirstVisiblePosition() == 0 && !isRecorded) {
                    isRecorded = true;
                    startY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release in pull state just hides the header; a release in release state starts
                // refreshing with the header held fully open, and tells the owner through
                // canRefresh.
                if (state != REFRESHING && state != LOADING) {
                    if (state == PULL_To_REFRESH) {
                        state = DONE;
                        changeHeaderViewByState();
                    }
                    if (state == RELEASE_To_REFRESH) {
                        state = REFRESHING;
                        changeHeaderViewByState();
                        canRefresh = true;
                    }
                }
                isRecorded = false;
                isBack = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // A pull that started lower in the list begins counting when row 0 scrolls into
                // view.
                if (!isRecorded && getFirstVisiblePosition() == 0) {
                    isRecorded = true;
                    startY = tempY;
                }
                if (state != REFRESHING && isRecorded && state != LOADING) {
                    if (state == RELEASE_To_REFRESH) {
                        setSelection(0);
                        // Example with headContentHeight 60: a pull of 150 px gives 50, under 60,
                        // so release falls back to pull; a pull of 0 or less hides the header.
                        if ((tempY - startY) / RATIO < headContentHeight && (tempY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    if (state == PULL_To_REFRESH) {
                        setSelection(0);
                        // A pull of 180 px or more (180 / 3 = 60) crosses the threshold; isBack is
                        // set so the arrow turns back if the finger later returns above it.
                        if ((tempY - startY) / RATIO >= headContentHeight) {
                            state = RELEASE_To_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    if (state == DONE && tempY - startY > 0) {
                        state = PULL_To_REFRESH;
                        changeHeaderViewByState();
                    }
                    if (state == PULL_To_REFRESH) {
                        // The header slides down a third of the pull: with height 60 and a 90 px
                        // pull, the padding is -60 + 30 = -30, so half of it shows.
                        headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
                    }
                    if (state == RELEASE_To_REFRESH) {
                        // Same formula; past the threshold the padding turns positive, e.g. a 240
                        // px pull gives 80 - 60 = 20 px of space above the header.
                        headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
                    }
                }
                break;
        }
    }

    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                head_arrowImageView.setVisibility(View.VISIBLE);
                head_progressBar.setVisibility(View.GONE);
                head_arrowImageView.clearAnimation();
                head_arrowImageView.startAnimation(animation);
                head_tipsTextView.setText("松开刷新");
                break;
            case PULL_To_REFRESH:
                head_progressBar.setVisibility(View.GONE);
                head_arrowImageView.clearAnimation();
                head_arrowImageView.setVisibility(View.VISIBLE);
                // The reverse turn plays only when coming back from release; a fresh pull from
                // DONE shows the arrow without animation.
                if (isBack) {
                    isBack = false;
                    head_arrowImageView.startAnimation(reverseAnimation);
                }
                head_tipsTextView.setText("下拉刷新");
                break;
            case REFRESHING:
                headView.setPadding(0, 0, 0, 0);
                head_progressBar.setVisibility(View.VISIBLE);
                head_arrowImageView.clearAnimation();
                head_arrowImageView.setVisibility(View.GONE);
                head_tipsTextView.setText("正在刷新...");
                break;
            case DONE:
                // The arrow's visibility is not touched here, so after a refresh it stays gone
                // until the next pull shows it.
                headView.setPadding(0, -1 * headContentHeight, 0, 0);
                head_progressBar.setVisibility(View.GONE);
                head_arrowImageView.clearAnimation();
                head_tipsTextView.setText("下拉刷新");
                break;
        }
    }
}
