package com.lorsalin.framelibs.Global.AbstractClass;

import android.content.Context;

import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.R;

/**
 * 网络请求的回调，BaseWebAPI在主线程中依次调用 onStart、onProgress、onSuccess 或 onFailure、onFinish。
 * onSuccess 得到返回的 data 解析成的 T（T 为 String 时是 data 的文本）；
 * onFailure 得到服务器返回的整个内容，或网络错误的提示。
 */
public abstract class APIResponse<T> {
    private Context context;
    /**
     * 是否在请求时显示等待框
     */
    private boolean showDialog;
    private MessageDialog messageDialog;

    public APIResponse(Context context) {
        this(context, false);
    }

    public APIResponse(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    public Context fetchContext() {
        return context;
    }

    public void onStart() {
        // The wait dialog is made on the first request only when showDialog is set. Otherwise
        // onStart does nothing.
        if (showDialog) {
            // One response object may serve several requests at once; they share one dialog.
            if (messageDialog == null) {
                messageDialog = new MessageDialog(context, context.getString(R.string.PleaseWait), true);
            }
            if (!messageDialog.isShowing()) {
                messageDialog.show();
            }
        }
    }

    public void onSuccess(T t) {
    }

    /**
     * 默认提示网络错误；服务器返回的失败内容（JSON）由调用者自己判断
     */
    public void onFailure(String message) {
        // Text starting with "{" is taken as the server's JSON reply and left to the caller. Any
        // other text, such as a network error, is shown as a toast. A null message shows nothing.
        if (message != null && !message.trim().startsWith("{")) {
            ToastMessage.getInstance().showToast(context, message);
        }
    }

    public void onFinish() {
        // Without showDialog no dialog exists, so onFinish then does nothing.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    /**
     * 上传或下载的进度：current 为百分比，total 为 100，两者相等时完成
     */
    public void onProgress(int current, int total) {
    }
}
