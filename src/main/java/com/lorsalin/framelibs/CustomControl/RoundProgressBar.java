/*
 * Draws a circular progress indicator from attributes read once in the constructor. onDraw paints
 * the background ring, then the percentage text, then the progress arc or sector. All three parts
 * share one Paint, whose style, width and colour are reset before each. setProgress clamps the
 * value and asks for a redraw.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorsalin.framelibs.R;

/**
 * 圆形进度条: a ring with the progress drawn over it as an arc (style STROKE) or a filled sector
 * (style FILL), and the percentage in the middle when textIsDisplayable and STROKE.
 */
public class RoundProgressBar extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private int style;

    /**
     * Defaults where an attribute is missing: light grey ring, white text, 15 sp text, 5 dp ring
     * width, max 100, text shown, STROKE style.
     */
    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0x33, 0x99, 0xFF));
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * getResources().getDisplayMetrics().scaledDensity);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * getResources().getDisplayMetrics().density);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller side is used for both coordinates of the centre, so in a non-square view the
        // circle sits at the top-left.
        float centre = Math.min(getWidth(), getHeight()) / 2f;
        // Inset by half the stroke so the ring's outer edge touches the view: a 100 px side with
        // roundWidth 10 gives centre 50 and radius 45.
        float radius = centre - roundWidth / 2;
        // 外圆
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centre, centre, radius, paint);
        // 百分比
        int percent = (int) (((float) progress / (float) max) * 100);
        // The percentage truncates: progress 37 of max 200 gives 0.185, shown as 18%.
        if (textIsDisplayable && style == STROKE) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = percent + "%";
            float textWidth = paint.measureText(text);
            // The text is centred horizontally by its measured width; adding half the text size to
            // the baseline places it roughly at the vertical middle.
            canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
        }
        // 进度
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        // Sweeps start at -90, the top, and run clockwise; the angle uses integer arithmetic, so
        // 37 of 200 gives 360 * 37 / 200 = 66 degrees.
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (progress != 0)
                canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            // Unlike the sector, the stroked arc is drawn even at zero progress, with a sweep of
            // 0.
            canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
        }
    }

    /**
     * May be called from a worker thread: the view is redrawn with postInvalidate. Values are
     * kept within 0..max.
     */
    public synchronized void setProgress(int progress) {
        // Example: with max 100, -5 is stored as 0 and 130 as 100.
        if (progress < 0)
            progress = 0;
        if (progress > max)
            progress = max;
        this.progress = progress;
        // postInvalidate schedules the redraw on the UI thread, which is why this can be called
        // from another thread.
        postInvalidate();
    }
}
