/*
 * A ScrollView that stretches past its ends by padding its single child. Dragging down at the top
 * grows the top padding, dragging up at the bottom grows the bottom padding, and release or cancel
 * removes both. dispatchTouchEvent feeds each event to commOnTouchEvent before normal dispatch, so
 * the padding follows the finger while scrolling still works. setPullIsNOMove(true) turns the
 * stretch off.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;

public class CustomScrollView extends ScrollView {


    private View inner;
    private float y;
    private boolean SizeChanged = false;
    /**
     * A quarter of the drag distance from the down point: a down at 100 and a move to 300 give 200
     * / 4 = 50 px of padding.
     */
    private int pullHeight;
    private boolean pullDownStatus = false;
    private boolean pullUpStatus = false;
    /**
     * Captured at inflate and reused in every setPadding call so horizontal padding is kept.
     */
    private int paddingLeft, paddingRight;
    private boolean pullIsNOMove=false;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(isSizeChanged()){
        }

    }

    @Override
    protected void onFinishInflate() {
        // Fill viewport stretches the child to at least the view's height, so offset in isNeedMove
        // is 0 or more for shorter content.
        setFillViewport(true);
        // inner is set only when a child exists at inflate; otherwise dispatchTouchEvent skips the
        // stretch logic.
        if (getChildCount() > 0) {
            inner = getChildAt(0);
            paddingLeft = inner.getPaddingLeft();
            paddingRight = inner.getPaddingRight();

        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (inner == null) {
            return super.onTouchEvent(ev);
        } else {
            commOnTouchEvent(ev);

        }

        return super.dispatchTouchEvent(ev);
    }

    public void commOnTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pullHeight = 0;
                // Later moves measure from this down point, not from the previous move.
                y = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Top and bottom padding go back to 0 on release or cancel. Any original vertical
                // padding of the child is lost.
                inner.setPadding(paddingLeft, 0, paddingRight, 0);
                pullDownStatus = false;
                pullUpStatus = false;
                this.setVerticalScrollBarEnabled(true);

                break;
            case MotionEvent.ACTION_MOVE:
                if (!isPullIsNOMove()) {
                    float nowY = ev.getY();

                    // Direction comes from the total drag since the down point.
                    isNeedMove(nowY - y);
                    int deltaY = Math.abs(((int) (ev.getY() - y)));
                    // A move back to the start Y keeps the last padding instead of setting 0.
                    if(deltaY!=0){
                        pullHeight=deltaY/4;
                    }

                    if (pullDownStatus) {
                        inner.setPadding(paddingLeft, pullHeight, paddingRight, 0);
                    }
                    if (pullUpStatus) {
                        inner.setPadding(paddingLeft, 0, paddingRight, pullHeight);
                    }
                    // Logs scroll metrics through BaseGlobal.playLog on every move.
                    BaseGlobal.playLog("ScrollY:" + getScrollY() + "  evY:" + ev.getY() + "  Top:" + getTop() + "  Bottom:" + getBottom() + "    height:" + getHeight() + " MeasuredHeight:" + getChildAt(0).getMeasuredHeight());

                }
                break;
            default:
                break;
        }
    }

    /**
     * offset is how far the content can scroll: a 1000 px child in an 800 px view gives 200, so
     * scrollY 200 with an upward drag sets pullUpStatus. Neither branch clears both flags, so a
     * direction once set lasts until release or cancel.
     */
    public void isNeedMove(float y) {
        int offset = inner.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        // 0是顶部，后面那个是底部
        if (scrollY == 0 && y > 0) {
            pullDownStatus = true;
            pullUpStatus = false;
            // The scroll bar stays hidden while stretching and is enabled again on release.
            this.setVerticalScrollBarEnabled(false);
        } else if ((scrollY == offset && y < 0)
                || (offset < 0 && y < 0)) {
            pullDownStatus = false;
            pullUpStatus = true;
            this.setVerticalScrollBarEnabled(false);
        }
    }


    public boolean isSizeChanged() {
        return SizeChanged;
    }

    public void setSizeChanged(boolean sizeChanged) {
        SizeChanged = sizeChanged;
    }

    public boolean isPullIsNOMove() {
        return pullIsNOMove;
    }

    /**
     * true skips the whole move branch; release still resets the padding.
     */
    public void setPullIsNOMove(boolean pullIsNOMove) {
        this.pullIsNOMove = pullIsNOMove;
    }


}
