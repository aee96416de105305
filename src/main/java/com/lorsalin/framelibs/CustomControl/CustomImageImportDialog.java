/*
 * A chooser dialog with two tappable rows, "take photo" and "import", built in code in onCreate.
 * Each row is styled and wired to this class as its click listener by setViewStyle. A click
 * reports the choice through the OnInterfaceClick callback, if one is set, and then always closes
 * the dialog.
 */
package com.lorsalin.framelibs.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.framelibs.R;

/**
 * 图片导入弹出框
 */

public class CustomImageImportDialog extends Dialog implements
        View.OnClickListener {
    private TextView TVCamera;// 照相
    private TextView TVImport;// 导入

    private OnInterfaceClick onInterfaceClick;

    private Context context;

    public CustomImageImportDialog(Context context) {
        // A theme of 0 leaves Dialog to pick the context's default dialog theme.
        this(context, 0);
    }

    public CustomImageImportDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected CustomImageImportDialog(Context context, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("请选择");
        LinearLayout LLAll = new LinearLayout(context);
        LLAll.setOrientation(LinearLayout.VERTICAL);

        TVCamera = new TextView(context);
        TVCamera.setText("拍照");
        // The fixed ids 10 and 20 are what onClick compares against, so the two rows must keep
        // different ids.
        TVCamera.setId(10);
        TVCamera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera,
                0, 0, 0);
        setViewStyle(TVCamera);
        LLAll.addView(TVCamera);

        TVImport = new TextView(context);
        TVImport.setText("导入");
        TVImport.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.importphone, 0, 0, 0);
        TVImport.setId(20);
        setViewStyle(TVImport);
        LLAll.addView(TVImport);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(LLAll);
    }

    private void setViewStyle(TextView tv) {
        tv.setTextSize(24);
        tv.setBackgroundResource(R.drawable.spinner_popup_item_bg);
        tv.setPadding(10, 15, 10, 15);
        tv.setCompoundDrawablePadding(8);
        // Both rows route to this dialog's onClick, which tells them apart by id.
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap only closes the dialog.
        if (v.getId() == TVCamera.getId() && onInterfaceClick != null) {
            onInterfaceClick.onCamera();
        }
        if (v.getId() == TVImport.getId() && onInterfaceClick != null) {
            onInterfaceClick.onImportImage();
        }
        dismiss();
    }

    public void setOnInterfaceClick(OnInterfaceClick onInterfaceClick) {
        this.onInterfaceClick = onInterfaceClick;
    }

    /**
     * Callback for the two choices; at most one method is called per tap, just before the dialog
     * closes.
     */
    public interface OnInterfaceClick {
        void onCamera();

        void onImportImage();
    }
}
