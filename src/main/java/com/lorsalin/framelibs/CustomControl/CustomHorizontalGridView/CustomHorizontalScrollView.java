/*
 * Pages a horizontal strip one view-width at a time and hosts a CustomGridView, which is found
 * after inflation and given this view as its touch callback. The scroll offset at each ACTION_DOWN
 * is the base: a slow release snaps back to it, and a fling moves one page from it. While the grid
 * drags, a move held near either edge for one second turns the page, and onUp cancels a pending
 * turn.
 */
package com.lorsalin.framelibs.CustomControl.CustomHorizontalGridView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.InterfaceClass.GridViewOnTouch;
import com.lorsalin.framelibs.R;

public class CustomHorizontalScrollView extends HorizontalScrollView implements GridViewOnTouch {

    private CustomGridView customGridView;
    private int downX;
    private int scrollX;
    private int mDownX, mDownY;
    /**
     * Set to this view's width in onSizeChanged; it serves as the page step, the right edge limit
     * and the release velocity threshold.
     */
    private int scrollDistance;// 滚动距离
    private int mMinimumVelocity;
    private boolean stopMove = false; // 是否禁止移动
    /**
     * Edge zone width in pixels; a raw X within this distance of 0 or of scrollDistance arms a
     * page turn.
     */
    private int margin = 40;
    private Handler mHandler = new Handler();
    private VelocityTracker mVelocityTracker = null;
    private int time = 1000;// 停留1秒后翻页
    private MotionEvent event;
    private boolean IsSwitchOver = false;
    /**
     * Runs one second after arming and re-tests the event saved by onMove: at width 720, a raw X
     * of 680 or more pages right and 40 or less pages left. Clearing the flag lets the next edge
     * move arm again.
     */
    private Runnable mScrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (event.getRawX() >= (scrollDistance - margin)) {
                CustomHorizontalScrollView.this.pageScroll(FOCUS_RIGHT);
            }
            if (event.getRawX() <= margin) {
                CustomHorizontalScrollView.this.pageScroll(FOCUS_LEFT);
            }
            IsSwitchOver = false;
        }
    };

    private int measuredWidth;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public CustomHorizontalScrollView(Context context) {
        super(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Init();
    }

    private void Init() {
        // The inflated children must include a CustomGridView with this id, or the cast or the
        // listener call fails.
        customGridView = (CustomGridView) findViewById(R.id.customnGridView);
        customGridView.setGridViewOnTouch(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measuredWidth = getChildAt(0).getMeasuredWidth();
        // 获得滚动距离
        scrollDistance = getWidth();
        // The grid's pages are as wide as this view, which has no width before its first layout.
        post(new Runnable() {
            @Override
            public void run() {
                if (customGridView.getAdapter() != null)
                    customGridView.refreshGridView();
            }
        });
    }

    @Override
    public void fling(int velocityX) {
        myFling(velocityX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = false;
        // With movement stopped, every event is consumed and super never runs, so the view does
        // not scroll.
        if (stopMove) {
            flag = true;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    BaseGlobal.playLog("OnTouchHorizontalDown");
                    break;
                case MotionEvent.ACTION_MOVE:
                    BaseGlobal.playLog("OnTouchHorizontalMove");
                    // mVelocityTracker is only created in onInterceptTouchEvent on ACTION_DOWN, so
                    // this relies on that call having run earlier in the gesture.
                    mVelocityTracker.addMovement(ev);
                    customGridView.touchUpFun(ev);// 判断当前我的上下位置,并且是否处于移动
                    break;
                case MotionEvent.ACTION_UP:
                    VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per second and is compared with the view width as a
                    // plain number. At width 720, a 500 px/s release snaps back to scrollX and
                    // returns false without passing ACTION_UP to super, while a 1500 px/s release
                    // goes to super, which may then call fling.
                    velocityTracker.computeCurrentVelocity(1000);
                    if (Math.abs(velocityTracker.getXVelocity()) <= scrollDistance) {
                        smoothScrollTo(scrollX, 0);
                        postInvalidate();
                        return flag;
                    }
                    break;
            }
            flag = super.onTouchEvent(ev);
        }
        return flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                BaseGlobal.playLog("onInterceptHorizontalDown");
                scrollX = getScrollX();
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                BaseGlobal.playLog("onInterceptHorizontalMove");
                if (stopMove) { // 不拦截，交给子控件拖动
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                BaseGlobal.playLog("onInterceptHorizontalUp");
                if (customGridView.IsDrag()) {// 表示自控件已经开始拖动，在上面一层拦截了
                    customGridView.touchUpFun(ev);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void myFling(int velocityX) {
        // Positive velocity targets one page past the start position: width 720, scrollX 720 and
        // content 2160 give 1440; negative velocity targets one page back while scrollX is above
        // 0.
        if (velocityX > 0 && scrollX < measuredWidth) {// 向左滑动
            smoothScrollTo(scrollX + scrollDistance, 0);
        }
        if (velocityX < 0 && scrollX > 0) {// 向右滑动
            smoothScrollTo(scrollX - scrollDistance, 0);
        }
        postInvalidate();
    }

    @Override
    public void onDown(MotionEvent ev) {

    }

    @Override
    public void onMove(MotionEvent ev) {
        // Once armed, later moves neither replace the saved event nor cancel the countdown; only
        // the runnable or onUp clears the flag.
        if (!IsSwitchOver) { // IsSwitchOver当在其他地方已经进入倒计时，这里就不在进时
            event = ev;
            if ((ev.getRawX() >= (scrollDistance - margin)) || ev.getRawX() <= margin) {// 判断当前移动到那一个区域，是否进行滚动下一
                IsSwitchOver = true;
                mHandler.postDelayed(mScrollRunnable, time);
            } else {
                IsSwitchOver = false;
                mHandler.removeCallbacks(mScrollRunnable);// 取消延时翻页
            }
        }
    }

    @Override
    public void onUp(MotionEvent event) {
        IsSwitchOver = false;
        mHandler.removeCallbacks(mScrollRunnable);// 取消延时翻页
    }

    /**
     * 设置禁止移动
     *
     * @param stopMove
     */
    public void setStopMove(boolean stopMove) {
        // When true, onTouchEvent consumes events without scrolling and onInterceptTouchEvent
        // leaves moves to the grid.
        this.stopMove = stopMove;
    }
}
