/*
 * Runs the in-app update flow. Constructing an instance requests the latest version from the
 * server and compares it with the installed version code; when the server's is newer, it shows a
 * dialog and notifies OnVersionSize. Accepting downloads the package under a progress dialog and
 * launches the install. An update counts as forced unless isForceUpdate is null or "0", and a
 * forced one exits the app on cancel or when the download ends. The static downloadFileStatus
 * becomes 1 after a download succeeds or fails, which makes the three-argument constructor skip
 * the check until the process restarts.
 */
package com.lorsalin.framelibs.Global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.CustomDownLoadDialog;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.Entity.RefreshEntity;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.R;

public class DownloadFile {
    private BaseApplication myApplication; // 全局参数
    private Context context;
    private String APKName; // 安装包文件名
    private NotificationManager manager; // 前台进度
    private Notification notification;

    private ProgressDialog progressDialog; // 进度条对话框的使用

    private boolean checkRefresh = false;

    private OnVersionSize onVersionSize;

    /**
     * -1 means no download has ended in this process; the field is static, so it spans instances
     * and resets only on restart.
     */
    public static int downloadFileStatus = -1; // 判断是否进程下载，根据下载的标志

    /**
     * Yes fires when a newer version is found, at the moment the dialog appears rather than after
     * the user answers; No fires when the server's version is not newer; neither fires on failure.
     */
    public interface OnVersionSize {
        void Yes();

        void No();
    }

    public DownloadFile(Context context, BaseApplication myApplication) {
        this.myApplication = myApplication;
        this.context = context;
        // The package file name is the app name plus .apk. This constructor always runs the check,
        // and its failures stay silent.
        this.APKName = context.getResources().getString(R.string.app_name) + ".apk";
        checkRefreshApp();
    }

    public DownloadFile(Context context, BaseApplication myApplication, boolean checkRefresh) {
        this.myApplication = myApplication;
        this.context = context;
        this.checkRefresh = checkRefresh;
        // Here the file name is the app name without an extension.
        this.APKName = context.getResources().getString(R.string.app_name);
        if (downloadFileStatus == -1)
            checkRefreshApp(); // 只要下载了，直到app重新启动就算检查了版本了
    }

    private void checkRefreshApp() {
        String url = myApplication.InitUrl(myApplication.fetchWebAPI().appVersion);
        // The check starts inside the constructor, so a listener set later through
        // setOnVersionSize only sees the result if the response arrives afterwards.
        myApplication.fetchWebAPI().getGetEntity(url, null, new APIResponse<RefreshEntity>(context, checkRefresh) {
            @Override
            public void onSuccess(RefreshEntity refreshEntity) {
                /*
                 * 当前手机app版本号
				 */
                int VersionCode = myApplication.getPackageVersionInfoPackName(context.getPackageName()).versionCode;
                // Example: installed 12 and server 13 shows the dialog and calls Yes; server 12 or
                // lower calls No.
                if (VersionCode < refreshEntity.getVersionCode()) {
                    DownloadFile.this.DownloadFileDialog(refreshEntity);// 弹出提示窗口
                    if (onVersionSize != null) {
                        onVersionSize.Yes();
                    }
                } else {
                    if (onVersionSize != null) {
                        onVersionSize.No();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // Errors are reported through the base response handler only when the caller asked
                // for a visible check.
                if (checkRefresh)
                    super.onFailure(message);
            }
        });
    }

    private void DownloadFileDialog(RefreshEntity refreshEntity) {
        Bundle bundle = new Bundle();
        bundle.putString("title", context.getResources().getString(R.string.hint));

        // The version code fills the placeholder: the description "Version %s is out" with code 13
        // becomes "Version 13 is out".
        if (refreshEntity.getDesc().contains("%s")) { // 服务器端，版本更新描述处理这个问题
            bundle.putString("message", String.format(refreshEntity.getDesc(), refreshEntity.getVersionCode()));
        } else {
            bundle.putString("message", refreshEntity.getDesc());
        }

        // Both variants share the update button; only the second button differs, offering a later
        // reminder for optional updates and app exit for forced ones.
        if (refreshEntity.getIsForceUpdate() == null || refreshEntity.getIsForceUpdate().equals("0")) {
            bundle.putString("positivebuttontext", context.getResources().getString(R.string.nowRefresh));
            bundle.putString("negativebutton", context.getResources().getString(R.string.nextReminder));
        } else {
            bundle.putString("positivebuttontext", context.getResources().getString(R.string.nowRefresh));
            bundle.putString("negativebutton", context.getResources().getString(R.string.ExitApp));
        }

        SystemDialog.getInstance().showSystemDialog(context, bundle, new DialogInterfaceListener(refreshEntity), false,
                false);
    }

    /*
     * 点击下载
     */
    private class DialogInterfaceListener implements CustomAlertDialog.MyDialogInterface {

        private RefreshEntity refreshEntity;

        public DialogInterfaceListener(RefreshEntity refreshEntity) {
            this.refreshEntity = refreshEntity;
        }

        @Override
        public void onClickYes() { // 点击升级
            DownloadFileProgressDialog(refreshEntity);
        }

        @Override
        public void onClickCancel() {
            if (refreshEntity.getIsForceUpdate() == null || refreshEntity.getIsForceUpdate().equals("0")) { // 只有强制升级才退出App

            } else {
                ClearData();
            }
        }
    }

    private void DownloadFileProgressDialog(RefreshEntity refreshEntity) {
        // Not cancelable, so the user cannot dismiss it while the download runs; it closes in
        // onFinish.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setTitle("\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47\u93c8\ufffd\u93c2\u626e\u5897\u93c8\ufffd");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = refreshEntity.getFile();
        myApplication.fetchWebAPI().getLoadingFile(myApplication.createDownloadFile(APKName), url,
                new APIResponse<String>(context) {

                    @Override
                    public void onProgress(int current, int total) {
                        // ProgressDialog's default maximum is 100, so current is shown as a
                        // percentage and total is not used; a value of 50 fills half the bar.
                        progressDialog.setProgress(current);
                    }

                    @Override
                    public void onSuccess(String apiResponse) {
                        // Marking status 1 before the install means later three-argument instances
                        // skip the version check.
                        DownloadFile.downloadFileStatus = 1;
                        myApplication.installApk(myApplication.createDownloadFile(APKName));
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        // A failed download also sets 1, so no recheck happens until restart.
                        DownloadFile.downloadFileStatus = 1;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.dismiss();
                        // For a forced update, onFinish ends the app through ClearData.
                        if (refreshEntity.getIsForceUpdate() == null || refreshEntity.getIsForceUpdate().equals("0")) {
                        } else {
                            ClearData();
                        }
                    }

                });

    }

    /*
     * 显示在通知栏
     */
    private void DownloadFunBG(RefreshEntity refreshEntity) {
        notification = new Notification(R.drawable.ic_launcher, "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47...", System.currentTimeMillis());
        // Users cannot swipe away the notification while the download is in progress.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notify_content);
        // Tapping the notification sends a broadcast with a fixed custom action, carrying the
        // downloaded file.
        Intent intent = new Intent("com.ralteto.flySchool.repeating");
        intent.putExtra("file", myApplication.createDownloadFile(APKName));

        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        notification.contentIntent = contentIntent;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.contentView.setProgressBar(R.id.progressBar1, 0, 100, false);
        notification.contentView.setTextViewText(R.id.textView1, "0%");
        // Notification id 0 is reused, so every later notify replaces this entry.
        manager.notify(0, notification);

        String url = refreshEntity.getFile();
        myApplication.fetchWebAPI().getLoadingFile(myApplication.createDownloadFile(APKName), url,
                new APIResponse<String>(context) {

                    @Override
                    public void onProgress(int current, int total) {
                        // The bar uses total as its maximum while the label prints current
                        // followed by %; with total 100 and current 40, both read 40 percent.
                        notification.contentView.setProgressBar(R.id.progressBar1, total, current, false);
                        notification.contentView.setTextViewText(R.id.textView1, current + "%");
                        manager.notify(0, notification);
                    }

                    @Override
                    public void onSuccess(String apiResponse) {
                        DownloadFile.downloadFileStatus = 1;
                        // Switching to auto-cancel lets a tap clear the finished notification.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.contentView.setTextViewText(R.id.textView2, "\u9410\u7470\u56ae\u7039\u590e\ue5ca");
                        myApplication.installApk(myApplication.createDownloadFile(APKName));
                        manager.notify(0, notification);
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        DownloadFile.downloadFileStatus = 1;
                        // cancelAll removes every notification this app has posted, not only id 0.
                        manager.cancelAll();
                    }

                });
    }

    /*
     * 强制升级
     */
    private void DownLoadForceFun(RefreshEntity refreshEntity) {
        final CustomDownLoadDialog customDownLoadDialog = new CustomDownLoadDialog(context);
        customDownLoadDialog.show();
        // The title combines the package name with the server's version name.
        customDownLoadDialog.setTitleText(APKName + refreshEntity.getVersionName());
        customDownLoadDialog.setViewStatus("0%", 0, 100);
        myApplication.fetchWebAPI().getLoadingFile(myApplication.createDownloadFile(APKName + BaseGlobal.MT),
                myApplication.InitUrl(refreshEntity.getFile()), new APIResponse<String>(context) {

                    @Override
                    public void onProgress(int current, int total) {
                        customDownLoadDialog.setViewStatus(current + "%", current, total);
                        // Completion is detected here when current reaches total, so onSuccess is
                        // left empty and the install starts from this progress callback.
                        if (current == total) { // 下载成功
                            customDownLoadDialog.setViewStatus(current + "%", current, total);
                            DownloadFile.this.myApplication.installApk(DownloadFile.this.myApplication
                                    .createDownloadFile(APKName));
                            customDownLoadDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String apiResponse) {

                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        customDownLoadDialog.dismiss();
                        // A forced update that cannot download leaves the app.
                        ClearData();
                    }

                });
    }

    public void setOnVersionSize(OnVersionSize onVersionSize) {
        this.onVersionSize = onVersionSize;
    }

    /**
     * Closes activities and clears stored data before System.exit(0) ends the process. Nothing
     * after this call runs, so callers must finish any work first.
     */
    private void ClearData() {
        myApplication.exitActivity();
        myApplication.clearROMData();
        System.exit(0);
    }

}
