/*
 * Callback through which a grid hands the down, move and up events of a drag to an outer scrolling
 * view.
 */
package com.lorsalin.framelibs.Global.InterfaceClass;

import android.view.MotionEvent;

/**
 * GridView把拖动中的触摸事件交给外层的滚动控件
 */
public interface GridViewOnTouch {
    void onDown(MotionEvent ev);

    void onMove(MotionEvent ev);

    void onUp(MotionEvent ev);
}
