/*
 * Schedules a repeating alarm that delivers MyServiceReceiver's sendMessage action to that
 * receiver once a minute, timed on the elapsed-time clock. The service does no other work.
 */
package com.ralteto.HjzLsd.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.ralteto.HjzLsd.BroadCastReceiver.MyServiceReceiver;

/**
 * 推送服务：每隔一段时间发出 com.ralteto.lsd.pushMessage 广播，MyServiceReceiver 收到后去服务器查询推送消息。
 * The alarm is set with the same PendingIntent every time, so starting the service again only
 * replaces it.
 */
public class PushService extends Service {
    /**
     * 查询推送消息的间隔（毫秒）
     */
    private static final long INTERVAL = 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent broadcast = new Intent(this, MyServiceReceiver.class);
        broadcast.setAction(MyServiceReceiver.sendMessage);
        // Request code 0 and the same explicit intent let getBroadcast find the existing
        // PendingIntent. FLAG_UPDATE_CURRENT keeps that PendingIntent and refreshes its extras.
        // FLAG_IMMUTABLE stops the receiving side from altering it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake a sleeping device, so a firing that falls due during
        // sleep waits until the device wakes. The first firing comes one INTERVAL (60 000 ms)
        // after this call.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
                INTERVAL, pendingIntent);
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again and re-arms the alarm; the intent it receives is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
