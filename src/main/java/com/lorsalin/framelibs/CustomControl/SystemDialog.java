/*
 * Builds, configures and shows an AlertDialog from a CustomAlertDialog given a Bundle and a
 * callback, then returns it so callers can dismiss it. A single instance is created on first use.
 * The short overload makes the dialog cancelable but not by touches outside it.
 */
package com.lorsalin.framelibs.CustomControl;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lorsalin.framelibs.R;

public class SystemDialog {
    private static SystemDialog systemDialog;
    /**
     * The first call creates the instance and later calls return that same one.
     */
    public static SystemDialog getInstance(){
        if (systemDialog==null)
            systemDialog=new SystemDialog();
        return systemDialog;
    }

    public AlertDialog showSystemDialog(Context context, Bundle bundle,
                                          CustomAlertDialog.MyDialogInterface myDialogInterface) {
        return showSystemDialog(context,bundle,myDialogInterface,false,true);
    }

    public AlertDialog showSystemDialog(Context context, Bundle bundle,
                                          CustomAlertDialog.MyDialogInterface myDialogInterface,
                                          boolean CanceledOnTouchOutside,boolean IsCancelable) {
        AlertDialog dialog;

            // The HoloLightDialog style is applied only from Honeycomb on; older devices use the
            // constructor without a style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                dialog = new CustomAlertDialog(context, bundle, myDialogInterface,R.style.HoloLightDialog)
                        .create();
            else
                dialog = new CustomAlertDialog(context, bundle, myDialogInterface)
                        .create();
        // Applied before show so the flags hold from the moment the dialog appears.
        dialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
        dialog.setCancelable(IsCancelable);
        dialog.show();

        return dialog;
    }



}
