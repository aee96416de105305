package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.app;
import static com.ralteto.HjzLsd.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.Service.PushService;
import com.ralteto.HjzLsd.ServiceMessageActivity.ServiceMessageActivity;
import com.ralteto.HjzLsd.UserLoginActivity.Entity.LoginInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** J27 (push: poll, notify, store; start at boot) and J26 (the inbox). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private StubServer server;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A teacher shares a photo to the parent's child (C0101) through the app's upload request (E15). */
    private void shareToParentsChild(String word) throws Exception {
        MyApplication app = app();
        LoginInfoEntity teacher = AppHarness.login(AppHarness.TEACHER, null);
        File photo = new File(app.getCacheDir(), "p" + System.nanoTime() + ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Map<String, String> params = Global.fetchWebServiceMap(app);
        params.put("authCode", teacher.getAuthCode());
        params.put("uid", teacher.getUid());
        params.put("sid", teacher.getSid());
        params.put("pwid", app.fetchUUID().toString().replaceAll("-", "").toUpperCase());
        params.put("cid", "C0101");
        params.put("shareStatus", "1");
        params.put("shareWord", word);
        params.put("shareWhere", "student");
        params.put("fileOriginOnLocal", photo.getPath());
        params.put("contentType", "1");
        Map<String, String> files = new HashMap<>();
        files.put(photo.getPath(), photo.getPath());
        final String[] answer = new String[1];
        app.fetchWebAPI().getPostFile(app.InitUrl(app.fetchWebAPI().photoShareNOA), params, files,
                new APIResponse<String>(app) {
                    @Override
                    public void onSuccess(String s) {
                        answer[0] = s;
                    }

                    @Override
                    public void onFailure(String s) {
                        answer[0] = s;
                    }
                }, new Point(480, 800));
        waitFor(() -> answer[0] != null);
        assertEquals("share_success", answer[0]);
    }

    /** Starts PushService the way MyApplication did and fires the alarm it sets: the push broadcast. */
    private void firePushAlarm() throws Exception {
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null)
            Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).peekNextScheduledAlarm().operation.send();
    }

    private ListView openInbox(Intent intent) {
        ActivityController<ServiceMessageActivity> c = Robolectric.buildActivity(ServiceMessageActivity.class, intent).setup();
        return (ListView) c.get().findViewById(R.id.messageListView);
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void shareToStudentLeadsToNotificationAndInboxEntries() throws Exception {
        // the application started the push service when it was created
        assertEquals(PushService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
        shareToParentsChild("春游照片");
        shareToParentsChild("运动会");
        AppHarness.login(AppHarness.PARENT, null);
        firePushAlarm();
        waitFor(() -> shadowOf(nm).size() == 1);

        // one notification, for the newest message; it opens the inbox
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().contains("运动会"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ServiceMessageActivity.class.getName(), open.getComponent().getClassName());

        // both messages are stored and each shows its date (element 0 stamped by the app, the other the server's)
        ListView list = openInbox(open);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rowText(list, 0, R.id.messageItemTVInfo).contains("运动会"));
        assertTrue(rowText(list, 1, R.id.messageItemTVInfo).contains("春游照片"));
        for (int i = 0; i < 2; i++)
            assertTrue(Pattern.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", rowText(list, i, R.id.messageItemTVDate)));
    }

    @Test
    public void pollWithNothingNewLeavesInboxAsItWas() throws Exception {
        shareToParentsChild("第一条");
        AppHarness.login(AppHarness.PARENT, null);
        firePushAlarm();
        waitFor(() -> shadowOf(nm).size() == 1);
        nm.cancelAll();

        // the server handed this user the message already: another poll brings nothing
        firePushAlarm();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, shadowOf(nm).size());
        ListView list = openInbox(new Intent());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowText(list, 0, R.id.messageItemTVInfo).contains("第一条"));
    }

    @Test
    public void emptyInboxShowsBlankImageAndBackCloses() {
        ActivityController<ServiceMessageActivity> c = Robolectric.buildActivity(ServiceMessageActivity.class).setup();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.smimageblank).getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.messageListView).getVisibility());
        View back = c.get().findViewById(R.id.title_back_BTN_left);
        assertNotNull(back);
        back.performClick();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void bootBroadcastStartsPushService() {
        while (shadowOf(app()).getNextStartedService() != null) ;
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
    }
}
