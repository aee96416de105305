/*
 * A button whose background swaps between a "pressed" and a "released" drawable as a touch goes
 * down, leaves the view, is cancelled or is lifted. Callers supply both drawables through
 * setBackColor or setBackgDrawable, and each setter applies the released one at once. Until a
 * setter runs, both drawables are null and the null-ignoring setBackgroundDrawable override keeps
 * the transparent background set in Init.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lorsalin.framelibs.R;

/**
 * 自定义BTN控制
 */

public class CustomButton extends Button {

	private Drawable drawableDown = null;

	private Drawable drawableUp = null;

	private Context context;

	public CustomButton(Context context) {
		this(context, null);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}

	private void Init() {
		setBackgroundResource(R.color.bg_transparency);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With no drawables set yet this passes null, which the override at the bottom
			// ignores, so the background does not change.
			setBackgroundDrawable(drawableDown);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that leaves the view's bounds restores the released look, even though the
			// finger is still down.
			if ((event.getX() < 0) || (event.getY() < 0)
					|| (event.getX() > getWidth())
					|| (event.getY() > getHeight())) {
				setBackgroundDrawable(drawableUp);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(drawableUp);
			break;
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(drawableUp);
			// A release outside the bounds returns false before super runs, so Button never sees
			// this up event and no click fires.
			if ((event.getX() < 0) || (event.getY() < 0)
					|| (event.getX() > getWidth())
					|| (event.getY() > getHeight())) {
				return false;
			}
			break;

		}

		return super.onTouchEvent(event);
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param ColorDown
	 *            按下颜色
	 * @param ColorUp
	 *            离开颜色
	 */
	public void setBackColor(int ColorDown, int ColorUp) {

		drawableDown = new ColorDrawable(ColorDown);
		drawableUp = new ColorDrawable(ColorUp);
		setBackgroundDrawable(drawableUp);
	}

	/**
	 * 设置背景图片
	 * 
	 * @param DrawableDown
	 *            按下图片
	 * @param DrawableUp
	 *            离开图片
	 */
	public void setBackgDrawable(Drawable DrawableDown, Drawable DrawableUp) {

		drawableDown = DrawableDown;
		drawableUp = DrawableUp;
		setBackgroundDrawable(drawableUp);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Null is dropped rather than clearing the background, which lets the touch handler pass
		// unset drawables without checks.
		if (d != null)
			super.setBackgroundDrawable(d);
	}
}
