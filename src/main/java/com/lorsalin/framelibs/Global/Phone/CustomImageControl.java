/*
 * A LinearLayout that builds the customimage layout, shows a bitmap and offers crop and rotate
 * labels. All three constructors run Init, so the views exist right after construction. Clicks on
 * either label go to the single OnCropClickListener, and with none set a click does nothing.
 */
package com.lorsalin.framelibs.Global.Phone;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

public class CustomImageControl extends LinearLayout {

    private OnCropClickListener onCropClickListener;
    private ImageView custom_iv_bitmap;
    private TextView custom_tv_crop, custom_tv_rotation;

    public CustomImageControl(Context context) {
        super(context);
        Init(context);
    }

    public CustomImageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomImageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }

    private void Init(Context context) {
        ActionActivity layoutview = new ActionActivity(context, R.layout.customimage, this);
        custom_iv_bitmap = (ImageView) layoutview.findViewById(R.id.custom_iv_bitmap);
        custom_tv_crop = (TextView) layoutview.findViewById(R.id.custom_tv_crop);
        custom_tv_rotation = (TextView) layoutview.findViewById(R.id.custom_tv_rotation);
        custom_tv_rotation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still receives
                // clicks.
                if (onCropClickListener != null)
                    onCropClickListener.onRotatingClick();
            }
        });

        custom_tv_crop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCropClickListener != null)
                    onCropClickListener.onCropClick();
            }
        });

    }

    /**
     * 功能描述：裁剪点击操作
     *
     * @param onCropClickListener
     */
    public void setOnCropClickListener(OnCropClickListener onCropClickListener) {
        // Only one listener is held; a new one replaces the old, and null turns both labels off.
        this.onCropClickListener = onCropClickListener;

    }

    /**
     * 功能描述：设置bitmap
     *
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Passes the bitmap straight to the inner ImageView; null clears it.
        custom_iv_bitmap.setImageBitmap(bitmap);
    }

    /**
     * 功能描述：点击裁剪与旋转操作
     *
     */
    public interface OnCropClickListener {

        /**
         * Called from the rotation label.
         */
        public void onRotatingClick();

        /**
         * Called from the crop label; CameraActivity uses it to write the shot and start cropping.
         */
        public void onCropClick();
    }
}
