/*
 * Replaces ImageView drawing with a circle. onDraw turns the current drawable into a bitmap and
 * paints the outer and inner rings as filled circles, each shrinking the radius by the border
 * thickness. It then fills what remains with the bitmap through a BitmapShader scaled to cover it.
 * Image loading comes from MyImageView.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lorsalin.framelibs.R;

/**
 * 圆形图片: the image cropped to a circle, inside an optional inner and outer border ring
 * (attrs border_thickness, border_inside_color, border_outside_color; a colour of 0 draws no ring).
 */
public class RoundImageView extends MyImageView {

    private int mBorderThickness = 0;
    private int mBorderInsideColor = 0;
    private int mBorderOutsideColor = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Without attributes all three values stay 0, so no ring is drawn.
     */
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
        mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Nothing is drawn until there is a drawable and a laid-out size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null)
            return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller side sets the circle; e.g. a 100 x 80 view gives radius 40 centred at (50,
        // 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // Each ring is a filled disc that the smaller disc inside it later covers: with radius 40
        // and thickness 4 the outer ring spans 40 to 36, the inner 36 to 32, and the image gets
        // 32.
        if (mBorderOutsideColor != 0) {
            paint.setColor(mBorderOutsideColor);
            canvas.drawCircle(cx, cy, radius, paint);
            radius -= mBorderThickness;
        }
        if (mBorderInsideColor != 0) {
            paint.setColor(mBorderInsideColor);
            canvas.drawCircle(cx, cy, radius, paint);
            radius -= mBorderThickness;
        }
        // Borders as thick as the radius leave no room for the image.
        if (radius <= 0)
            return;
        // The bitmap is scaled to cover the circle and centred on it.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        Matrix matrix = new Matrix();
        // Example: a 200 x 100 bitmap and radius 32 give scale max(0.32, 0.64) = 0.64, so the
        // bitmap becomes 128 x 64 and is shifted to sit centred on the circle.
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setShader(null);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1 and are drawn at the view's size; any
        // drawable that is not a BitmapDrawable is rendered into a new bitmap on each draw.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
