package com.lorsalin.framelibs.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

/**
 * 等待对话框: a spinner with a line of text, e.g. "正在加载..".
 */
public class MessageDialog extends Dialog {

    private TextView tv;

    /**
     * A touch outside cancels it exactly when it is cancelable.
     */
    public MessageDialog(Context context, String message, boolean cancelable) {
        this(context, message, cancelable, cancelable);
    }

    public MessageDialog(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside) {
        // The look of the window comes from the customDialog style.
        super(context, R.style.customDialog);
        ActionActivity aa = new ActionActivity(context, R.layout.message_dialog_layout, null);
        tv = (TextView) aa.findViewById(R.id.tv);
        tv.setText(message);
        setContentView(aa.getView());
        setCancelable(cancelable);
        // Passing true here also makes the dialog cancelable, even when cancelable was false.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
