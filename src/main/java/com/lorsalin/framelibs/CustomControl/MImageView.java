/*
 * Draws one drawable inside mDrawableRect, which the user drags with one finger and pinch-zooms
 * with two. On the first draw, setBounds fits the image to the view and stores that fitted
 * rectangle in mRect as the base size. A double tap, or letting go while the image is smaller than
 * mRect, starts MyAsyncTask. That task grows or shrinks mDrawableRect in steps on a background
 * thread and redraws through the handler. After a drag and after the animation, up() pulls the
 * edges back inside the view or centres an image smaller than the view.
 */
package com.lorsalin.framelibs.CustomControl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

public class MImageView extends View
{
	private OnMeasureListener onMeasureListener;

	private Context mContext;
	private Drawable mDrawable;
	private Paint mPaint;
	/**
	 * mDrawableRect is the live drawing bounds; mRect is the fitted size from the first draw, and
	 * the animation and the zoom-out test measure against it.
	 */
	private Rect mDrawableRect = new Rect();
	private Rect mRect = new Rect();
	private GestureDetector tapDetector;
	private float mRatio_WH = 0;
	private float mOldX = 0, mOldY = 0;
	/**
	 * mRect is computed once, so a drawable set later reuses the same fitted rectangle.
	 */
	private boolean isFirst = true;
	private int mStatus = 0;
	private int SINGLE_DOWN = 1;
	private int offsetWidth = 0, offsetHeight = 0;
	private float scale_temp = 1;
	// 记录下原始状态的两指距离
	private float beforeLength;
	private float afterLength;
	private enum MODE
	{
		NONE, DRAG, ZOOM
	}
	private MODE mode = MODE.NONE;
	/**
	 * Cleared after the first report, so the measure listener fires at most once.
	 */
	private boolean status = true;

	public interface OnMeasureListener
	{
		public void onMeasureSize(int width, int height);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener)
	{
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0 && status && onMeasureListener != null)
		{
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
			status = false;
		}
	}

	public MImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	public MImageView(Context context)
	{
		super(context);
		Init(context);
	}

	private void Init(Context context)
	{
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(35f);
		tapDetector = new GestureDetector(getContext(), new SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				doScaleAnim();
				return true;
			}
		});
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		try
		{
			// A missing drawable or a zero intrinsic size leaves nothing to draw and no usable
			// width/height ratio for setBounds.
			if (mDrawable == null || mDrawable.getIntrinsicHeight() == 0 || mDrawable.getIntrinsicWidth() == 0)
				return;
			setBounds();
			mDrawable.draw(canvas);
		} catch (Exception e)
		{
		}
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When the gesture detector consumes the event, as on a double tap, normal drag and zoom
		// handling is skipped.
		if (tapDetector.onTouchEvent(event))
			return false;
		switch (event.getAction() & event.getActionMasked())
		{

			case MotionEvent.ACTION_DOWN:
				mStatus = SINGLE_DOWN;
				mOldX = event.getX();
				mOldY = event.getY();
				mode = MODE.DRAG;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE.DRAG)
				{
					// While the image is no wider than the view, the parent may take the move, for
					// example for its own scrolling; otherwise this view keeps the gesture.
					if (getWidth() >= mDrawableRect.width())
					{
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					else
					{
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					moveDrag(event);
				}
				if (mode == MODE.ZOOM)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
					moveZoom(event);
				}
				Log.i("wade", mDrawableRect.toString() + "width:" + getWidth() + "height:" + getHeight());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = MODE.ZOOM;
				// The starting finger distance, which moveZoom compares with each later distance.
				beforeLength = getDistance(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mOldX = event.getX();
				mOldX = event.getY();
				mode = MODE.NONE;
				break;
			case MotionEvent.ACTION_UP:
				// Released smaller than mRect in both dimensions: animate back up; otherwise snap
				// the edges.
				if (mDrawableRect.height() < mRect.height() && mDrawableRect.width() < mRect.width())
				{
					doScaleAnim();
				}
				else
				{
					up();
					invalidate();
				}
				getParent().requestDisallowInterceptTouchEvent(false);
				mStatus = 0;
				mode = MODE.NONE;
				break;
			default:
				break;
		}
		return true;
	}
	/**
	 * Needs at least two pointers, which holds only after ACTION_POINTER_DOWN has set ZOOM.
	 */
	float getDistance(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	/**
	 * Example: view width 1080 and rect from 100 to 1500 (width 1400, left >= 0) gives offsetWidth
	 * -100, so the left edge lands on 0. A rect 800 wide is instead centred at left 140, with no
	 * offset.
	 */
	private void up()
	{
		int left = mDrawableRect.left, right = mDrawableRect.right, top = mDrawableRect.top, bottom = mDrawableRect.bottom;
		offsetWidth = 0;
		offsetHeight = 0;
		if (mDrawableRect.width() > getWidth() && mDrawableRect.left >= 0)
			offsetWidth = -mDrawableRect.left;
		if (mDrawableRect.height() > getHeight() && mDrawableRect.top >= 0)
			offsetHeight = -mDrawableRect.top;
		if (mDrawableRect.width() > getWidth() && mDrawableRect.right <= getWidth())
			offsetWidth = getWidth() - mDrawableRect.right;
		if (mDrawableRect.height() > getHeight() && mDrawableRect.bottom <= getHeight())
			offsetHeight = getHeight() - mDrawableRect.bottom;
		if (mDrawableRect.width() < getWidth())
		{
			left = (getWidth() - mDrawableRect.width()) / 2;
			offsetWidth = 0;
			mDrawableRect.set(left, top, left + mDrawableRect.width(), bottom);
		}
		if (mDrawableRect.height() < getHeight())
		{
			top = (getHeight() - mDrawableRect.height()) / 2;
			offsetHeight = 0;
			mDrawableRect.set(left, top, left + mDrawableRect.width(), top + mDrawableRect.height());
		}
		mDrawableRect.offset(offsetWidth, offsetHeight);
	}
	/**
	 * Moves by the pointer delta since the last event, and locks any axis on which the image is
	 * smaller than the view.
	 */
	private void moveDrag(MotionEvent event)
	{
		if (mStatus == SINGLE_DOWN)
		{
			offsetWidth = (int) (event.getX() - mOldX);
			offsetHeight = (int) (event.getY() - mOldY);
			mOldX = event.getX();
			mOldY = event.getY();
			if (mDrawableRect.width() < getWidth())
				offsetWidth = 0;
			if (mDrawableRect.height() < getHeight())
				offsetHeight = 0;
			mDrawableRect.offset(offsetWidth, offsetHeight);
			invalidate();
		}
	}

	// 根据两指距离缩放图片区域
	private void moveZoom(MotionEvent event)
	{
		// 得到新的两指距离
		afterLength = getDistance(event);
		// 得到两指距离的变化
		float gapLength = afterLength - beforeLength;
		// Distance changes of 5px or less are ignored; scale_temp then stays 1, and disX and disY
		// become 0.
		if (Math.abs(gapLength) > 5f)
		{
			// 得到缩放比率
			scale_temp = afterLength / beforeLength;
		}
		Log.i("wade", "gapLenght" + gapLength);
		// 根据手指的放大缩小宽高
		int disX = (int) (mDrawableRect.width() * Math.abs(1 - scale_temp)) / 4;
		int disY = (int) (mDrawableRect.height() * Math.abs(1 - scale_temp)) / 4;
		if (beforeLength < afterLength)
		{
			// 如果图片宽度已经大于三倍屏幕宽度就不再放大
			if (scale_temp > 1 && mDrawableRect.width() < (mContext.getResources().getDisplayMetrics().widthPixels * 3))
			{
				mDrawableRect.set(mDrawableRect.left - disX, mDrawableRect.top - disY, mDrawableRect.right + disX, mDrawableRect.bottom + disY);
				invalidate();
			}
		} else
		{
			// 如果图片宽度已经小于二分之一屏幕宽度就不再缩小
			if (scale_temp < 1 && mDrawableRect.width() > (mContext.getResources().getDisplayMetrics().widthPixels / 2))
			{
				mDrawableRect.set(mDrawableRect.left + disX, mDrawableRect.top + disY, mDrawableRect.right - disX, mDrawableRect.bottom - disY);
				invalidate();
			}
		}
		// The new distance becomes the baseline, so each move scales only by the change since the
		// previous move.
		beforeLength = afterLength;
		scale_temp = 1;

	}

	/**
	 * Example: view 1080x1920 and drawable 400x300 at density 3 give 1200px, capped to 1080; the
	 * height is 1080/1.333 = 810, and the rect is centred at left 0, top 555.
	 */
	public void setBounds()
	{
		if (isFirst)
		{
			mRatio_WH = (float) mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();
			int px_w = Math.min(getWidth(), dip2px(mContext, mDrawable.getIntrinsicWidth()));

			int px_h = (int) (px_w / mRatio_WH);

			int left = (getWidth() - px_w) / 2;
			int top = (getHeight() - px_h) / 2;
			int right = left + px_w;
			int bottom = top + px_h;
			mRect.set(left, top, right, bottom);
			mDrawableRect.set(left, top, right, bottom);
			isFirst = false;
		}
		mDrawable.setBounds(mDrawableRect);
	}

	public Drawable getMDrawable()
	{
		return mDrawable;
	}

	public void setMDrawable(Drawable mDrawable)
	{
		this.mDrawable = mDrawable;
		postInvalidate();
	}

	public void setImageBitmap(Bitmap mBitmap)
	{
		if (mBitmap != null)
			setMDrawable(new BitmapDrawable(getResources(), mBitmap));
	}

	/**
	 * A given rect becomes the start position, and doScaleAnim then animates from it, choosing its
	 * case by comparing it with mRect.
	 */
	public void setMDrawable(Drawable mDrawable, Rect rect)
	{
		this.mDrawable = mDrawable;
		postInvalidate();
		if (rect != null)
		{
			mDrawableRect.set(rect);
			postInvalidate();
			doScaleAnim();
		}
	}

	public void setImageBitmap(Bitmap mBitmap, Rect rect)
	{
		if (mBitmap != null)
			setMDrawable(new BitmapDrawable(getResources(), mBitmap), rect);
	}

	/**
	 * Rounds to the nearest pixel; for example, 10 at density 2.75 gives (int) 28.0 = 28.
	 */
	public int dip2px(Context context, int value)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (value * scale + 0.5f);
	}

	public void doScaleAnim()
	{
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
	}

	/**
	 * This handler belongs to the thread that constructs the view, so messages from the background
	 * animation run invalidate() there.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
					invalidate();
					break;

				default:
					break;
			}
		}

	};

	/**
	 * Animates mDrawableRect in steps of 8px on each side horizontally, with the vertical step
	 * scaled to keep the aspect ratio.
	 */
	class MyAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		private int current_Width, current_Height, status, width;
		private float scale_WH, step_V, step_H;
		private int left, right, top, bottom;
		private float STEP = 8;
		private boolean change = true;

		@Override
		protected Void doInBackground(Void... params)
		{
			change = true;
			current_Width = mDrawableRect.width();
			current_Height = mDrawableRect.height();
			// step_V = height/width * 8, so a rect 1000x500 moves 8px horizontally and 4px
			// vertically per step.
			scale_WH = (float) current_Height / current_Width;
			step_H = STEP;
			step_V = scale_WH * STEP;
			left = mDrawableRect.left;
			top = mDrawableRect.top;
			right = mDrawableRect.right;
			bottom = mDrawableRect.bottom;
			// A rectangle larger in one dimension and not in the other also goes back to mRect,
			// as status 3 ends there.
			if ((mDrawableRect.height() == mRect.height()) && (mDrawableRect.width() == mRect.width()))
			{
				// Case 1, at base size: grow to twice mRect's width. With a width of 1080, each
				// pass adds 16, so after 68 passes the width is 2168 and it stays there.
				status = 1;
				width = mRect.width() * 2;
			}
			else if ((mDrawableRect.height() > mRect.height()) && (mDrawableRect.width() > mRect.width()))
			{
				// Case 2, larger than mRect in both dimensions: shrink, then snap exactly onto
				// mRect.
				status = 2;
				width = mRect.width();
			}
			else
			{
				// Case 3, any other size: grow until the width reaches mRect's, then snap onto
				// mRect.
				status = 3;
				width = mRect.width();
			}
			while (change)
			{
				switch (status)
				{
					case 1:

						left -= step_H;
						top -= step_V;
						right += step_H;
						bottom += step_V;

						current_Width += step_H * 2;
						if (current_Width >= width)
							change = false;
						break;
					case 2:
						left += step_H;
						top += step_V;
						right -= step_H;
						bottom -= step_V;

						current_Width -= step_H * 2;
						if (current_Width <= width)
						{
							left = mRect.left;
							top = mRect.top;
							right = mRect.right;
							bottom = mRect.bottom;
							change = false;
						}
						break;
					case 3:
						left -= step_H;
						top -= step_V;
						right += step_H;
						bottom += step_V;

						current_Width += step_H * 2;
						if (current_Width >= width)
						{
							left = mRect.left;
							top = mRect.top;
							right = mRect.right;
							bottom = mRect.bottom;
							change = false;
						}
						break;
					default:
						break;
				}
				mDrawableRect.set(left, top, right, bottom);
				// Each step posts a redraw and sleeps 3 ms, which sets the animation speed.
				Message.obtain(handler, 1).sendToTarget();
				try
				{
					Thread.sleep(3);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			up();
			invalidate();
		}
	}
}
