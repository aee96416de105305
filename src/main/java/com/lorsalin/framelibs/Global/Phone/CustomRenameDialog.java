/*
 * Builds a rename dialog whose EditText starts with the given name. The image beside the field
 * opens a drop-down of earlier names, and choosing one fills the field. OK hands the field's
 * current text to the callback and dismisses; Cancel closes without calling it. As a Builder,
 * nothing appears until the caller creates or shows the dialog.
 */
package com.lorsalin.framelibs.Global.Phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorsalin.framelibs.CustomControl.SpinnerPopupWindow;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

import java.util.List;

/**
 * 描述：对话框 [重命名]
 *
 */
public class CustomRenameDialog extends AlertDialog.Builder {
    /**
     * 重命名
     */
    private EditText rename_dialog_et;
    /**
     * 选择原来的名称
     */
    private ImageView rename_dialog_iv;

    /**
     * 功能描述：创建重命名对话框
     *
     * @param context
     * @param listPreName
     * @param name
     * @param onCustomRenameDialogClick
     */
    public CustomRenameDialog(final Context context, final List<String> listPreName, String name, final OnCustomRenameDialogClick onCustomRenameDialogClick) {
        super(context);
        ActionActivity main = new ActionActivity(context, R.layout.renamedialog, null);
        this.setView(main.getView());
        rename_dialog_et = (EditText) main.findViewById(R.id.rename_dialog_et);
        rename_dialog_et.setText(name);
        rename_dialog_iv = (ImageView) main.findViewById(R.id.rename_dialog_iv);
        rename_dialog_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // listPreName is read when the image is tapped, so entries changed after
                // construction show up in the drop-down.
                ShowPreNamePopupWindow(context, rename_dialog_et, listPreName);
            }
        });

        this.setTitle(context.getResources().getString(R.string.rename));
        this.setIcon(null);
        this.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text goes out exactly as typed, untrimmed, and an empty field reaches the
                // callback as an empty string.
                onCustomRenameDialogClick.onClickYes(rename_dialog_et.getText().toString());
                dialog.dismiss();
            }
        });
        // A null listener still closes the dialog on Cancel, without any callback.
        this.setNegativeButton(context.getResources().getString(R.string.cancel), null);
    }

    /**
     * 功能描述：显示下拉列表
     *
     * @param listPreName
     */
    private void ShowPreNamePopupWindow(Context context, View v, final List<String> listPreName) {
        // The popup gets the same list, and position is used directly as an index into
        // listPreName.
        SpinnerPopupWindow spinnerPopupWindow = new SpinnerPopupWindow(context, listPreName, null, new SpinnerPopupWindow.OnItemClickListeners() {
            @Override
            public void onItemClick(int position) {
                // The field is rewritten only when the chosen name differs, so picking the current
                // name leaves the cursor where it is.
                if (!listPreName.get(position).equals(rename_dialog_et.getText().toString()))
                    rename_dialog_et.setText(listPreName.get(position));
            }
        });
        // The drop-down hangs under the EditText passed in as v, not under the image that was
        // tapped.
        spinnerPopupWindow.showAsDropDownPopup(v);
    }

    /**
     * 功能描述：接口
     */
    public interface OnCustomRenameDialogClick {
        /**
         * 功能描述：点击确认
         *
         * @param text
         */
        void onClickYes(String text);
    }
}
