package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralteto.HjzLsd.Service.PushService;
import com.ralteto.HjzLsd.ServiceMessageActivity.ServiceMessageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.regex.Pattern;

/** J27 (push: poll, notify, store; start at boot) and J26 (the inbox). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private NotificationManager nm;

    @Before
    public void setUp() {
        nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A teacher shares a photo to the parent's child (C0101) through the app's upload request (E15). */
    private static void shareToParentsChild(String word) {
        share("U1001", "A1001", "", "student", word, new File("stubs/server/files/child.png"));
    }

    /** Starts PushService the way MyApplication did and fires the alarm it sets: the push broadcast. */
    private void firePushAlarm() throws Exception {
        // getNextStartedService removes the intent, so only the first call finds the service the
        // application started; later calls fire the alarm it already set.
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null)
            Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Sends the alarm's PendingIntent directly instead of moving the clock to its trigger
        // time.
        shadowOf(am).peekNextScheduledAlarm().operation.send();
    }

    private static ListView openInbox(Intent intent) {
        return open(ServiceMessageActivity.class, intent).findViewById(R.id.messageListView);
    }

    private static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * The start is only peeked at, so firePushAlarm can still take it and build the service that
     * sets the alarm.
     */
    @Test
    public void shareToStudentLeadsToNotificationAndInboxEntries() throws Exception {
        // the application started the push service when it was created
        assertEquals(PushService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
        shareToParentsChild("春游照片");
        shareToParentsChild("运动会");
        // The parent logs in after both shares, so one poll brings both messages.
        login(PARENT, null);
        firePushAlarm();
        // Polling runs asynchronously; two messages must still give only one notification.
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
        login(PARENT, null);
        firePushAlarm();
        waitFor(() -> shadowOf(nm).size() == 1);
        // Cleared so the second poll is judged from zero notifications.
        nm.cancelAll();

        // the server handed this user the message already: another poll brings nothing
        firePushAlarm();
        // When nothing arrives there is no event to wait for, so a fixed 1.5 s passes before
        // checking that no notification appeared.
        pass(1500);
        assertEquals(0, shadowOf(nm).size());
        // The inbox reads the stored messages and needs no extras from a notification.
        ListView list = openInbox(new Intent());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowText(list, 0, R.id.messageItemTVInfo).contains("第一条"));
    }

    @Test
    public void emptyInboxShowsBlankImageAndBackCloses() {
        ServiceMessageActivity inbox = open(ServiceMessageActivity.class, null);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.smimageblank).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.messageListView).getVisibility());
        inbox.findViewById(R.id.title_back_BTN_left).performClick();
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void bootBroadcastStartsPushService() {
        while (shadowOf(app()).getNextStartedService() != null) ;
        // The loop above drains every start recorded so far, the application's own included, so
        // the start checked below can only come from the boot broadcast.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(PushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
