/*
 * Runs capturing, importing, choosing, sharing, deleting and viewing photo-wall items through the
 * app's own activities under Robolectric, with a server rule and a logged-in teacher. setUp mounts
 * external storage with plenty of free blocks, registers a back and a front camera, and calls
 * gallery() with no files; single tests override any of these. Screens are built with Robolectric
 * controllers and driven by clicks and touch events. Much of the app's work finishes later on the
 * main looper, so settle and until advance the looper clock, and busy reports a shown
 * MessageDialog. Results are read three ways: from text collected off the view tree, from row
 * counts in the app's SQLite tables, and from the server's own pages fetched with get.
 */
package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.Global.Phone.ImportImageActivity;
import com.ralteto.HjzLsd.CameraActivity.Activity.CameraActivity;
import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Activity.PlayVideoActivity;
import com.ralteto.HjzLsd.ChooseActivity.Activity.ChooseActivity;
import com.ralteto.HjzLsd.ChooseActivity.Activity.ChooseDetailActivity;
import com.ralteto.HjzLsd.CustomControl.ShareDialog;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.PhotoWallDetailEntity;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.PhotoWallDetailActivity.Activty.PhotoWallDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Capture, share and view (J7-J13), through the app's screens with the server stand-in in-process. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * JUnit builds a new test instance, and so a new Server, for each test method.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    /**
     * The home controller is kept as a field so backHome can pause and resume the same activity
     * instead of building a new one.
     */
    private ActivityController<MainActivityThis> home;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks. With 4096-byte blocks
        // this leaves ample space until the low-storage test sets 10 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop index doubles as the facing value, so camera 0 faces back and camera 1
            // faces front.
            info.facing = id; // 0 back, 1 front
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        gallery();
        login(TEACHER, "S01");
    }

    /** Lets half a second pass on the main looper. */
    private static void settle() {
        // idleFor advances the looper clock by 500 ms and runs everything due in that span,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets time pass on the main looper (callbacks, layout) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Each try advances 100 ms before checking, so delayed callbacks get their turn
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
        // After the condition holds, settle runs follow-up work such as dismissing dialogs before
        // the test goes on.
        settle();
    }

    /** A "正在加载.."-style wait dialog is up. */
    private static boolean busy() {
        // Only MessageDialog instances count. AlertDialog confirms and the share dialog never make
        // this true.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MessageDialog && d.isShowing()) return true;
        return false;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Every visible text of the tree, in order, joined by '|'. */
    private static String texts(View v) {
        // Both GONE and INVISIBLE views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        // Children are walked depth-first in child order. A wall cell with a count and a status
        // reads as, for example, "共2张|已分享|".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The home tab's wall cell whose count reads this text ("共N张"). */
    private static View cell(Activity main, String count) {
        TextView t = find(root(main), count);
        assertNotNull("no cell " + count + " in " + texts(root(main)), t);
        // This assumes the count text sits two levels inside the clickable cell. A different
        // nesting makes the click land on the wrong view.
        return (View) t.getParent().getParent();
    }

    /** The screen built, shown and settled. */
    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate and resume, and visible
        // attaches its window so views lay out.
        T a = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return a;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is the one the from activity started for type, so the new screen gets the
        // same extras the app passed.
        return show(type, started(from, type));
    }

    private MainActivityThis home() {
        // Each call replaces the controller in the field, and backHome then works on this latest
        // one.
        home = Robolectric.buildActivity(MainActivityThis.class).setup().visible();
        until(() -> !busy()); // "正在加载.." around E12
        return home.get();
    }

    /** Back on the home tab after other screens. */
    private void backHome() {
        // Pausing and resuming makes the home tab reload as it would on returning from another
        // screen.
        home.pause().resume();
        until(() -> !busy());
    }

    /** A row of this user's local MyPhotoWall table, shared on the given day. */
    private static void localWall(String id, int status, int count, long day, String time) {
        MyPhotoWallEntity e = new MyPhotoWallEntity();
        e.setId(id);
        // The uid is always U1001. Tests that need another owner's wall rely on the server, not on
        // this column.
        e.setUid("U1001");
        e.setShareMode("0");
        // Status 0 shows as "未分享" and 1 as "已分享" in the assertions below. The test at 641 uses 2
        // for a share in progress.
        e.setShareStatus(status);
        e.setPhotoCount(count);
        e.setContentType(1);
        // For example, localWall("G1", 1, 3, now, "09:00:00") stores today's yyyy-MM-dd and then
        // that date followed by " 09:00:00".
        e.setShareDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(day)));
        e.setShareDateTime(e.getShareDate() + " " + time);
        app().fetchDBSQLite().insertData("MyPhotoWall", e.fetchContentValues());
    }

    private static int rows(String table, String where) {
        // The where clause goes in as raw SQL, so "1=1" counts every row.
        return app().fetchDBSQLite().getTableDataCount(table, where);
    }

    /** Camera: gallery button, the album, these picks, 完成; the camera gets the result. */
    private static Intent importPictures(CameraActivity camera, int picks) {
        camera.findViewById(R.id.lookGallery).performClick();
        // The picker is opened with the intent the camera started, and the returned intent is the
        // one handed back to the camera.
        return pickFromGallery(camera, started(camera, ImportImageActivity.class), picks);
    }

    /** Home, the camera, these pictures from the album, 分享: the choose screen, every item ticked. */
    private ChooseDetailActivity chooseImported(int picks) {
        MainActivityThis main = home();
        main.findViewById(R.id.tab_rb_c).performClick();
        CameraActivity camera = next(main, CameraActivity.class);
        importPictures(camera, picks);
        find(root(camera), "分享").performClick();
        // The item count asserted in later tests matches the number of picks, since every item
        // comes ticked.
        return next(camera, ChooseDetailActivity.class);
    }

    /** Home, the shared wall of two items, its first item in the viewer. */
    private FileManagerActivity viewFirstOfTwo() {
        MainActivityThis main = home();
        cell(main, "共2张").performClick();
        PhotoWallDetailActivity detail = next(main, PhotoWallDetailActivity.class);
        GridView grid = detail.findViewById(R.id.choose_grid_look);
        // The grid is waited on because the wall's items arrive by request after the screen opens.
        until(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).performClick();
        return next(detail, FileManagerActivity.class);
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void capturedPhotoBecomesAGroupOnTheHomeTabAndIsOfferedForSharing() {
        MainActivityThis main = home();
        // With no walls stored, the home tab shows the blank image.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageblank).getVisibility());
        main.findViewById(R.id.tab_rb_c).performClick();
        CameraActivity camera = next(main, CameraActivity.class);
        camera.findViewById(R.id.cameraIVTalk).performClick();
        until(() -> !busy()); // "正在保存..."
        camera.onBackPressed();
        // shootingMode '1' marks a camera shot, while imports at 554 are '2'.
        assertEquals(1, rows("PhotoWallDetail", "shootingMode='1' and contentType=1"));
        backHome();
        // A new photo forms today's group with the date, the count 1 and the unshared status.
        assertTrue(texts(root(main)), texts(root(main)).contains("今天|" + new SimpleDateFormat("MM/dd").format(new Date()) + "|共1张|未分享|"));
        // J9: the choose screen lists the unshared group and opens it for sharing
        main.findViewById(R.id.main_choose_img).performClick();
        ChooseActivity choose = next(main, ChooseActivity.class);
        ((View) find(root(choose), "共1张").getParent().getParent()).performClick();
        ChooseDetailActivity detail = next(choose, ChooseDetailActivity.class);
        assertEquals(1, ((GridView) detail.findViewById(R.id.choose_grid)).getAdapter().getCount());
    }

    @Test
    public void importedGroupSharedToTwoStudentsIsASharedWallWithThoseStudents() throws Exception {
        gallery(jpeg("a.jpg"), jpeg("b.jpg"));
        ChooseDetailActivity choose = chooseImported(2);
        MainActivityThis main = home.get();
        assertEquals(2, rows("PhotoWallDetail", "shootingMode='2'"));
        choose.findViewById(R.id.choose_share).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        ExpandableListView classes = dialog.findViewById(R.id.shareListView);
        ExpandableListAdapter adapter = classes.getExpandableListAdapter();
        // Ticks the first two students of the first class group. Each child view is built fresh
        // with a null convertView, and its checkbox is clicked.
        for (int c = 0; c < 2; c++) adapter.getChildView(0, c, false, null, classes).findViewById(R.id.shareItem2CB).performClick();
        ((EditText) dialog.findViewById(R.id.shareET)).setText("运动会");
        dialog.findViewById(R.id.shareBTN).performClick();
        confirm(); // 您确定要分享吗？
        until(() -> "成功分享".equals(ShadowToast.getTextOfLatestToast()));
        // The choose screen closes only because all its items were shared, leaving no unshared
        // wall row.
        assertTrue(choose.isFinishing()); // every item went, so the local group is gone
        assertEquals(0, rows("MyPhotoWall", "shareStatus=0"));

        backHome();
        assertTrue(texts(root(main)), texts(root(main)).contains("|共2张|已分享|"));
        cell(main, "共2张").performClick();
        PhotoWallDetailActivity detail = next(main, PhotoWallDetailActivity.class);
        until(() -> !busy() && texts(root(detail)).contains("已分享2人")); // items and targets come by two requests
        String shown = texts(root(detail));
        // The detail screen joins the two students' names with ", ".
        assertTrue(shown, shown.contains("运动会|") && shown.contains("今天|") && shown.contains("李小明, 王芳|"));
        assertEquals(2, ((GridView) detail.findViewById(R.id.choose_grid_look)).getAdapter().getCount());
    }

    @Test
    public void aTeacherWithNoClassesSharesToTheSquare() throws Exception {
        // This account has no classes, so the square checkbox is the only target left to tick.
        login("13800000003", "S01");
        gallery(jpeg("a.jpg"));
        chooseImported(1).findViewById(R.id.choose_share).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shareGCCB).performClick();
        dialog.findViewById(R.id.shareBTN).performClick();
        confirm(); // 您确定要分享吗？
        until(() -> "成功分享".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deletingKeepsAnItemUntickedBeforeItsCellWasReused() throws Exception {
        gallery(jpeg("a.jpg"), jpeg("b.jpg"));
        ChooseDetailActivity choose = chooseImported(2);
        GridView grid = choose.findViewById(R.id.choose_grid);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Items come in ticked, so this click unticks the first one.
        cell.performClick(); // the first item unticked
        // Passing the same view as convertView simulates scrolling. The tick state must stay with
        // the item, not the reused view.
        grid.getAdapter().getView(1, cell, grid); // its cell scrolled out and reused for the second
        choose.findViewById(R.id.choose_del).performClick();
        confirm();
        // Only the ticked second item is deleted, leaving the unticked first.
        assertEquals(1, rows("PhotoWallDetail", "1=1"));
    }

    @Test
    public void deletesAnUnsharedAndASharedWallButNotAnotherUsers() throws Exception {
        share("U1001", "A1001", "W1", "student", "", jpeg("a.jpg"));
        share("U1002", "A1002", "W2", "student", "", jpeg("b.jpg"));
        MainActivityThis main = home();
        // Day 0 places W2 on a day of its own, so its cell is the only one reading "共3张".
        localWall("W2", 1, 3, 0, "08:00:00"); // another teacher's wall
        localWall("L1", 0, 0, System.currentTimeMillis(), "08:00:00");
        for (String id : new String[]{"D1", "D2"}) {
            PhotoWallDetailEntity item = new PhotoWallDetailEntity();
            item.setId(id);
            item.setPid("L1");
            item.setContentType(1);
            app().fetchDBSQLite().insertData("PhotoWallDetail", item.fetchContentValues());
        }
        backHome();

        // W2 is owned by U1002 on the server, so deletion is refused with a toast even though the
        // local row carries U1001.
        cell(main, "共3张").performLongClick();
        confirm();
        until(() -> "非本账号分享，无法删除".equals(ShadowToast.getTextOfLatestToast()));
        cell(main, "共2张").performLongClick();
        confirm();
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
        // Deleting the unshared wall also removes its two detail rows.
        assertEquals(0, rows("PhotoWallDetail", "pid='L1'"));
        until(() -> find(root(main), "共2张") == null);
        // Without the reset, the earlier "删除完成" toast would already satisfy the check at 632.
        ShadowToast.reset();
        cell(main, "共1张").performLongClick();
        confirm();
        until(() -> find(root(main), "共1张") == null);
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
        // Only the refused wall W2 stays in the local table.
        assertEquals("[{\"id\":\"W2\"}]", app().fetchDBSQLite().getTableJsonData("MyPhotoWall", new String[]{"id"}));
        assertFalse(get("/api/account/myPhotoWall.html?uid=U1001").contains("W1"));
        assertTrue(get("/api/account/myPhotoWall.html?uid=U1002").contains("W2"));
    }

    @Test
    public void aWallStillBeingSharedIsDeletedOnTheServer() throws Exception {
        share("U1001", "A1001", "W5", "student", "", jpeg("a.jpg"));
        localWall("W5", 2, 1, System.currentTimeMillis(), "08:00:00"); // 正在分享: its item is still here
        PhotoWallDetailEntity item = new PhotoWallDetailEntity();
        item.setId("D5");
        item.setPid("W5");
        item.setContentType(1);
        app().fetchDBSQLite().insertData("PhotoWallDetail", item.fetchContentValues());
        MainActivityThis main = home();
        cell(main, "共1张").performLongClick();
        confirm();
        // Deleting a wall still being shared goes to the server, so the test waits for the wait
        // dialog to close.
        until(() -> !busy());
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("MyPhotoWall", "id='W5'"));
        assertFalse(get("/api/account/myPhotoWall.html?uid=U1001").contains("W5"));
    }

    @Test
    public void viewerDeletesACapturedItem() {
        MainActivityThis main = home();
        main.findViewById(R.id.tab_rb_c).performClick();
        CameraActivity camera = next(main, CameraActivity.class);
        camera.findViewById(R.id.cameraIVTalk).performClick();
        until(() -> !busy());
        // Voice mode is chosen, and checking then unchecking the box records one sound item,
        // stored as contentType 3.
        camera.findViewById(R.id.cameraRBSound).performClick();
        android.widget.CheckBox sound = camera.findViewById(R.id.cameraCBSound);
        sound.setChecked(true);
        sound.setChecked(false);
        assertEquals(2, rows("PhotoWallDetail", "1=1"));
        camera.findViewById(R.id.lookImportImg).performClick();
        FileManagerActivity viewer = next(camera, FileManagerActivity.class);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.image_preview_tv_num)).getText().toString());
        viewer.findViewById(R.id.imagePreviewDelete).performClick();
        confirm();
        // The item deleted is the one shown first, the recording. The count drops from "1/2" to
        // "1/1" and leaves the photo.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.image_preview_tv_num)).getText().toString());
        assertEquals(0, rows("PhotoWallDetail", "contentType=3"));
        assertEquals(1, rows("PhotoWallDetail", "contentType=1"));
    }

    @Test
    public void viewerSavesToThePhoneSharesToWeChatAndPlays() throws Exception {
        File picture = jpeg("a.jpg"), voice = new File(picture.getParentFile(), "v.mp3");
        // The file starts with an "ID3" header, which the check at 707 expects back from the
        // server.
        Files.write(voice.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        share("U1001", "A1001", "W3", "student", "", picture, voice);
        FileManagerActivity viewer = viewFirstOfTwo();

        longPressAndChoose(viewer, 0); // 保存到手机
        until(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        File saved = Global.myFile;
        // fetchPath's result ends with "/", so the parent path has one appended before comparing.
        assertEquals(app().fetchPath(app().getString(R.string.downPath)), saved.getParent() + "/");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));

        longPressAndChoose(viewer, 1); // 分享给微信好友
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        ((ViewPager) viewer.findViewById(R.id.previewViewPager)).setCurrentItem(1);
        settle();
        View play = null;
        ViewPager pager = viewer.findViewById(R.id.previewViewPager);
        // ViewPager keeps neighbouring pages as children too, so the loop picks the one whose play
        // button is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i).findViewById(R.id.playIV);
            if (p.getVisibility() == View.VISIBLE) play = p;
        }
        assertNotNull(play);
        play.performClick();
        Intent player = started(viewer, PlayVideoActivity.class);
        String url = player.getStringExtra("url");
        assertTrue(url, url.startsWith(BASE + "/upload/") && url.endsWith(".mp3"));
        assertTrue(get(url).startsWith("ID3"));
        // Opening the player checks that it starts with the url extra it was given.
        show(PlayVideoActivity.class, player);
    }

    /** A level finger movement across the screen, lifted after this many milliseconds. */
    private static void swipe(Activity a, float fromX, float toX, long ms) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 4; i++)
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 5, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, toX, 200, 0));
        settle();
    }

    @Test
    public void viewerTurnsThePageOnAQuickSwipeAndClosesOnATap() throws Exception {
        share("U1001", "A1001", "W4", "student", "", jpeg("a.jpg"), jpeg("b.jpg"));
        FileManagerActivity viewer = viewFirstOfTwo();
        // A 280-pixel swipe in 100 ms turns to the second page without closing the viewer.
        swipe(viewer, 300, 20, 100);
        assertFalse(viewer.isFinishing());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.previewViewPager)).getCurrentItem());
        // A 1-pixel move over 50 ms counts as a tap, and a tap closes the viewer.
        swipe(viewer, 150, 151, 50);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void modeSwipesWorkAfterAVideoOnTheFrontCamera() {
        MainActivityThis main = home();
        main.findViewById(R.id.tab_rb_c).performClick();
        CameraActivity camera = next(main, CameraActivity.class);
        // the window manager tells the window it is on screen, so the chronometer ticks
        ReflectionHelpers.callInstanceMethod(root(camera).getParent(), "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        camera.findViewById(R.id.cameraRBVideo).performClick();
        // With two cameras registered, this switches to camera 1, the front one.
        camera.findViewById(R.id.cameraCheck).performClick(); // the front camera
        CheckBox video = camera.findViewById(R.id.cameraCBVideo);
        video.setChecked(true);
        // Two seconds on the looper clock let the chronometer tick away from "00:00".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("00:00", text(camera, R.id.timeChronometer));
        video.setChecked(false);
        // Stopping the recording stores one video row, contentType 2.
        assertEquals(1, rows("PhotoWallDetail", "contentType=2"));
        // A leftward swipe moves the mode from video to the photo radio button.
        swipe(camera, 300, 20, 100);
        assertTrue(((RadioButton) camera.findViewById(R.id.cameraRBTalk)).isChecked());
    }

    @Test
    public void aPhoneWithOneCameraTakesPhotosAroundALeaveAndStopsAVideoOnLowStorage() {
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // back
        MainActivityThis main = home();
        main.findViewById(R.id.tab_rb_c).performClick();
        // The controller is kept so the test can pause and resume the camera while a save is
        // running.
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, started(main, CameraActivity.class)).setup().visible();
        CameraActivity camera = c.get();
        camera.findViewById(R.id.cameraIVTalk).performClick();
        c.pause(); // left while "正在保存..."
        until(() -> !busy());
        c.resume();
        camera.findViewById(R.id.cameraIVTalk).performClick();
        until(() -> !busy());
        // Both photos are saved, including the one taken just before the pause.
        assertEquals(2, rows("PhotoWallDetail", "contentType=1"));
        camera.findViewById(R.id.cameraRBVideo).performClick();
        CheckBox video = camera.findViewById(R.id.cameraCBVideo);
        video.setChecked(true);
        // The storage drop happens mid-recording. Stopping must still end the recording and bring
        // back the mode buttons.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10); // 40 KB left
        video.setChecked(false);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.cameraRG).getVisibility()); // recording over, modes back
    }

    private static void longPressAndChoose(FileManagerActivity viewer, int item) {
        long now = SystemClock.uptimeMillis();
        // A DOWN with no UP, held past the platform's long-press timeout by the 900 ms idle, acts
        // as a long press.
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        AlertDialog menu = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) menu = (AlertDialog) d;
        shadowOf(menu).clickOnItem(item);
        settle();
    }

    // ------------------------------------------------------------ rules

    @Test
    @Config(qualifiers = "h1600dp") // all three days on screen
    public void homeGroupsWallsByDayNewestFirstWithTodayAndYesterday() {
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        localWall("G1", 1, 3, now, "09:00:00");
        localWall("G2", 1, 5, now, "10:00:00");
        // G3 is inserted before G4 but is older, so the expected order shows sorting by day, not
        // by insertion.
        localWall("G3", 1, 7, now - 3 * day, "10:00:00");
        localWall("G4", 1, 4, now - day, "10:00:00");
        SimpleDateFormat md = new SimpleDateFormat("MM/dd"), y = new SimpleDateFormat("yyyy");
        String shown = texts(root(home()));
        // Today's 10:00 wall (5) comes before its 09:00 wall (3). Days older than yesterday show
        // MM/dd followed by the year instead of a label.
        String expected = "今天|" + md.format(new Date(now)) + "|共5张|已分享|共3张|已分享|"
                + "昨天|" + md.format(new Date(now - day)) + "|共4张|已分享|"
                + md.format(new Date(now - 3 * day)) + "|" + y.format(new Date(now - 3 * day)) + "|共7张|已分享|";
        assertTrue(shown, shown.contains(expected));
    }

    @Test
    @Config(qualifiers = "h1600dp") // all three days on screen
    public void chooseScreenLabelsEveryDayAndTodayOnlyToday() {
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        Calendar yearAgo = Calendar.getInstance();
        // Going back one year keeps the same month and day, so only the year label tells this day
        // apart from today's date.
        yearAgo.add(Calendar.YEAR, -1); // the same day of the month
        long[] days = {now - 3 * day, yearAgo.getTimeInMillis(), yearAgo.getTimeInMillis() - 3 * day};
        SimpleDateFormat md = new SimpleDateFormat("MM/dd"), y = new SimpleDateFormat("yyyy");
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            localWall("L" + i, 0, i + 1, days[i], "10:00:00");
            // Here the status comes before the count, the reverse of the home tab. Counts 1, 2 and
            // 3 follow the newest-first order of days.
            expected.append(md.format(new Date(days[i]))).append('|').append(y.format(new Date(days[i]))).append("|未分享|共").append(i + 1).append("张|");
        }
        String shown = texts(root(show(ChooseActivity.class, null)));
        assertTrue(shown, shown.contains(expected));
    }

    @Test
    public void atMostEightItemsAreCapturedOrImported() throws Exception {
        File[] eight = new File[8];
        for (int i = 0; i < 8; i++) eight[i] = jpeg(i + ".jpg");
        gallery(eight);
        MainActivityThis main = home();
        main.findViewById(R.id.tab_rb_c).performClick();
        CameraActivity camera = next(main, CameraActivity.class);
        importPictures(camera, 6);
        ShadowToast.reset();
        // The second intent's Importsize extra tells the album 6 are already taken. Only two more
        // fit, so the third pick is refused with a toast.
        Intent second = importPictures(camera, 3); // the album knows 6 are taken: the third pick is refused
        assertEquals(6, second.getIntExtra("Importsize", -1));
        assertEquals("最多分享8张", ShadowToast.getTextOfLatestToast());
        // Six plus two makes 8 rows, the cap, so the shutter and gallery button are refused below.
        assertEquals(8, rows("PhotoWallDetail", "1=1"));
        camera.findViewById(R.id.cameraIVTalk).performClick();
        assertEquals("最多只能拍8张", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        camera.findViewById(R.id.lookGallery).performClick();
        assertEquals("最多分享8张", ShadowToast.getTextOfLatestToast());
        // No picker starts once the cap is reached.
        assertNull(shadowOf(camera).getNextStartedActivity());
    }
}
