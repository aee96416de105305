package com.ralteto.HjzLsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.ralteto.HjzLsd.ChildMainActivity.ChildMainActivity;
import com.ralteto.HjzLsd.ChildMainActivity.UpdateActivity;
import com.ralteto.HjzLsd.ChildMainActivity.UpdateInfoActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Entity.ChildEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.PhotoWallDetailActivity.Activty.PhotoWallDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** J16-J18: the students tab, a student's page, editing the parent's phone. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest {
    private StubServer server;
    private MainActivityThis main;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.login(AppHarness.TEACHER, "S01");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void choosingAClassListsOnlyItsStudents() {
        ListView list = openStudents(15);
        Spinner classes = main.findViewById(R.id.student_classscreen);
        assertEquals("请选择班级(共有2个班级)", classes.getItemAtPosition(0).toString());
        assertEquals("二年级1班", classes.getItemAtPosition(2).toString());
        classes.setSelection(2);
        AppHarness.waitFor(() -> texts(list, R.id.studentName).size() == 3);
        assertEquals(List.of("陈一鸣", "张可馨", "宋子轩"), texts(list, R.id.studentName));
        assertEquals(Collections.nCopies(3, "二年级1班"), texts(list, R.id.studentGrade));
    }

    @Test
    public void typingANameFindsThatStudent() {
        ListView list = openStudents(15);
        main.findViewById(R.id.seekimageview).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.student_search).getVisibility());
        EditText input = main.findViewById(R.id.searchET);
        input.append("陈");
        AppHarness.waitFor(() -> texts(list, R.id.studentName).equals(List.of("陈思远", "陈一鸣")));
        input.append("一");
        AppHarness.waitFor(() -> texts(list, R.id.studentName).equals(List.of("陈一鸣")));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        ListView list = openStudents(15);
        list.setSelection(list.getCount() - 1);
        AppHarness.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        drag(list, 400, -300);
        AppHarness.waitFor(() -> texts(list, R.id.studentName).size() == 23);
        assertEquals("宋子轩", texts(list, R.id.studentName).get(22));
    }

    @Test
    public void withTheServerDownTheOfflineListShows() {
        ListView list = openStudents(15);
        List<String> shown = texts(list, R.id.studentName);
        server.stop();
        server = null;
        drag(list, 5, 600); // pull to refresh: the reload fails while the network is up
        View blank = main.findViewById(R.id.stuimageblank);
        AppHarness.waitFor(() -> blank.getVisibility() == View.VISIBLE);

        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        ListView offline = openStudents(15);
        assertEquals(shown, texts(offline, R.id.studentName));
        assertEquals(3, ((Spinner) main.findViewById(R.id.student_classscreen)).getCount());
    }

    @Test
    public void aStudentsPageShowsTheDetailsAndAPostSharedToThem() {
        share("C0101", "春游");
        ChildMainActivity child = openChild("李小明");
        assertEquals("姓名: 李小明", text(child, R.id.child_name));
        assertEquals("班级: 一年级1班", text(child, R.id.child_class));
        assertEquals("电话: 13900000001", text(child, R.id.child_phone));
        assertEquals("地址: 广东省 广州市 天河区", text(child, R.id.child_address));
        ListView posts = ((CustomListViewPullDownView) child.findViewById(R.id.childshare_listview)).getListView();
        AppHarness.waitFor(() -> find(posts, R.id.child_shareword, "春游") != null);
        assertEquals("今天", text(child, R.id.childshare_data));
        ((View) find(posts, R.id.child_shareword, "春游").getParent()).performClick();
        Intent detail = shadowOf(child).getNextStartedActivity();
        assertEquals(PhotoWallDetailActivity.class.getName(), detail.getComponent().getClassName());
        MyPhotoWallEntity wall = (MyPhotoWallEntity) detail.getSerializableExtra(Global.ENTITY);
        assertEquals("春游", wall.getShareWord());
        assertEquals(1, wall.getShareStatus());
    }

    @Test
    public void theCallAsksFirstAndDialsTheParent() {
        ChildMainActivity child = openChild("王芳");
        child.findViewById(R.id.child_phone).performClick();
        assertNull(shadowOf(child).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定拨打", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> true);
        Intent call = shadowOf(child).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:13900000002", call.getDataString());

        ChildEntity noNumber = new ChildEntity();
        noNumber.setChildInfoID("C0102");
        ChildMainActivity other = Robolectric.buildActivity(ChildMainActivity.class,
                new Intent().putExtra(Global.ENTITY, noNumber)).setup().get();
        other.findViewById(R.id.child_phone).performClick();
        assertEquals("没有号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void anEditedPhoneIsSavedAndShownAndAWrongOneRefused() {
        ChildMainActivity child = openChild("李小明");
        child.findViewById(R.id.child_edit).performClick();
        Intent edit = shadowOf(child).getNextStartedActivity();
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, edit).setup().get();
        EditText phone = update.findViewById(R.id.replacePhone);
        assertEquals("13900000001", phone.getText().toString());
        phone.setText("1390000");
        update.findViewById(R.id.rightBTN).performClick();
        assertEquals("输入的号码有误", ShadowToast.getTextOfLatestToast());
        phone.setText("13712345678");
        update.findViewById(R.id.rightBTN).performClick();
        AppHarness.waitFor(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Global.ResultCode, shadowOf(update).getResultCode());
        shadowOf(child).receiveResult(edit, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals("电话:13712345678", text(child, R.id.child_phone));
        assertEquals("电话: 13712345678", text(openChild("李小明"), R.id.child_phone)); // as the server now lists it

        // The unreachable profile screen hands the number on under the key UpdateActivity reads.
        Activity info = Robolectric.buildActivity(UpdateInfoActivity.class, new Intent()
                .putExtra("getParentMobile", "13900000001").putExtra("cid", "C0101")).setup().get();
        info.findViewById(R.id.EditInfoMobileLayout).performClick();
        assertEquals("13900000001", shadowOf(info).getNextStartedActivity().getStringExtra("getParentMobile"));
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen's students tab, once the class spinner and the first rows are in. */
    private ListView openStudents(int rows) {
        main = Robolectric.buildActivity(MainActivityThis.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_rb_d)).performClick();
        AppHarness.waitFor(() -> main.findViewById(R.id.mainSFPullDown) != null);
        ListView list = ((CustomListViewPullDownView) main.findViewById(R.id.mainSFPullDown)).getListView();
        Spinner classes = main.findViewById(R.id.student_classscreen);
        AppHarness.waitFor(() -> classes.getSelectedItemPosition() == 0 && texts(list, R.id.studentName).size() == rows);
        long settled = System.currentTimeMillis() + 500; // the spinner's first selection reloads the list once more
        AppHarness.waitFor(() -> System.currentTimeMillis() > settled);
        return list;
    }

    /** Taps a student's row on the students tab and opens the page it starts. */
    private ChildMainActivity openChild(String name) {
        ListView list = openStudents(15);
        ((View) find(list, R.id.studentName, name).getParent().getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ChildMainActivity.class, intent).setup().get();
    }

    /** Shares the seeded picture to one student through the app's own upload request (E15). */
    private void share(String cid, String word) {
        Map<String, String> map = Global.fetchWebServiceMap(AppHarness.app());
        map.put("uid", AppHarness.app().getLoginInfoEntity().getUid());
        map.put("authCode", AppHarness.app().getLoginInfoEntity().getAuthCode());
        map.put("cid", cid);
        map.put("shareWord", word);
        map.put("shareWhere", "student");
        map.put("contentType", "1");
        String file = new File("stubs/server/files/child.png").getAbsolutePath();
        final String[] answer = new String[1];
        AppHarness.app().fetchWebAPI().getPostFile(AppHarness.app().InitUrl(AppHarness.app().fetchWebAPI().photoShareNOA),
                map, Map.of(file, file), new APIResponse<String>(AppHarness.app()) {
                    @Override
                    public void onSuccess(String s) {
                        answer[0] = s;
                    }
                }, new Point(480, 800));
        AppHarness.waitFor(() -> answer[0] != null);
    }

    /** Drags a finger down (dy > 0) or up from the given height, as a user scrolls or pulls. */
    private static void drag(View v, int y, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 6; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 6, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
        AppHarness.waitFor(() -> true);
    }

    /** The given text view of every row the list's adapter holds. */
    private static List<String> texts(ListView list, int id) {
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++)
            out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The laid-out text view with this id and text under root, or null. */
    private static TextView find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        return null;
    }
}
