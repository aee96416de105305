package com.ralteto.HjzLsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.Phone.ImportImageActivity;
import com.lorsalin.framelibs.Global.Phone.ShowChildImageActivity;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;
import com.ralteto.HjzLsd.CustomControl.CustomEditTextLayout;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.LoginActivity;
import com.ralteto.HjzLsd.UserLoginActivity.Entity.LoginInfoEntity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Shared by the app's tests: the server stand-in on the manifest's port, waiting for callbacks, a stored login, screen steps. */
public final class AppHarness {
    /**
     * Fixed accounts. TEACHER has two schools, so the chooser shows two rows, and TEACHER2 has
     * one. login() always sends PASSWORD.
     */
    public static final String TEACHER = "13800000001", TEACHER2 = "13800000002", PARENT = "13900000001", PASSWORD = "123456";
    /**
     * Must agree with the port passed to StubServer.start, here and wherever a test restarts the
     * server; get() puts this in front of bare paths.
     */
    public static final String BASE = "http://127.0.0.1:8723";

    private AppHarness() {
    }

    /** Also forgets the database singleton, which would otherwise keep the first test's application and rows. */
    public static StubServer startServer() throws Exception {
        // The field name must match exactly, or getDeclaredField throws and every test fails in
        // its rule before it starts.
        java.lang.reflect.Field db = BaseDBSQLite.class.getDeclaredField("baseDBSQLite");
        db.setAccessible(true);
        // The field is static, so the target is null. It is cleared before the server starts, so
        // the first database access in this test builds a new instance.
        db.set(null, null);
        return StubServer.start(8723);
    }

    /** The server stand-in around each test: {@code @Rule public final AppHarness.Server server = new AppHarness.Server();} */
    public static final class Server extends ExternalResource {
        /**
         * Public so a test can put a restarted server here, which after() then stops.
         */
        public StubServer stub;

        @Override
        protected void before() throws Exception {
            stub = startServer();
        }

        @Override
        protected void after() {
            stop();
        }

        /** Also takes the server down in the middle of a test. */
        public void stop() {
            // The null check lets stop() run twice: once in the test and again from after().
            if (stub != null) stub.stop();
            stub = null;
        }
    }

    public static MyApplication app() {
        // Throws ClassCastException unless the test application is MyApplication.
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs only what is already due on the main looper; it does not move the clock forward for
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network callbacks arrive from worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Real time, because callbacks come from worker threads that the looper clock does not
        // drive. The wait gives up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so one that already holds skips the loop.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of leaving it to hang.
                throw new AssertionError(e);
            }
        }
        // Also runs whatever the last callback posted just before the condition turned true.
        idle();
    }

    /** Runs the main looper while this much real time passes. */
    public static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        // For example, pass(1000) makes at most about 50 rounds of idle and a 20 ms sleep.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Logs in through the app's own request (E1) and stores the record of the given school (or the first). */
    public static LoginInfoEntity login(String mobile, String sid) {
        MyApplication app = app();
        Map<String, String> map = Global.fetchWebServiceMap(app);
        map.put("action", "login");
        map.put("loginName", mobile);
        map.put("password", PASSWORD);
        // One-slot arrays are used because the callback can only capture effectively final
        // variables.
        final LoginInfoEntity[] chosen = new LoginInfoEntity[1];
        final boolean[] done = new boolean[1];
        app.fetchWebAPI().getGetEntity(app.InitUrl(app.fetchWebAPI().common), map,
                new APIResponse<List<LoginInfoEntity>>(app) {
                    @Override
                    public void onSuccess(List<LoginInfoEntity> list) {
                        // The first record wins. If sid is null, that is the first in the list. If
                        // nothing matches, null is stored as the login and returned.
                        for (LoginInfoEntity e : list)
                            if (chosen[0] == null && (sid == null || sid.equals(e.getSid())))
                                chosen[0] = e;
                    }

                    @Override
                    public void onFinish() {
                        // Set in onFinish, so a failed login also ends the wait.
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        app.setLoginInfo(chosen[0]);
        return chosen[0];
    }

    /** Seeds a wall through the app's upload request (E15), one upload per file: to student C0101, or to the "square". */
    public static void share(String uid, String authCode, String pwid, String where, String word, File... files) {
        for (File f : files) {
            Map<String, String> p = Global.fetchWebServiceMap(app());
            // Map.of throws on a null value or a duplicate key, so every argument must be
            // non-null. The square gets an empty cid. Files ending in .mp3 are type "3", anything
            // else "1".
            p.putAll(Map.of("uid", uid, "authCode", authCode, "pwid", pwid, "cid", where.equals("square") ? "" : "C0101",
                    "shareWhere", where, "shareWord", word, "contentType", f.getName().endsWith(".mp3") ? "3" : "1",
                    "fileOriginOnLocal", f.getPath()));
            // Filled on failure too, so the wait ends and the assert shows the server's text.
            String[] answer = new String[1];
            app().fetchWebAPI().getPostFile(app().InitUrl(app().fetchWebAPI().photoShareNOA), p, Map.of(f.getPath(), f.getPath()),
                    new APIResponse<String>(app()) {
                        @Override public void onSuccess(String s) { answer[0] = s; }
                        @Override public void onFailure(String s) { answer[0] = s; }
                    }, null);
            waitFor(() -> answer[0] != null);
            assertEquals("share_success", answer[0]);
        }
    }

    /** A page or file of the server stand-in (a path, or a full URL). */
    public static String get(String url) throws Exception {
        // Strings starting with "/" are paths on BASE. Anything else must be a full URL.
        try (InputStream in = new URL(url.startsWith("/") ? BASE + url : url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the activity starts next, of this type (waits: some start it from a background thread). */
    public static Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        // Each poll removes the next started intent. The first one found must be of this type, or
        // the assert below fails.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The screen the given one started, opened as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The started intent is reused, so its extras reach the new screen.
        return open(cls, started(from, cls));
    }

    /** The main screen on this tab, once the tab's view with the given id is in. */
    public static MainActivityThis mainTab(ActivityController<MainActivityThis> c, int tab, int shown) {
        MainActivityThis main = c.get();
        // The click comes first; the tab's content arrives later, hence the wait.
        main.findViewById(tab).performClick();
        waitFor(() -> main.findViewById(shown) != null);
        return main;
    }

    public static MainActivityThis mainTab(int tab, int shown) {
        return mainTab(Robolectric.buildActivity(MainActivityThis.class).setup(), tab, shown);
    }

    /** The login screen with these texts typed in. */
    public static LoginActivity loginScreen(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        fill(login, R.id.loginPhone, phone);
        fill(login, R.id.loginPWD, password);
        return login;
    }

    public static void fill(Activity a, int id, String text) {
        ((CustomEditTextLayout) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first laid-out text view under root that shows this text, or null. */
    public static TextView find(View root, String text) {
        // contentEquals compares characters, so styled text still matches. The search is
        // depth-first, children in order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        TextView t = null;
        for (int i = 0; t == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            t = find(((ViewGroup) root).getChildAt(i), text);
        return t;
    }

    public static void clickRow(ListView list, String label) {
        // Without this the list has no rows to search.
        shadowOf(list).populateItems();
        // The label becomes the failure message when the click reports false.
        assertTrue(label, shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(label)));
    }

    /** The positive button of the alert dialog shown last. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger put down at the first y, moved through the others, lifted at the last. */
    public static void drag(View v, int... ys) {
        // Each event comes 20 ms after the previous one and x stays at 100. For example, drag(v,
        // 500, 300, 100) gives DOWN at 500, MOVE at 300, UP at 100. A single y sends only DOWN and
        // never lifts.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, action, 100, ys[i], 0));
        }
        idle();
    }

    /** A small JPEG at this path, or under external storage's DCIM/Camera for a bare name. */
    public static File jpeg(String name) throws Exception {
        // A bare name goes under external storage's DCIM/Camera folder.
        File f = name.startsWith("/") ? new File(name) : new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        f.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image is all zero, so the file is a black 32x24 JPEG.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** The phone's picture library as ImportImageActivity queries it: one DATA column of file paths. */
    public static class Gallery extends ContentProvider {
        /**
         * Static: every provider instance and every test in the JVM share it, which is why
         * gallery() clears it.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Projection, selection and order are ignored; every query gets the same single
            // column.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The gallery screens the caller started: the one album, its first pictures ticked, 完成; the caller gets the result. */
    public static Intent pickFromGallery(Activity caller, Intent toImport, int picks) {
        ImportImageActivity importer = open(ImportImageActivity.class, toImport);
        GridView albums = importer.findViewById(R.id.main_grid);
        // The adapter fills in later, so this waits until exactly one album is listed.
        waitFor(() -> albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        Intent toChild = started(importer, ShowChildImageActivity.class);
        ShowChildImageActivity child = open(ShowChildImageActivity.class, toChild);
        GridView grid = child.findViewById(R.id.child_grid);
        // A fresh row view is built for each index, so picks must not exceed the grid's count.
        for (int i = 0; i < picks; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.childLinearLayout).performClick();
        // The label has two spaces inside and must match exactly; find() returns null otherwise.
        find(child.getWindow().getDecorView(), "完  成").performClick();
        // Results are handed back by hand, innermost first. The importer finishes on the picker's
        // result, and only then does it have a result of its own for the caller.
        shadowOf(importer).receiveResult(toChild, shadowOf(child).getResultCode(), null);
        assertTrue(importer.isFinishing());
        shadowOf(caller).receiveResult(toImport, shadowOf(importer).getResultCode(), null);
        return toChild;
    }

    /** The picture library holds just these files. */
    public static void gallery(File... pictures) {
        // Cleared first, so files from earlier tests do not remain in the static list.
        Gallery.paths.clear();
        for (File f : pictures) Gallery.paths.add(f.getPath());
        // Registered under the MediaStore authority, so the app's media queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }
}
