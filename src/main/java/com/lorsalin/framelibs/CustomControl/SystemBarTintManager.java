package com.lorsalin.framelibs.CustomControl;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar (FLAG_TRANSLUCENT_STATUS, set by the activity
 * before this is created) with a view of status-bar height added on top of the decor view.
 */
public class SystemBarTintManager {

    private boolean mStatusBarAvailable;
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        // Before KitKat the flag does not exist, so the tint stays unavailable and every setter
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Only the flag set at construction time counts; setting it later does not enable the
            // tint.
            mStatusBarAvailable = (win.getAttributes().flags & bits) != 0;
        }
        if (mStatusBarAvailable) {
            final int statusBarHeight = getStatusBarHeight(activity);
            mStatusBarTintView = new View(activity) {
                // As tall as the top inset the window really has, which the content's fitsSystemWindows padding
                // leaves free: the status bar on a device, nothing where no status bar is drawn.
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // getRootWindowInsets needs API 23 and returns null before the view is
                    // attached; both cases fall back to the resource height.
                    WindowInsets insets = Build.VERSION.SDK_INT >= 23 ? getRootWindowInsets() : null;
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                            insets == null ? statusBarHeight : insets.getSystemWindowInsetTop());
                }
            };
            // The height here is only a layout hint; onMeasure above decides the real height.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            mStatusBarTintView.setLayoutParams(params);
            // Hidden until setStatusBarTintEnabled(true) is called.
            mStatusBarTintView.setVisibility(View.GONE);
            // Added last to the decor view, so it is drawn above the content at the top.
            decorViewGroup.addView(mStatusBarTintView);
        }
    }

    private int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no such dimension.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }
}
