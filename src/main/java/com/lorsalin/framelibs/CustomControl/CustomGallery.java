/*
 * A Gallery tuned for being nested: it takes horizontal drags from its children and keeps its
 * parent from stealing them. Flings are disabled. A completed drag longer than a quarter of the
 * screen width becomes a single DPAD left or right key press, so the gallery moves one item per
 * swipe. startX is recorded on the down event in onInterceptTouchEvent and read again on move and
 * up.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;

public class CustomGallery extends Gallery
{
	private float startX;

	private Context context;

	public CustomGallery(Context context)
	{
		super(context);
		Init(context);
	}

	public CustomGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// 记录起始的横坐标
			startX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A single-finger horizontal move of more than 10 px from the start is claimed by the
			// gallery, so child views stop receiving it.
			if (ev.getPointerCount() == 1
					&& Math.abs(ev.getX() - startX) > 10f)
			{
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int keyCode = 0;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			// 通知父控件不要拦截该事件,这样gallery控件才会收到所有的触摸事件
			// 这样就可以屏蔽父控件的拦截作用
			this.getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP:
			// 通知父控件可以拦截事件
			this.getParent().requestDisallowInterceptTouchEvent(false);
			// The context must be an ApplicationActivity. On a 1080 px wide screen the threshold
			// is 270 px: a 300 px drag to the right sends DPAD_LEFT, while a 200 px drag sends
			// nothing.
			if (Math.abs(event.getX() - startX) > ((ApplicationActivity) context)
					.getScreenWidth() / 4)
			{
				if (event.getX() - startX > 0)
				{
					// A rightward swipe moves to the previous item.
					keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
				} else
				{
					keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
				}
			}
			break;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			// The null event is passed on as given; the key handler only needs the key code.
			onKeyDown(keyCode, null);
		}
		return super.onTouchEvent(event);
	}

	private void Init(Context context)
	{
		this.context = context;
	}

	/**
	 * Returning true without calling super drops the fling scroll, leaving the key presses above
	 * as the only swipe navigation.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		// 取消快速滑动的事件
		return true;
	}

}
