package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorsalin.framelibs.Global.Other.AsyncImageLoader;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;
import com.lorsalin.framelibs.R;

/**
 * ImageView that reports its measured size and loads an image from a URL ("http...") or a local
 * path at that size. A URL set before the first measure is loaded once the size is known.
 */
public class MyImageView extends ImageView {

    private OnMeasureListener onMeasureListener;
    /**
     * 控件测量后的宽高
     */
    private Point mPoint = new Point(0, 0);
    /**
     * The last URL or path asked for; a load that finishes for an older one is dropped.
     */
    private String url;
    /**
     * True while a URL is waiting for the first measure with a positive size.
     */
    private boolean pending = false;

    public interface OnMeasureListener {
        public void onMeasureSize(int width, int height);
    }

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    /**
     * The listener is told on every measure with a positive size, not only the first, because
     * adapters bind recycled views in it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // A zero measure keeps the last positive size, so later loads keep using it.
            mPoint.set(getMeasuredWidth(), getMeasuredHeight());
            if (onMeasureListener != null) {
                onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
            }
            if (pending) {
                // Cleared before loading, so a further measure does not start the same load again.
                pending = false;
                loadImage(url);
            }
        }
    }

    public Point getPoint() {
        return mPoint;
    }

    /**
     * 加载图片: an empty value is ignored and leaves the current image.
     */
    public void setImageUrl(String url) {
        if (url == null || url.length() == 0)
            return;
        this.url = url;
        // Until the size is known the load is only recorded; a later call replaces the URL that is
        // waiting.
        if (mPoint.x <= 0 || mPoint.y <= 0) {
            pending = true;
            return;
        }
        pending = false;
        loadImage(url);
    }

    /**
     * A cached image is set at once (the loaders call back before they return it); otherwise the
     * placeholder shows until the image has been read.
     */
    private void loadImage(final String path) {
        // A copy, so a measure during the load does not change the size already asked for.
        Point size = new Point(mPoint);
        Bitmap cached;
        // The "http" prefix also matches https addresses; everything else is read as a local path.
        if (path.startsWith("http")) {
            cached = AsyncImageLoader.getInstance().fetchBitmap(getContext(), size, path, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl, String localPath) {
                    // A view reused for another image drops the result of its earlier request.
                    if (bitmap != null && path.equals(url))
                        setImageBitmap(bitmap);
                }

                @Override
                public void progress(String imageUrl, int current, int fileSize) {
                }
            }, false);
        } else {
            cached = NativeImageLoader.getInstance().loadNativeImage(path, size, new NativeImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String localPath) {
                    if (bitmap != null && path.equals(url))
                        setImageBitmap(bitmap);
                }
            });
        }
        if (cached == null) {
            setImageResource(R.drawable.loadingdefault);
        }
    }
}
