/*
 * Fills an AlertDialog.Builder from a Bundle of texts and an icon id, so callers get a ready
 * dialog by calling create() or show() on it. The two constructors differ only in theme and hand
 * the Bundle and listener to Init. Each button handler Init installs dismisses the dialog and then
 * forwards the tap to the stored listener.
 */
package com.lorsalin.framelibs.CustomControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 描述：系统提示对话框
 * Bundle: "ICON" (int), "title", "message", "positivebuttontext", "negativebutton"; the negative
 * button is added only when its text is given. The listener may be null.
 */
public class CustomAlertDialog extends AlertDialog.Builder {

    /**
     * Read when a button is tapped, not when the handler is built, and null is allowed: the dialog
     * then just closes.
     */
    private MyDialogInterface myDialogInterface;

    public CustomAlertDialog(Context context, Bundle bundle, MyDialogInterface myDialogInterface) {
        super(context);
        Init(bundle, myDialogInterface);
    }

    public CustomAlertDialog(Context context, Bundle bundle, MyDialogInterface myDialogInterface, int theme) {
        super(context, theme);
        Init(bundle, myDialogInterface);
    }

    private void Init(Bundle bundle, MyDialogInterface myDialogInterface) {
        this.myDialogInterface = myDialogInterface;
        // 0 is the default of getInt, so a missing key and an id of 0 both leave the builder
        // without an icon.
        if (bundle.getInt("ICON", 0) != 0)
            this.setIcon(bundle.getInt("ICON"));
        this.setTitle(bundle.getString("title"));
        this.setMessage(bundle.getString("message"));
        this.setPositiveButton(bundle.getString("positivebuttontext"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing comes before the callback, so the listener runs with this dialog already
                // dismissed.
                dialog.dismiss();
                if (CustomAlertDialog.this.myDialogInterface != null)
                    CustomAlertDialog.this.myDialogInterface.onClickYes();
            }
        });
        if (bundle.getString("negativebutton") != null) {
            this.setNegativeButton(bundle.getString("negativebutton"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (CustomAlertDialog.this.myDialogInterface != null)
                        CustomAlertDialog.this.myDialogInterface.onClickCancel();
                }
            });
        }
    }

    /**
     * 功能描述：对话框按钮接口
     */
    public interface MyDialogInterface {
        /**
         * 点击确认
         */
        void onClickYes();

        /**
         * 点击取消
         */
        void onClickCancel();
    }
}
