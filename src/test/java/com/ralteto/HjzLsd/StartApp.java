/*
 * Runs the app from its launcher screen the way a first run goes, against the server that
 * AppHarness.startServer gives, and records every screen it reaches. start builds the launch
 * activity and then loops. In each pass, show prints the visible texts and pictures of the
 * screen's view tree and writes a PNG of it, plus one of a dialog the screen owns. Then next waits
 * for that screen to start another activity and builds it. The loop ends when a screen starts
 * nothing within the wait limit. The server is stopped on every exit, failures included. Native
 * graphics mode makes drawing a view into a Bitmap give real pixels.
 */
package com.ralteto.HjzLsd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteto.HjzLsd.LaunchActivity.LaunchActivityThis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start: runs the app as a user would see it on a clean install (server stand-in in-process, the launcher
 * screen through MyApplication), follows each screen it starts, prints the text each one shows and writes a PNG
 * of it under target/ (or the build directory). Not matched by surefire's default names; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppHarness.startServer();
        try {
            Activity screen = Robolectric.buildActivity(LaunchActivityThis.class).setup().get();
            // n numbers the screens from 1 and prefixes each PNG's name; a null from next ends the
            // loop.
            for (int n = 1; screen != null; n++) {
                show(screen, n);
                screen = next(screen);
            }
        } finally {
            // In finally, so a screen that throws still stops the server.
            server.stop();
        }
    }

    /** Waits (up to 20 s: the splash waits 8 s on a first run) for the screen to start another, and builds it. */
    private static Activity next(Activity from) throws Exception {
        // A wall-clock deadline. Each pass idles the main looper to run posted work, such as the
        // splash's delayed start, then sleeps 50 ms so work on other threads can move on. Past the
        // deadline, null means this screen started nothing.
        long end = System.currentTimeMillis() + 20000;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end)
                return null;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The started intent names its target only by class name, so the class is loaded and
        // checked to be an Activity. It is then built with that same intent as its getIntent().
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume; the idle after it runs what those steps posted,
        // so the printed tree is the loaded one.
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /**
     * The file name is "n-SimpleName". A dialog is included only if it is the latest one, still
     * showing and owned by this activity, so a dialog left by an earlier screen is not printed
     * again.
     */
    private static void show(Activity activity, int n) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== screen " + n + ": " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        write(root, n + "-" + name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("--- dialog");
            print(dialog.getWindow().getDecorView());
            write(dialog.getWindow().getDecorView(), n + "-" + name + "-dialog");
        }
    }

    /**
     * Depth-first over the view tree; an invisible or gone view is skipped with its whole subtree.
     * A TextView prints its text, or its hint when the text is empty. An ImageView counts as a
     * picture only with a drawable and a nonzero laid-out width.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // EditText and Button are both TextViews, so the kind is picked by testing the
            // subclasses before falling back to plain text.
            String kind = v instanceof EditText ? "field" : v instanceof android.widget.Button ? "button" : "text";
            if (t.length() > 0)
                System.out.println("  [" + kind + "] " + t.getText());
            else if (t.getHint() != null)
                System.out.println("  [" + kind + ", hint] " + t.getHint());
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getWidth() > 0)
            System.out.println("  [picture] " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }

    /**
     * A view not yet laid out, width 0, is measured at exactly the screen width and at most the
     * screen height, then laid out at its measured height. For example, on a 480x800 px screen, a
     * dialog decor measuring 300 tall gives a 480x300 picture.
     */
    private static void write(View root, String name) throws Exception {
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        int w = root.getWidth() > 0 ? root.getWidth() : dm.widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : dm.heightPixels;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            h = root.getMeasuredHeight();
            root.layout(0, 0, w, h);
        }
        // createBitmap rejects a zero height, so the height is kept at least 1.
        Bitmap bitmap = Bitmap.createBitmap(w, Math.max(h, 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // beside test-classes: target/screens (or the -DbuildDir directory)
        File dir = new File(new File(StartApp.class.getClassLoader().getResource("robolectric.properties").toURI())
                .getParentFile().getParentFile(), "screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file.getPath() + ")");
    }
}
