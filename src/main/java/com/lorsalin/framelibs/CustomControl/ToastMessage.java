/*
 * Shows messages in the custom_toast layout through one lazily created shared instance that keeps
 * the last Toast it made. Each showToast call cancels that Toast before building the next one. The
 * two-argument overload passes Toast.LENGTH_SHORT to the three-argument one.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

/**
 * 自定义Toast提示 (layout custom_toast). A new message replaces the one still showing.
 */
public class ToastMessage {
    private static ToastMessage toastMessage;
    private Toast toast;

    public static ToastMessage getInstance() {
        if (toastMessage == null)
            toastMessage = new ToastMessage();
        return toastMessage;
    }

    public void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public void showToast(Context context, String message, int duration) {
        if (toast != null)
            toast.cancel();
        // The toast and its layout both use the application context, so a toast that is still
        // showing holds no reference to the calling activity.
        Context appContext = context.getApplicationContext();
        toast = Toast.makeText(appContext, message, duration);
        // The layout custom_toast is inflated through ActionActivity. Its view with id message
        // gets the text, and its root becomes the toast's view.
        ActionActivity aa = new ActionActivity(appContext, R.layout.custom_toast, null);
        TextView tv = (TextView) aa.findViewById(R.id.message);
        tv.setText(message);
        toast.setView(aa.getView());
        toast.show();
    }
}
