/*
 * The view posts itself as a Runnable: each run moves the content left by scrolling, then
 * reschedules itself while isStop is false. When the scroll passes the text width, it loads the
 * next string and starts again just off the right edge. setData and run share currentIndex through
 * setTextValues, so the next item shown depends on both.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * 横向循环滚动显示列表文字，通过 setData(List) 设置内容，setScrollOver 监听一轮播放结束
 */
public class CustomScrollTextView extends TextView implements Runnable {

    private int currentScrollX = 0;// 当前滚动进度
    /**
     * Pixel width of the current text under this view's paint; stays 0 until setTextValues has
     * shown an item.
     */
    private int textWidth;// 文本长度
    private boolean isStop = false;
    /**
     * Milliseconds between ticks, passed to postDelayed.
     */
    private int scrollDelay = 2;// 滚动速度
    private int currentIndex = 0;
    private List<String> data;
    private ScrollOverListener scrollOver;

    public CustomScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 获取文字宽度
     */
    private void measureTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        textWidth = (int) paint.measureText(str);
    }

    @Override
    public void run() {
        // Each tick adds 3 px. scrollDelay is the delay in milliseconds between ticks, not the
        // step size.
        currentScrollX += 3;// 在X轴方向滚动距离
        scrollTo(currentScrollX, 0);
        if (!isStop) {
            // With a 300 px text in a 200 px view, the scroll reaches 300 after 100 ticks. The
            // next item is then set and the scroll jumps to -200, so the new text enters from the
            // right. With textWidth 0 (no data) it never wraps.
            if (textWidth != 0 && currentScrollX >= textWidth) {
                setTextValues();
                scrollTo(-getWidth(), 0);
                currentScrollX = -getWidth();

            }
            postDelayed(this, scrollDelay);

        }

    }

    public void startScroll() {

        isStop = false;
        // Removing pending runs first keeps repeated calls from queuing two loops, which would
        // double the speed.
        this.removeCallbacks(this);
        post(this);
    }

    public void stopScroll() {
        // An already posted run still moves one more tick and then does not reschedule.
        isStop = true;
    }

    public void startFor0() {
        // Restarts from the text's left edge rather than where it stopped.
        currentScrollX = 0;
        startScroll();
    }


    public void setData(List<String> data) {
        // Shows an item at once but does not start scrolling; startScroll does that.
        this.data = data;
        setTextValues();
    }

    private void setTextValues() {

        // currentIndex wraps to 0 after the last item, and over() fires each time it wraps. A
        // later list too short for currentIndex starts again from its first item.
        if (data != null && data.size() > 0) {
            if (currentIndex >= data.size())
                currentIndex = 0;
            this.setText(data.get(currentIndex));
            measureTextWidth();

            if (currentIndex < data.size()) {
                currentIndex++;
                if (currentIndex >= data.size()) {
                    if (scrollOver != null) {
                        scrollOver.over();

                    }
                    currentIndex = 0;
                }
            }
        }
    }


    /**
     * over() is called from setTextValues each time the last item has been shown.
     */
    public void setScrollOver(ScrollOverListener scrollOver) {
        this.scrollOver = scrollOver;
    }

    public interface ScrollOverListener {
        void over();
    }
}
