/*
 * Base activity that gives each screen a $ helper for finding views and registers the screen with
 * BaseApplication, so that exitActivity can finish every open screen. onCreate registers the
 * screen and onDestroy unregisters it, so subclasses must call both super methods. It also offers
 * helpers for screen size, slide transitions, media scanning, image cropping and hiding the
 * keyboard.
 */
package com.lorsalin.framelibs.Global.AbstractClass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

import java.io.File;

/**
 * 所有Activity的基类：$ 查找控件，登记到Application以便退出时关闭
 */
public class ApplicationActivity extends FragmentActivity {
    protected ActionActivity $;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // $ searches the window's decor view, so it also finds views of a later setContentView.
        $ = new ActionActivity(this);
        fetchApplication().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fetchApplication().removeActivity(this);
    }

    /**
     * The cast requires the manifest's application class to extend BaseApplication; otherwise
     * every registration throws ClassCastException.
     */
    public BaseApplication fetchApplication() {
        return (BaseApplication) getApplication();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 打开新页面的动画：从右边进入
     */
    public void overridePendingTransitionIn() {
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
    }

    /**
     * 关闭页面的动画：向右边退出
     */
    public void overridePendingTransitionOut() {
        overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
    }

    /**
     * 通知媒体库扫描新文件
     */
    public void scanAddFile(String path) {
        // The broadcast asks the media scanner to index the file so that galleries list it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * 裁剪图片，结果在onActivityResult中以requestCode 2返回
     */
    protected void cropFun(String srcPath, String outPath) {
        File outFile = new File(outPath);
        // The output's parent folders are created first so that the crop activity can write to
        // outPath.
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the cropped image goes to outFile instead
        // of coming back inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, 2);
    }

    public void HideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // When no view has focus, the decor view's window token is used, so the keyboard of this
        // window is still hidden.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 删除图片，由需要的页面覆盖
     */
    public void deleteImage(String path) {
    }
}
