package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.Phone.CameraActivity;
import com.lorsalin.framelibs.Global.Phone.ImportImageActivity;
import com.lorsalin.framelibs.Global.Phone.ShowChildImageActivity;
import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.Entity.GcEntity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.LaunchActivity.ReleaseAcitivity;
import com.ralteto.HjzLsd.MainActivity.Adapter.GcFramentAdapter;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.UserLoginActivity.Entity.LoginInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** J14 (the exhibition wall) and J15 (publishing to it), through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WallJobsTest {
    /** The phone's picture store, as ImportImageActivity reads it: one DATA column of file paths. */
    public static class Media extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void publishedPostWithTwoPicturesHeadsTheWall() throws Exception {
        Media.paths.clear();
        Media.paths.add(image("DCIM/Camera/a.jpg"));
        Robolectric.buildContentProvider(Media.class).create("media");
        AppHarness.login(AppHarness.TEACHER, "S01");
        ActivityController<MainActivityThis> mainCtl = Robolectric.buildActivity(MainActivityThis.class).setup();
        MainActivityThis main = openWall(mainCtl);
        main.findViewById(R.id.editimageview).performClick();
        mainCtl.pause().stop();
        ReleaseAcitivity release = Robolectric.buildActivity(ReleaseAcitivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) release.findViewById(R.id.commentET)).setText("运动会照片");

        // a picture by the camera: shoot, crop (the phone's crop screen writes its output), save and go on, back
        Intent camIntent = addPicture(release, "拍照");
        CameraActivity camera = shutter(camIntent);
        camera.findViewById(R.id.custom_tv_crop).performClick();
        Intent crop = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        image(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, null);
        camera.findViewById(R.id.camera_btn_save_continue).performClick();
        camera.onBackPressed();
        shadowOf(release).receiveResult(camIntent, shadowOf(camera).getResultCode(), null);
        assertTrue(AppHarness.app().fetchListPath().get(0).contains("/Temp/"));

        // a picture from the gallery: album, tick, done
        Intent impIntent = addPicture(release, "导入");
        ImportImageActivity importer = Robolectric.buildActivity(ImportImageActivity.class, impIntent).setup().get();
        GridView albums = importer.findViewById(R.id.main_grid);
        waitFor(() -> albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        Intent childIntent = shadowOf(importer).getNextStartedActivity();
        ShowChildImageActivity child = Robolectric.buildActivity(ShowChildImageActivity.class, childIntent).setup().get();
        GridView pictures = child.findViewById(R.id.child_grid);
        waitFor(() -> pictures.getChildCount() == 1);
        pictures.getChildAt(0).findViewById(R.id.childLinearLayout).performClick();
        clickText(child.getWindow().getDecorView(), "完  成");
        shadowOf(importer).receiveResult(childIntent, shadowOf(child).getResultCode(), null);
        assertTrue(importer.isFinishing());
        shadowOf(release).receiveResult(impIntent, shadowOf(importer).getResultCode(), null);
        GridView chosen = release.findViewById(R.id.gCGridView);
        waitFor(() -> chosen.getChildCount() == 3);

        int toasts = ShadowToast.shownToastCount();
        release.findViewById(R.id.rightBTN).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2); // one answer per picture
        assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(release.isFinishing());

        mainCtl.start().resume();
        ListView list = wallList(main);
        waitFor(() -> rowCount(list) == 1 && row(list, 0) != null);
        View head = row(list, 0);
        assertEquals("运动会照片", text(head, R.id.content));
        assertEquals("张老师", text(head, R.id.teacherName));
        assertTrue(text(head, R.id.time).matches("发布时间：\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
        GridView pics = head.findViewById(R.id.my_gradView);
        waitFor(() -> pics.getChildCount() == 2);
        pics.getChildAt(1).findViewById(R.id.m_gcGridview).performClick(); // a tap opens the viewer there, view-only
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(1, viewer.getIntExtra("NotDeleted", 0));
        Robolectric.buildActivity(FileManagerActivity.class, viewer).setup();
    }

    @Test
    public void wallPagesAtTheEndAndRefreshes() throws Exception {
        for (int i = 1; i <= 12; i++) post(AppHarness.TEACHER, "第" + i + "条");
        ListView list = wallList(openWall(AppHarness.TEACHER));
        waitFor(() -> rowCount(list) == 10);
        assertEquals("第12条", text(row(list, 0), R.id.content));

        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        drag(list, 300, 280, 240, 200, 160, 120, 120); // pull up at the end: page 2
        waitFor(() -> rowCount(list) == 12);

        post(AppHarness.TEACHER, "第13条");
        while (list.getFirstVisiblePosition() > 0) { list.scrollListBy(-300); waitFor(() -> true); } // scroll back up
        drag(list, 60, 80, 160, 300, 450, 600, 600); // pull down: page 1 as long as the list held
        waitFor(() -> "第13条".equals(text(row(list, 0), R.id.content)));
        assertEquals(12, rowCount(list));
    }

    @Test
    public void cachedWallShowsWhenServerIsDown() throws Exception {
        post(AppHarness.TEACHER2, "上次看到的");
        ListView first = wallList(openWall(AppHarness.TEACHER));
        waitFor(() -> rowCount(first) == 1);
        server.stop();
        server = null;

        MainActivityThis main = openWall(Robolectric.buildActivity(MainActivityThis.class).setup());
        ListView list = wallList(main);
        TextView updated = main.findViewById(R.id.head_lastUpdatedTextView);
        waitFor(() -> updated.getText().toString().startsWith("最近更新")); // the failed refresh has ended
        assertEquals(1, rowCount(list));
        assertEquals("上次看到的", text(row(list, 0), R.id.content));
        assertEquals(View.GONE, main.findViewById(R.id.gcimageblank).getVisibility());
    }

    @Test
    public void ownPostIsDeletedAnothersIsRefused() throws Exception {
        post(AppHarness.TEACHER2, "刘老师的");
        post(AppHarness.TEACHER, "我的");
        ListView list = wallList(openWall(AppHarness.TEACHER));
        waitFor(() -> rowCount(list) == 2);

        confirmDelete(row(list, 0));
        waitFor(() -> rowCount(list) == 1);
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
        assertEquals("刘老师的", text(row(list, 0), R.id.content));

        confirmDelete(row(list, 0));
        waitFor(() -> "非本账号分享，无法删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rowCount(list));
    }

    @Test
    public void publishingWithoutPictureOrWithOverlongTextIsRefused() {
        AppHarness.login(AppHarness.TEACHER, "S01");
        ReleaseAcitivity release = Robolectric.buildActivity(ReleaseAcitivity.class).setup().get();
        release.findViewById(R.id.rightBTN).performClick();
        assertEquals("要发表图片", ShadowToast.getTextOfLatestToast());

        shoot(release);
        ((EditText) release.findViewById(R.id.commentET)).setText(new String(new char[101]).replace('\0', '字'));
        release.findViewById(R.id.rightBTN).performClick();
        assertEquals("发布的文字过长", ShadowToast.getTextOfLatestToast());

        release.onBackPressed(); // unsent: asks first
        assertFalse(release.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("信息尚未发布，您确定要退出吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(release::isFinishing);
        assertTrue(AppHarness.app().fetchListPath().isEmpty());
    }

    @Test
    public void pageNumberComesFromTheCountHeldAndThePostShowsItsDate() {
        assertEquals(1, Global.getInstance().getPageNum(0, 10));
        assertEquals(2, Global.getInstance().getPageNum(10, 10));
        assertEquals(3, Global.getInstance().getPageNum(11, 10));

        MainActivityThis main = openWall(AppHarness.TEACHER);
        Fragment wall = main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout); // the tab added last
        List<GcEntity> posts = new AbstractGson<List<GcEntity>>() {
        }.fromJson("[{\"name\":\"张老师\",\"shareDateTime\":\"2015-06-01 09:05:30\",\"shareWord\":\"\",\"images\":[]}]");
        View v = new GcFramentAdapter(wall, posts, wallList(main), new Handler()).getView(0, null, wallList(main));
        assertEquals("发布时间：2015/06/01 09:05", text(v, R.id.time));
        assertEquals(View.GONE, v.findViewById(R.id.content).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the "+" cell of the publish grid and the dialog's choice; gives the screen it starts. */
    private static Intent addPicture(ReleaseAcitivity release, String choice) {
        GridView grid = release.findViewById(R.id.gCGridView);
        waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount());
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.commentReIV).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
        AppHarness.waitFor(() -> true);
        return shadowOf(release).getNextStartedActivityForResult().intent;
    }

    /** Shares one small picture to the square as this teacher, by the app's own E16 request. */
    private static void post(String mobile, String word) throws Exception {
        MyApplication app = AppHarness.app();
        LoginInfoEntity who = AppHarness.login(mobile, "S01");
        Map<String, String> map = Global.fetchWebServiceMap(app);
        map.put("action", "sharePhotoWall");
        map.put("authCode", who.getAuthCode());
        map.put("uid", who.getUid());
        map.put("sid", who.getSid());
        map.put("shareWord", word);
        map.put("pwid", app.fetchUUID().toString().replace("-", "").toUpperCase());
        map.put("shareWhere", "square");
        Map<String, String> file = new HashMap<>();
        file.put(app.fetchUUID().toString(), image("DCIM/p.jpg"));
        boolean[] done = new boolean[1];
        app.fetchWebAPI().getPostFile(app.InitUrl(app.fetchWebAPI().common), map, file, new APIResponse<String>(app) {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        }, null);
        waitFor(() -> done[0]);
    }

    /** A picture by the framework's camera: open it from the "+" cell, shoot, save. */
    private static void shoot(ReleaseAcitivity release) {
        Intent camIntent = addPicture(release, "拍照");
        CameraActivity camera = shutter(camIntent);
        camera.findViewById(R.id.camera_btn_save).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(release).receiveResult(camIntent, shadowOf(camera).getResultCode(), null);
    }

    /** The camera screen with its preview up, after one press of the shutter. */
    private static CameraActivity shutter(Intent intent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        SurfaceView surface = camera.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        camera.findViewById(R.id.camera_btn_take_picture).performClick();
        return camera;
    }

    private static void confirmDelete(View row) {
        row.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** A finger put down at the first y, moved through the others, lifted at the last. */
    private static void drag(View v, int... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, action, 100, ys[i], 0));
        }
        waitFor(() -> true);
    }

    private static MainActivityThis openWall(String mobile) {
        AppHarness.login(mobile, "S01");
        return openWall(Robolectric.buildActivity(MainActivityThis.class).setup());
    }

    private static MainActivityThis openWall(ActivityController<MainActivityThis> ctl) {
        MainActivityThis main = ctl.get();
        ((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
        waitFor(() -> main.findViewById(R.id.gc_Listview) != null);
        return main;
    }

    private static ListView wallList(MainActivityThis main) {
        return ((CustomListViewPullDownView) main.findViewById(R.id.gc_Listview)).getListView();
    }

    private static int rowCount(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view of post i when it is laid out, else null. */
    private static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void clickText(View v, String text) {
        View found = find(v, text);
        if (found == null) throw new AssertionError("no view shows " + text);
        found.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** A small JPEG at this path, absolute or under external storage. */
    private static String image(String path) throws Exception {
        File f = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xFF0000);
        ImageIO.write(img, "jpg", f);
        return f.getPath();
    }
}
