/*
 * Shows a bottom-anchored, full-width dialog with a single delete button. A tap calls DeleteClick
 * and then dismisses the dialog. Every constructor inflates camera_dialog and sets up the window,
 * but only the listener constructor stores a callback; with the others, setOnClickInterface must
 * be called before the button does anything.
 */
package com.lorsalin.framelibs.Global.Phone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

/**
 * 描述：自定义Dialog 图片功能表（删除）
 *
 */
public class ImageFunctionDialog extends Dialog implements View.OnClickListener {

    /**
     * 删除
     */
    private Button bt_delete;

    private onClickInterface onClickInterface;

    public void setOnClickInterface(onClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    public ImageFunctionDialog(Context context, onClickInterface onClickInterface) {
        super(context, R.style.customDialog);
        Init(context);
        // Init does not use the callback, so storing it afterwards is enough before the first tap.
        this.onClickInterface = onClickInterface;
    }

    public ImageFunctionDialog(Context context, int theme) {
        super(context, R.style.customDialog);
        Init(context);
    }

    protected ImageFunctionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // This constructor takes the default dialog theme instead of customDialog.
        super(context, cancelable, cancelListener);
        Init(context);
    }

    private void Init(Context context) {
        ActionActivity main = new ActionActivity(context, R.layout.camera_dialog, null);
        setContentView(main.getView());

        bt_delete = (Button) main.findViewById(R.id.bt_delete);
        bt_delete.setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width and content height; setAttributes makes the changed params take effect.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, the tap is ignored and the dialog stays open.
        if (onClickInterface == null) return;
        if (v.getId() == R.id.bt_delete) {
            onClickInterface.DeleteClick();
            dismiss();
        }

    }

    /**
     * 按钮的点击事件
     *
     */
    public interface onClickInterface {
        /**
         * Called before the dialog dismisses itself.
         */
        public void DeleteClick();
    }

}
