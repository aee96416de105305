/*
 * A GridView whose items can be long-pressed and dragged as a translucent copy floating in its own
 * window. Dragging reports position changes to a listener and auto-scrolls near the edges.
 * Dropping the copy on a bar shown at the top of the screen asks the listener to remove the item.
 * ACTION_DOWN records the touch, snapshots the touched child into mDragBitmap and schedules
 * mLongClickRunnable. If the finger stays within moveSize pixels for dragResponseMS, that runnable
 * sets isDrag and adds the bar and the image through the WindowManager. Moves then reposition the
 * image, call onSwapItem and restart mScrollRunnable, which drives PositionScroller, and
 * touchUpFun tears everything down. In non-vertical mode refreshGridView also lays items out in
 * pages of 8 across a wide grid.
 */
package com.lorsalin.framelibs.CustomControl.CustomHorizontalGridView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.InterfaceClass.GridViewOnTouch;
import com.lorsalin.framelibs.R;

public class CustomGridView extends GridView {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;
    /**
     * Pixels added to the target offset on each 50 ms tick of mScrollRunnable.
     */
    private static final int speed = 10;
    public BaseApplication baseApplication;
    private Vibrator mVibrator;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private WindowManager.LayoutParams mWindowDelete;
    private Bitmap mDragBitmap;
    /**
     * Computed once at construction and subtracted from raw screen Y, so window coordinates line
     * up with the finger.
     */
    private int mStatusHeight;

    /**
     * Set on every ACTION_DOWN to a quarter and three quarters of the grid height; for a height of
     * 800 they are 200 and 600, and moveY outside that band makes mScrollRunnable keep scrolling.
     */
    private int mDownScrollBorder;
    private int mUpScrollBorder;

    private ImageView mDragImageView;
    /**
     * item长按拖动的监听事件
     */
    private OnChangeListener onChangeListener;
    /**
     * 设置自定义触摸监听事件
     */
    private GridViewOnTouch gridViewOnTouch;
    /**
     * 长按响应时间限制 默认:1000ms
     */
    private long dragResponseMS = 1000;

    /**
     * 是否能够拖动
     */
    private boolean isDrag = false;

    /**
     * View-local coordinates of the ACTION_DOWN, used both for the moveSize threshold and to place
     * the first drag image.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Last view-local move position; onSwapItem and mScrollRunnable read these fields rather than
     * event arguments.
     */
    private int moveX;
    private int moveY;
    /**
     * Adapter position of the dragged item, or -1 when no drag is active; it follows the finger as
     * onSwapItem reports moves.
     */
    private int mDragPosition = -1;
    private View mStartDragItemView = null;

    /**
     * The first pair is the finger's offset inside the touched item; the second is raw minus local
     * coordinates, which is the grid's offset on the screen.
     */
    private int mPoint2ItemTop;
    private int mPoint2ItemLeft;
    private int mOffset2Top;
    private int mOffset2Left;

    /**
     * Runs only if ACTION_DOWN's scheduling survives dragResponseMS without being cancelled by
     * movement or an up event. isDrag is set before the adapter refresh so redrawn items can see
     * the drag state. createView must run while mStartDragItemView is set, because the bar takes
     * its height.
     */
    private Runnable mLongClickRunnable = new Runnable() {

        @Override
        public void run() {
            // 设置拖拽状态 刷新gridview
            isDrag = true;
            // 震动
            mVibrator.vibrate(50);
            // 为了刷新gridview
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            createView();
            createDragImage(mDragBitmap, mDownX, mDownY);
        }
    };

    /**
     * Mirrors the column count passed to setNumColumns, so getNumColumn can return it.
     */
    private int columnCount = 4;
    /**
     * Pixels the finger may wander on either axis before the pending long press is cancelled.
     */
    private int moveSize = 12;
    private boolean swapOver = false;
    /**
     * Bound to the constructing thread's looper; it schedules both the long-press and scroll
     * runnables.
     */
    private Handler mHandler = new Handler();
    private TextView textView = null;
    /**
     * With the default VERTICAL, refreshGridView does nothing.
     */
    private int orientation = VERTICAL;
    public CustomGridView(Context context) {
        super(context);
        Init(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /***
     * 获取状态栏高度
     */
    private static int getStatusHeight(Context context) {
        // The top of the visible display frame is the status bar height once the window is laid
        // out. If it is 0, the internal status_bar_height dimension is read by reflection instead.
        // Any failure there leaves 0.
        int statusHeight = 0;
        Rect localRect = new Rect();
        ((Activity) context).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(localRect);
        statusHeight = localRect.top;
        if (0 == statusHeight) {
            Class<?> localClass;

            try {
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int i = Integer.parseInt(localClass
                        .getField("status_bar_height").get(localObject)
                        .toString());
                statusHeight = context.getResources().getDimensionPixelSize(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    /**
     * The context must be an Activity whose Application is a BaseApplication, or the casts here
     * throw.
     */
    private void Init(Context context) {
        setCacheColorHint(getResources().getColor(R.color.bg_transparency));
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        setSelector(getResources().getDrawable(
                R.drawable.seletorfuntionbg));
        baseApplication = ((BaseApplication) ((Activity) context)
                .getApplication());
        setNumColumns(columnCount);
        mVibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mStatusHeight = getStatusHeight(context); // 获取状态栏高度

    }

    public int getNumColumn() {
        return columnCount;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columnCount = numColumns;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setDragResponseMS(long dragResponseMS) {
        // Read at each ACTION_DOWN, so a new value applies from the next touch.
        this.dragResponseMS = dragResponseMS;
    }

    public void setGridViewOnTouch(GridViewOnTouch gridViewOnTouch) {
        this.gridViewOnTouch = gridViewOnTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // Single-finger gestures, and any gesture once a drag has started, go through the drag
        // logic. A second finger outside a drag ends any drag setup and passes the event on.
        if (IsDrag() || ev.getPointerCount() < 2) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = (int) ev.getX();
                    mDownY = (int) ev.getY();
                    mDragPosition = pointToPosition(mDownX, mDownY); // 触摸的position
                    // Touching empty space schedules no long press and leaves the event to the
                    // default handling.
                    if (mDragPosition == AdapterView.INVALID_POSITION) {
                        return super.onTouchEvent(ev);
                    }
                    // Positions count from the adapter start while children count from the first
                    // visible one, hence the subtraction.
                    mStartDragItemView = getChildAt(mDragPosition
                            - getFirstVisiblePosition());
                    mHandler.postDelayed(mLongClickRunnable, dragResponseMS);
                    mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
                    mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
                    mOffset2Top = (int) (ev.getRawY() - mDownY);
                    mOffset2Left = (int) (ev.getRawX() - mDownX);
                    mDownScrollBorder = getHeight() / 4;

                    mUpScrollBorder = getHeight() * 3 / 4;
                    // 开启mDragItemView绘图缓存
                    mStartDragItemView.setDrawingCacheEnabled(true);
                    // 获取mDragItemView在缓存中的Bitmap对象
                    mDragBitmap = Bitmap
                            .createBitmap(mStartDragItemView.getDrawingCache());
                    // 这一步很关键，释放绘图缓存，避免出现重复的镜像
                    mStartDragItemView.destroyDrawingCache();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only after the long press has fired and the image exists does movement drag.
                    // Subtracting the in-item offset and status height keeps the image's corner
                    // where it was relative to the finger.
                    if (isDrag && mDragImageView != null) {
                        // 请求父控件不要拦截触摸事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (gridViewOnTouch != null)
                            gridViewOnTouch.onMove(ev);
                        moveX = (int) ev.getX();
                        moveY = (int) ev.getY();
                        onDragItem(
                                (int) ev.getRawX()
                                        - mPoint2ItemLeft,
                                (int) ev.getRawY() - mPoint2ItemTop
                                        - mStatusHeight);
                        fingerMove(ev.getRawY());
                    } else if ((Math.abs(ev.getX() - mDownX) > moveSize)
                            || (Math.abs(ev.getY() - mDownY) > moveSize)) {
                        // move过程中，发现移动的位置超出了moveSize，则不触发点击事件（长按）
                        mHandler.removeCallbacks(mLongClickRunnable);
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Up and cancel both give interception back to the parent and end the drag.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (gridViewOnTouch != null)
                        gridViewOnTouch.onUp(ev);
                    touchUpFun(ev);
                    break;
            }
            // The default handling still runs in every branch, so ordinary clicks and scrolling
            // keep working.
            ret = super.onTouchEvent(ev);
        } else {
            touchUpFun(ev);
            ret = super.onTouchEvent(ev);
        }

        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // While a drag image is shown, ACTION_UP is consumed here and ends the drag; every other
        // event uses the default interception.
        if (!isDrag || mDragImageView == null) {
            ret = super.onInterceptTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (IsDrag()) {
                        touchUpFun(ev);
                    }
                    ret = true;
                    break;
                default:
                    ret = super.onInterceptTouchEvent(ev);
                    break;
            }
        }
        return ret;
    }

    /**
     * Always cancels a pending long press; drag cleanup only runs if a drag image exists, and a
     * cancelled gesture removes nothing.
     */
    public void touchUpFun(MotionEvent ev) {
        // Always cancels a pending long press; the drag cleanup only runs if a drag image exists,
        // and a cancelled gesture removes nothing.
        mHandler.removeCallbacks(mLongClickRunnable);
        if (IsDrag() && mDragImageView != null) {
            if (onChangeListener != null)
                onChangeListener.onUp();
            fingerUpEvent();
            if (ev.getAction() != MotionEvent.ACTION_CANCEL)
                fingerUp(ev.getRawY());
            isDrag = false;
            mDragPosition = -1;
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();

        }
    }

    public void fingerMove(float rawY) {
        // A finger whose raw Y is within one item height of the screen top is over the bar, which
        // then shows light_white; anywhere else it shows light_black.
        if (rawY < mStartDragItemView.getHeight() && IsDrag()) {
            setTextViewBackgroundColor(getResources().getColor(R.color.light_white));
        } else {
            setTextViewBackgroundColor(getResources().getColor(R.color.light_black));
        }
    }

    public void fingerUp(float rawY) {
        // The same hit test as fingerMove. A drop on the bar calls onRemove and then recomputes
        // the columns from the adapter's current count.
        if (rawY < mStartDragItemView.getHeight() && IsDrag()) {
            if (onChangeListener != null)
                onChangeListener.onRemove();
            refreshGridView();
        }
    }

    public void fingerUpEvent() {
        // The scroll chain is stopped before the windows are removed.
        mHandler.removeCallbacks(mScrollRunnable);
        onStopDrag();
    }

    public void setTextViewBackgroundColor(int color) {
        // Does nothing when the bar is not shown.
        if (textView != null) {
            textView.setBackgroundColor(color);
            mWindowManager.updateViewLayout(textView, mWindowDelete);
        }
    }

    private void createDragImage(Bitmap bitmap, int downX, int downY) {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // This gives the item's on-screen left edge. For example, with the grid at screen x 40 and
        // an item whose left is 100, a touch at local x 130 gives mPoint2ItemLeft 30 and
        // mOffset2Left 40, so x is 130 - 30 + 40 = 170.
        mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top
                - mStatusHeight;
        mWindowLayoutParams.alpha = 0.65f; // 透明度
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
    }

    private void createView() {
        mWindowDelete = new WindowManager.LayoutParams();
        mWindowDelete.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowDelete.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The bar is full width and exactly as tall as the dragged item at the top of the window,
        // the same band that fingerMove and fingerUp test.
        mWindowDelete.height = mStartDragItemView.getHeight();
        mWindowDelete.alpha = 0.75f;
        textView = new TextView(getContext());
        textView.setText("\u9352\ufffd    \u95c4\ufffd");
        textView.setTextSize(34f);
        textView.setTextColor(Color.WHITE);
        LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);

        textView.setBackgroundColor(getResources().getColor(
                R.color.light_black));
        mWindowManager.addView(textView, mWindowDelete);
    }

    /**
     * Each window is nulled after removal, so a second call removes nothing.
     */
    private void removeDragImage() {
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
        if (textView != null) {
            mWindowManager.removeView(textView);
            textView = null;
        }
    }

    /**
     * 拖动item，在里面实现了item镜像的位置更新，item的相互交换以及GridView的自行滚动
     */
    private void onDragItem(int moveX, int moveY) {
        // The parameters are already window coordinates; the fields of the same name hold the
        // view-local position.
        mWindowLayoutParams.x = moveX;
        mWindowLayoutParams.y = moveY;
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 更新镜像的位置
        // swapOver keeps onSwapItem from being re-entered while it runs.
        if (!swapOver) {
            swapOver = true;
            onSwapItem();
        }
        // One scroll chain at a time: each move replaces the one already running.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    /**
     * 交换item
     */
    private void onSwapItem() {
        int tempPosition = pointToPosition(moveX, moveY);
        // A move is reported only when the finger is over a different real item. Dragging item 2
        // over item 5 calls onMove(2, 5) and sets mDragPosition to 5, so the next report starts
        // from 5.
        if (tempPosition != mDragPosition && tempPosition != INVALID_POSITION) {
            BaseGlobal.playLog("temp:" + tempPosition + "   mDrag:" + mDragPosition + "  first" + getFirstVisiblePosition());
            if (onChangeListener != null)
                onChangeListener.onMove(mDragPosition, tempPosition);
            mDragPosition = tempPosition;
        }
        swapOver = false;
    }

    /**
     * 停止拖动，移除拖动镜像
     */
    private void onStopDrag() {
        removeDragImage();
    }

    /**
     * 用于拖拽的时候顺序发生变化的所使用的动态GridView自动滚动的runnable
     */
    private Runnable mScrollRunnable = new Runnable() {

        @Override
        public void run() {
            int offset = 0;
            // Below three quarters of the height the offset is -10; above a quarter it is +10; in
            // between the chain stops. The scroller scrolls by top minus (top + offset), so -10
            // scrolls 10 pixels toward later items and +10 toward earlier ones, repeating every 50
            // ms.
            if (moveY > mUpScrollBorder) {

                offset = -speed;
                mHandler.postDelayed(mScrollRunnable, 50);
            } else if (moveY < mDownScrollBorder) {
                offset = speed;
                mHandler.postDelayed(mScrollRunnable, 50);
            } else {
                mHandler.removeCallbacks(mScrollRunnable);
            }
            // Once the dragged position has left the screen there is no child to scroll by.
            View view = getChildAt(mDragPosition - getFirstVisiblePosition());
            if (view == null)
                return;
            if (mPositionScroller == null) {
                mPositionScroller = new PositionScroller();
            }
            mPositionScroller.startWithOffset(mDragPosition,
                    view.getTop() + offset);
        }
    };
    /**
     * Created lazily on the first scroll tick and reused afterwards.
     */
    private PositionScroller mPositionScroller;

    public int getCurrentPosition() {
        return mDragPosition;
    }

    /**
     * Lets callers overwrite the position onSwapItem compares against.
     */
    public void setmDragPosition(int position) {
        this.mDragPosition = position;
    }

    public boolean IsDrag() {
        return isDrag;
    }

    /**
     * onMove fires for each position change during a drag, onUp when a drag with a shown image
     * ends, and onRemove after onUp when the drop lands on the top bar.
     */
    public interface OnChangeListener {
        /**
         * 当item交换位置的时候回调的方法，我们只需要在该方法中实现数据的交换即可
         *
         * @param oldPosition
         * @param newPosition
         */
        public void onMove(int oldPosition, int newPosition);

        public void onUp();

        public void onRemove();
    }

    /**
     * Scrolls so that mTargetPos ends with its top at mOffsetFromTop. An on-screen target needs a
     * single smoothScrollBy. Otherwise the runnable is posted and scrolls by up to one grid
     * height.
     */
    class PositionScroller implements Runnable {
        private static final int SCROLL_DURATION = 20;// 20
        /**
         * The only mode run handles.
         */
        private static final int MOVE_OFFSET = 5;// 5

        private int mMode;

        private int mTargetPos;

        private int mLastSeenPos;

        private int mScrollDuration;

        private int mOffsetFromTop;

        void startWithOffset(int position, int offset) {
            startWithOffset(position, offset, SCROLL_DURATION);
        }

        void startWithOffset(int position, int offset, int duration) {
            // Cancelling first keeps at most one pending run.
            stop();

            mTargetPos = position;

            mOffsetFromTop = offset;
            mLastSeenPos = -1;
            mMode = MOVE_OFFSET;

            int firstPos = getFirstVisiblePosition();
            int childCount = getChildCount();
            int lastPos = firstPos + childCount - 1;

            int viewTravelCount = 0;
            if (position < firstPos) {
                viewTravelCount = firstPos - position;
            } else if (position > lastPos) {
                viewTravelCount = position - lastPos;
            } else {
                // already on screen
                int targetTop = getChildAt(position - firstPos).getTop();
                smoothScrollBy(targetTop - offset, duration);
                return;
            }

            float screenTravelCount = (float) viewTravelCount / childCount;
            // Fewer off-screen positions than children shorten the duration, and more also shorten
            // it. With 8 children, 4 off-screen positions give 20 × 0.5 = 10 ms and 16 give 20 / 2
            // = 10 ms.
            mScrollDuration = screenTravelCount < 1 ? (int) (duration * screenTravelCount)
                    : (int) (duration / screenTravelCount);
            mLastSeenPos = -1;
            post(this);
        }

        void stop() {
            removeCallbacks(this);
        }

        @Override
        public void run() {
            // Acts only while mLastSeenPos is -1. Its first pass stores the first visible position
            // there, so later posts of this runnable return without scrolling until
            // startWithOffset resets it.
            if (mLastSeenPos == -1) {
                final int firstPos = getFirstVisiblePosition();
                switch (mMode) {
                    case MOVE_OFFSET: {
                        if (mLastSeenPos == firstPos) {

                            post(this);
                            return;
                        }
                        mLastSeenPos = firstPos;
                        int childCount = getChildCount();
                        int position = mTargetPos;
                        int lastPos = firstPos + childCount - 1;

                        int viewTravelCount = 0;
                        if (position < firstPos) {
                            viewTravelCount = firstPos - position + 1;
                        } else if (position > lastPos) {
                            viewTravelCount = position - lastPos;
                        }
                        float screenTravelCount = (float) viewTravelCount
                                / childCount;
                        // Caps each step at one full grid height.
                        float modifier = Math.min(Math.abs(screenTravelCount), 1.f);
                        if (position < firstPos) {
                            smoothScrollBy(
                                    (int) (-getHeight() * modifier),
                                    mScrollDuration);
                            post(this);

                        } else if (position > lastPos) { // 加载下一屏
                            smoothScrollBy((int) (getHeight() * modifier),
                                    mScrollDuration);
                            post(this);
                        } else {
                            int targetTop = getChildAt(position - firstPos).getTop();
                            int distance = targetTop - mOffsetFromTop;
                            // Duration scales with the share of the height travelled; 400 pixels
                            // on an 800-pixel grid with 20 ms gives 10 ms.
                            int duration = (int) (mScrollDuration * (distance / (float) getHeight()));
                            smoothScrollBy(distance, duration);

                        }
                        break;
                    }
                }
            }
        }
    }

    // 重写方法，设置适配器后刷新布局
    @Override
    public void setAdapter(ListAdapter adapter) {
        // In non-vertical mode the adapter must be non-null, because refreshGridView reads its
        // count.
        super.setAdapter(adapter);
        refreshGridView();
    }

    /**
     * Only for non-vertical mode: items are paged 8 at a time in 4 columns, and the width grows to
     * one scroll view width per page; e.g. 10 items gives 2 pages and 4 + 2 = 6 columns.
     */
    public void refreshGridView() {
        int page;
        int columnsNum;
        if (orientation != VERTICAL) {
            if (getAdapter().getCount() % 8 > 0)
                page = getAdapter().getCount() / 8 + 1;// next
                // screen
            else
                page = getAdapter().getCount() / 8;
            if (getAdapter().getCount() % 8 == 0)
            columnsNum = page * 4;
            else
            {
                columnsNum = (page - 1) * 4;
                if (getAdapter().getCount() % 8 < 4)
                    columnsNum += getAdapter().getCount() % 8;
                else
                    columnsNum += 4;
            }
            setNumColumns(columnsNum);
            // A page is as wide as the scroll view around the grid's row; it has no width before
            // its first layout and calls this again once it has one.
            setLayoutParams(new LinearLayout.LayoutParams(((View) getParent().getParent()).getWidth() * page,
                    LayoutParams.MATCH_PARENT));
            invalidate();
        }
    }

    public void setOrientation(int orientation) {
        // Does not relayout; the mode applies at the next refreshGridView call, from setAdapter or
        // a drop on the bar.
        this.orientation = orientation;
    }
}
