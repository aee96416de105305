/*
 * A no-title dialog that shows one image centred on the screen and closes when the image is
 * tapped. onCreate builds the layout in code and picks a loader by path. Web URLs go to
 * AsyncImageLoader with the ImageView itself. Any other path goes to NativeImageLoader, whose
 * callback puts the bitmap into the view. Both loaders receive the screen size, read from the
 * hosting ApplicationActivity.
 */
package com.lorsalin.framelibs.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.Other.AsyncImageLoader;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;
import com.lorsalin.framelibs.R;

/**
 * 查看图片弹出框
*/

public class CustomDialogShowImage extends Dialog implements View.OnClickListener {

    private String path;
    private Context context;
    private ApplicationActivity activity;

    public CustomDialogShowImage(Context context,
                                 String path) {
        super(context, R.style.customNoTitleDialog);
        this.path = path;
        this.context = context;
    }

    /**
     * This constructor leaves path null, so the dialog opens with an empty image. The dialog style
     * is customNoTitleDialog here too.
     */
    public CustomDialogShowImage(Context context, int theme) {
        super(context, R.style.customNoTitleDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context given to the constructor must be an ApplicationActivity, or this cast throws
        // when the dialog is shown.
        activity = (ApplicationActivity) context;
        Point mPoint = new Point(activity.getScreenWidth(), activity.getScreenHeight());
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER);
        final ImageView imageView = new ImageView(context);
        if (path != null) {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                AsyncImageLoader.getInstance().fetchBitmap(context, mPoint, imageView, path);
            } else {
                NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
        // Tapping the image is the only built-in way to close it apart from back, which
        // setCancelable(true) allows.
        imageView.setOnClickListener(this);
        setCancelable(true);
        linearLayout.addView(imageView);
        setContentView(linearLayout);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
