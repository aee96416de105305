/*
 * Handles three broadcast actions in one receiver: a finished download installs an APK, the push
 * action fetches messages from the server, and device boot starts PushService. Each onReceive call
 * stores the context and the application in fields, and the helper methods read those fields, so
 * the helpers only work after onReceive has set them. For the push action the receiver calls
 * goAsync and requests pushMessage with the app's version and an optional user id. It shows the
 * first returned message as a notification, saves it to the local service message table, and
 * releases the pending broadcast when the request finishes.
 */
package com.ralteto.HjzLsd.BroadCastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralteto.HjzLsd.Entity.PushMessage;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.Service.PushService;
import com.ralteto.HjzLsd.ServiceMessageActivity.ServiceMessageActivity;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.DownloadFile;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 推送服务接收广播
 */
public class MyServiceReceiver extends BroadcastReceiver {
    /**
     * Set again on every onReceive call and read by the install, fetch and notification helpers.
     */
    private Context context;
    private MyApplication myApplication;
    /**
     * Action string that the push path listens for; it is public so senders can build a matching
     * Intent.
     */
    public static final String sendMessage="com.ralteto.lsd.pushMessage";
    private Map<String, String> map;

    /**
     * 接到广播
     * context 当前上下文
     * intent 广播意图
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        myApplication = (MyApplication) context.getApplicationContext();
        // 下载完成广播
        if (intent.getAction().equals("com.ralteto.flySchool.repeating")) {
            InstallAPP(intent);
        }
        if(intent.getAction().equals(sendMessage)){
            fetchPushMessage();
        }
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // 开机自动启动 新服务程序
            Intent i = new Intent(context,PushService.class);
            context.startService(i);
        }
    }
    /**
     * 在下载完成时安装
     */
    private void InstallAPP(Intent intent){
        // 下载完成时才安装
        if(DownloadFile.downloadFileStatus==1) {
            myApplication.installApk((File) intent.getSerializableExtra("file"));
            DownloadFile.downloadFileStatus=-1;
        }
    }
    /**
     * 查询系统推送信息
     */
    private void fetchPushMessage(){
        // The base request parameters come from Global. vercode is the versionCode of this app's
        // own package as a string, and uid is added only when a login entity exists.
        Map<String, String> map = Global.getInstance().fetchWebServiceMap(myApplication);
        map.put("vercode", myApplication.getPackageVersionInfoPackName(
                context.getPackageName()).versionCode + "");
        if(myApplication.getLoginInfoEntity()!=null){
            map.put("uid", myApplication.getLoginInfoEntity().getUid());
        }
        // 广播在服务器应答前就返回，进程保持到应答处理完
        final PendingResult pendingResult = goAsync();
       myApplication.fetchWebAPI().getGetEntity(myApplication.InitUrl(myApplication.fetchWebAPI().pushMessage), map, new APIResponse <List<PushMessage>>(context){

            @Override
            public void onSuccess(List<PushMessage> pushEntity) {
                // A null or empty list shows and stores nothing. Only the first message is shown
                // and stamped with the current time in milliseconds as a decimal string, but the
                // values inserted are built by that element from the whole list.
                if(pushEntity!=null && !pushEntity.isEmpty()){
                    // 给用户通知信息
                    showNotificationCompat(pushEntity.get(0));
                    // 讲信息入库
                    pushEntity.get(0).setCreateDate(System.currentTimeMillis()+"");
                    myApplication.fetchDBSQLite().insertData(myApplication.fetchDBSQLite().tableServiceMessage, pushEntity.get(0).fetchContentValuesAll(pushEntity));

                }
            }

            @Override
            public void onFailure(String err) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Releases the PendingResult taken from goAsync. Until this runs the system keeps
                // the broadcast open, so this call must be reached once for each fetch.
                pendingResult.finish();
            }
        });
    }
    /*
             * 提示消息
             * pushEntity 推送消息
             */
    private void showNotificationCompat(PushMessage pushEntity) {
        NotificationManager mnotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String NotificId = pushEntity.getId();
        // A notification is posted only for a message with a non-empty id; the caller still stores
        // messages that have no id.
        if (NotificId != null && NotificId.length() > 0) {
            Intent intent = new Intent();
            InitIntent(intent);
            // The request code is the current time cast to int, which gives each PendingIntent its
            // own code; FLAG_UPDATE_CURRENT replaces the extras if an existing one does match.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification mNotification = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(pushEntity.getMessage())
                    .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true).getNotification();
            // The fixed id 0 makes each new push notification replace the previous one instead of
            // stacking.
            mnotificationManager.notify(0, mNotification);
        }
    }
    /***
     * 初始化时要跳转的页面
     */
    public void InitIntent(Intent intent) {
        // Tapping the notification opens ServiceMessageActivity; no extras are added, so that
        // screen gets no message data from here.
        intent.setClass(context, ServiceMessageActivity.class);
    }
}
