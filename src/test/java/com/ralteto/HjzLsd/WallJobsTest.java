/*
 * Robolectric tests of the wall tab on the main screen and of the publish screen that feeds it,
 * run with the server rule and with external storage reported as mounted. post seeds the wall by
 * sharing one small JPEG as a given user, and openWall or mainTab then shows the tab. row and
 * rowCount read the pull-down view's inner ListView while skipping its header and footer.
 * Publishing goes through addPicture, which taps the grid's last cell and a dialog choice and
 * returns the intent started for a result. shutter opens the framework camera on that intent and
 * presses the shutter once, and shoot then saves.
 */
package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.Phone.CameraActivity;
import com.lorsalin.framelibs.Global.Phone.ImagePreViewActivity;
import com.lorsalin.framelibs.Global.SharePreferencesUtils.SharedPreferencesUtils;
import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.Entity.GcEntity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.LaunchActivity.ReleaseAcitivity;
import com.ralteto.HjzLsd.MainActivity.Adapter.GcFramentAdapter;
import com.ralteto.HjzLsd.MainActivity.Entity.PhotoWallDetailEntity;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** J14 (the exhibition wall) and J15 (publishing to it), through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WallJobsTest {
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();

    @Before
    public void setUp() {
        // Every test starts with mounted storage; the camera writes its pictures under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void publishedPostWithTwoPicturesHeadsTheWall() throws Exception {
        // One JPEG is put in the gallery before any screen opens, ready for the import step below.
        gallery(jpeg("a.jpg"));
        login(TEACHER, "S01");
        // The main screen is kept as a controller so it can be paused and stopped while the
        // publish screen is in front, then started and resumed afterwards, as on a device.
        ActivityController<MainActivityThis> mainCtl = Robolectric.buildActivity(MainActivityThis.class).setup();
        MainActivityThis main = mainTab(mainCtl, R.id.tab_rb_b, R.id.gc_Listview);
        main.findViewById(R.id.editimageview).performClick();
        mainCtl.pause().stop();
        ReleaseAcitivity release = follow(main, ReleaseAcitivity.class);
        ((EditText) release.findViewById(R.id.commentET)).setText("运动会照片");

        // a picture by the camera: shoot, crop (the phone's crop screen writes its output), save and go on, back
        Intent camIntent = addPicture(release, "拍照");
        CameraActivity camera = shutter(camIntent);
        camera.findViewById(R.id.custom_tv_crop).performClick();
        // The crop screen is started for a result. The test writes a JPEG at the EXTRA_OUTPUT path
        // that crop would fill, then reports RESULT_OK to the camera.
        Intent crop = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        jpeg(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, null);
        camera.findViewById(R.id.camera_btn_save_continue).performClick();
        camera.onBackPressed();
        shadowOf(release).receiveResult(camIntent, shadowOf(camera).getResultCode(), null);
        // The camera's picture is now the first entry in the app's path list, under a Temp folder.
        assertTrue(app().fetchListPath().get(0).contains("/Temp/"));

        // a picture from the gallery: album, tick, done
        pickFromGallery(release, addPicture(release, "导入"), 1);
        GridView chosen = release.findViewById(R.id.gCGridView);
        // Three cells: the two pictures plus the "+" cell.
        waitFor(() -> chosen.getChildCount() == 3);

        // Counted before sending, so only the toasts from this send are awaited.
        int toasts = ShadowToast.shownToastCount();
        release.findViewById(R.id.rightBTN).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2); // one answer per picture
        assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(release.isFinishing());

        // Resuming the main screen reloads the wall, where the new post is the only row.
        mainCtl.start().resume();
        ListView list = wallList(main);
        waitFor(() -> rowCount(list) == 1 && row(list, 0) != null);
        View head = row(list, 0);
        assertEquals("运动会照片", text(head, R.id.content));
        assertEquals("张老师", text(head, R.id.teacherName));
        // The label is followed by a yyyy/MM/dd HH:mm time.
        assertTrue(text(head, R.id.time).matches("发布时间：\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
        GridView pics = head.findViewById(R.id.my_gradView);
        waitFor(() -> pics.getChildCount() == 2);
        pics.getChildAt(1).findViewById(R.id.m_gcGridview).performClick(); // a tap opens the viewer there, view-only
        Intent viewer = started(main, FileManagerActivity.class);
        // position is the index of the tapped picture, 1 for the second.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(1, viewer.getIntExtra("NotDeleted", 0));
        open(FileManagerActivity.class, viewer);
    }

    @Test
    public void wallPagesAtTheEndAndRefreshes() throws Exception {
        // Twelve posts; the first page holds ten, newest first.
        for (int i = 1; i <= 12; i++) post("U1001", "A1001", "第" + i + "条");
        ListView list = wallList(openWall(TEACHER));
        waitFor(() -> rowCount(list) == 10);
        assertEquals("第12条", text(row(list, 0), R.id.content));

        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        drag(list, 300, 280, 240, 200, 160, 120, 120); // pull up at the end: page 2
        // Page 2 brings the remaining two, making 12.
        waitFor(() -> rowCount(list) == 12);

        post("U1001", "A1001", "第13条");
        while (list.getFirstVisiblePosition() > 0) { list.scrollListBy(-300); idle(); } // scroll back up
        drag(list, 60, 80, 160, 300, 450, 600, 600); // pull down: page 1 as long as the list held
        // After a 13th post, the refresh asks for as many rows as the list held, 12. The newest
        // post heads the list and the count stays at 12, not 13.
        waitFor(() -> "第13条".equals(text(row(list, 0), R.id.content)));
        assertEquals(12, rowCount(list));
    }

    @Test
    public void cachedWallShowsWhenServerIsDown() throws Exception {
        post("U1002", "A1002", "上次看到的");
        ListView first = wallList(openWall(TEACHER));
        waitFor(() -> rowCount(first) == 1);
        // After one successful load the server stops; the reopened tab must show the post it saw
        // before, not the blank image.
        server.stop();

        MainActivityThis main = mainTab(R.id.tab_rb_b, R.id.gc_Listview);
        ListView list = wallList(main);
        TextView updated = main.findViewById(R.id.head_lastUpdatedTextView);
        waitFor(() -> updated.getText().toString().startsWith("最近更新")); // the failed refresh has ended
        assertEquals(1, rowCount(list));
        assertEquals("上次看到的", text(row(list, 0), R.id.content));
        assertEquals(View.GONE, main.findViewById(R.id.gcimageblank).getVisibility());
    }

    @Test
    public void pullDownEndsWhileTheUserHasLocalPhotos() throws Exception {
        post("U1001", "A1001", "第一条");
        login(TEACHER, "S01");
        MainActivityThis main = mainTab(R.id.tab_rb_b, R.id.gc_Listview);
        ListView list = wallList(main);
        waitFor(() -> rowCount(list) == 1);
        TextView updated = main.findViewById(R.id.gc_Listview).findViewById(R.id.head_lastUpdatedTextView);
        waitFor(() -> updated.getText().toString().startsWith("最近更新"));

        PhotoWallDetailEntity photo = new PhotoWallDetailEntity(); // a photo of this teacher kept on the phone
        photo.setId("D1");
        photo.setUid("U1001");
        app().fetchDBSQLite().insertData("PhotoWallDetail", photo.fetchContentValues());
        // Cleared so the wait below sees the text set again only when this pull-down has ended.
        updated.setText("");
        drag(list, 60, 80, 160, 300, 450, 600, 600); // pull down: no request while local photos are kept
        waitFor(() -> updated.getText().toString().startsWith("最近更新")); // the refresh has ended
        // The row is unchanged, since the pull-down ended without loading anything new.
        assertEquals("第一条", text(row(list, 0), R.id.content));
    }

    @Test
    public void tappingTheBlankWallShowsTheCachedCopy() {
        login(TEACHER, "S01");
        app().getSharedPreferences("share_date", 0).edit().putString("gcEntities", "").commit(); // an empty cache: the wall sends one request, not two
        MainActivityThis main = mainTab(R.id.tab_rb_b, R.id.gc_Listview); // no posts yet
        View blank = main.findViewById(R.id.gcimageblank);
        waitFor(() -> blank.getVisibility() == View.VISIBLE);
        SharedPreferencesUtils.setParam(main, "gcEntities", new AbstractGson<List<GcEntity>>() { // as a failed first page leaves it
        }.fromJson("[{\"name\":\"张老师\",\"shareDateTime\":\"2015-06-01 09:05:30\",\"shareWord\":\"上次看到的\",\"images\":[]}]"));
        // Tapping the blank image hides it and lists what the preferences hold.
        blank.performClick();
        assertEquals(View.GONE, blank.getVisibility());
        ListView list = wallList(main);
        waitFor(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.content) != null); // laid out again
        assertEquals("上次看到的", text(row(list, 0), R.id.content));
    }

    @Test
    public void ownPostIsDeletedAnothersIsRefused() throws Exception {
        post("U1002", "A1002", "刘老师的");
        post("U1001", "A1001", "我的");
        ListView list = wallList(openWall(TEACHER));
        waitFor(() -> rowCount(list) == 2);

        // Newest first, so row 0 is this teacher's own post and is deleted. Then the other
        // teacher's post, now row 0, is refused with a toast and stays.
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
        login(TEACHER, "S01");
        // Opened with no intent. Sending with no picture is refused before the text is checked.
        ReleaseAcitivity release = open(ReleaseAcitivity.class, null);
        release.findViewById(R.id.rightBTN).performClick();
        assertEquals("要发表图片", ShadowToast.getTextOfLatestToast());

        shoot(release);
        ((EditText) release.findViewById(R.id.commentET)).setText(new String(new char[101]).replace('\0', '字'));
        release.findViewById(R.id.rightBTN).performClick();
        assertEquals("发布的文字过长", ShadowToast.getTextOfLatestToast());

        release.onBackPressed(); // unsent: asks first
        assertFalse(release.isFinishing());
        assertEquals("信息尚未发布，您确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor(release::isFinishing);
        // Confirming the exit leaves the app's path list empty, so the picture taken is dropped.
        assertTrue(app().fetchListPath().isEmpty());
    }

    @Test
    public void pageNumberComesFromTheCountHeldAndThePostShowsItsDate() {
        // getPageNum(held, size): 0 held gives page 1, 10 gives 2, and 11 gives 3. So any partly
        // filled page counts as a whole page before the next one.
        assertEquals(1, Global.getInstance().getPageNum(0, 10));
        assertEquals(2, Global.getInstance().getPageNum(10, 10));
        assertEquals(3, Global.getInstance().getPageNum(11, 10));

        MainActivityThis main = openWall(TEACHER);
        Fragment wall = main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout); // the tab added last
        List<GcEntity> posts = new AbstractGson<List<GcEntity>>() {
        }.fromJson("[{\"name\":\"张老师\",\"shareDateTime\":\"2015-06-01 09:05:30\",\"shareWord\":\"\",\"images\":[]}]");
        // The adapter is built directly on one parsed post. An empty share word hides the content
        // line, and the time drops the seconds: 09:05:30 shows as 09:05.
        View v = new GcFramentAdapter(wall, posts, wallList(main), new Handler()).getView(0, null, wallList(main));
        assertEquals("发布时间：2015/06/01 09:05", text(v, R.id.time));
        assertEquals(View.GONE, v.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void aShotThatCannotBeWrittenIsNotKept() throws Exception {
        login(TEACHER, "S01");
        ReleaseAcitivity release = open(ReleaseAcitivity.class, null);
        // The parent DCIM folder is created, but the Camera path itself is then made a plain file.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the camera folder goes: no photo can be written
        CameraActivity camera = shutter(addPicture(release, "拍照"));

        camera.findViewById(R.id.custom_tv_crop).performClick();
        // With no photo written, crop starts nothing, and both save buttons leave the camera open
        // with the no-storage toast.
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
        camera.findViewById(R.id.camera_btn_save_continue).performClick();
        camera.findViewById(R.id.camera_btn_save).performClick();
        assertEquals("未检测到SD卡", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        assertTrue(app().fetchListPath().isEmpty());
    }

    @Test
    public void theCameraTakesTheLargestPictureSizeItLists() {
        Camera.Parameters sizes = Camera.open().getParameters(); // the stand-in camera keeps one set per id
        // Two sizes are listed: 4000x2250 is 9,000,000 pixels and 2880x2880 is 8,294,400. The
        // camera is expected to pick 4000x2250, which is both the widest and the largest by area.
        sizes.set("picture-size-values", "4000x2250,2880x2880");
        try {
            login(TEACHER, "S01");
            shutter(addPicture(open(ReleaseAcitivity.class, null), "拍照"));
            assertEquals("4000x2250", sizes.get("picture-size"));
        } finally {
            // Restored in finally so the tests that follow see the usual size list.
            sizes.set("picture-size-values", "320x240,640x480,800x600");
        }
    }

    @Test
    public void aTapOnAPictureAtASecureAddressOffersNoDelete() {
        // A single https path at index 0. A tap is a down event followed by an up event 50 ms
        // later at the same point, and it leaves the delete control invisible.
        app().addListPath("https://127.0.0.1:8723/files/child.png");
        ImagePreViewActivity preview = open(ImagePreViewActivity.class, new Intent().putExtra("position", 0));
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.imagePreviewDelete).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the "+" cell of the publish grid and the dialog's choice; gives the screen it starts. */
    private static Intent addPicture(ReleaseAcitivity release, String choice) {
        GridView grid = release.findViewById(R.id.gCGridView);
        // Waits until every adapter item has a child, so the last child really is the "+" cell.
        waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount());
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.commentReIV).performClick();
        // The chosen option is found in the dialog by its text; idle then runs the posted start so
        // it is recorded.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice).performClick();
        idle();
        return shadowOf(release).getNextStartedActivityForResult().intent;
    }

    /** One small picture shared to the square by this teacher (of school S01). */
    private static void post(String uid, String authCode, String word) throws Exception {
        share(uid, authCode, "", "square", word, jpeg("p.jpg"));
    }

    /** A picture by the framework's camera: open it from the "+" cell, shoot, save. */
    private static void shoot(ReleaseAcitivity release) {
        Intent camIntent = addPicture(release, "拍照");
        CameraActivity camera = shutter(camIntent);
        // Saving finishes the camera, and its result code is passed back to the publish screen
        // explicitly.
        camera.findViewById(R.id.camera_btn_save).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(release).receiveResult(camIntent, shadowOf(camera).getResultCode(), null);
    }

    /** The camera screen with its preview up, after one press of the shutter. */
    private static CameraActivity shutter(Intent intent) {
        CameraActivity camera = open(CameraActivity.class, intent);
        SurfaceView surface = camera.findViewById(R.id.surfaceView);
        // Each registered callback is told its surface was created, so the camera sets up its
        // preview before the shutter is pressed.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        camera.findViewById(R.id.camera_btn_take_picture).performClick();
        return camera;
    }

    private static void confirmDelete(View row) {
        // A long press asks to delete the post, and confirm accepts the dialog.
        row.performLongClick();
        confirm();
    }

    private static MainActivityThis openWall(String mobile) {
        login(mobile, "S01");
        return mainTab(R.id.tab_rb_b, R.id.gc_Listview);
    }

    private static ListView wallList(MainActivityThis main) {
        return ((CustomListViewPullDownView) main.findViewById(R.id.gc_Listview)).getListView();
    }

    private static int rowCount(ListView list) {
        // The adapter's count includes the header and footer views, so both are subtracted.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view of post i when it is laid out, else null. */
    private static View row(ListView list, int i) {
        // A ListView's children are only the rows on screen, indexed from the first visible
        // position. Post i is therefore child headers + i − first visible; with 1 header, i 0 and
        // first visible 0, that is child 1. An index off screen gives null.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }
}
