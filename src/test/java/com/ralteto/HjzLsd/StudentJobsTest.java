/*
 * Robolectric tests of the students tab on the main screen, a student's page, and the screen that
 * edits the parent's phone, run with the server rule and logged in as the teacher of school S01 in
 * setUp. openStudents is the shared entry point. It opens the tab, waits for the class spinner to
 * rest on its prompt and for the first page of rows, then lets the spinner's extra reload pass.
 * openChild builds on it by tapping a row, and it replaces main each time. texts reads rows from
 * the adapter rather than from laid-out children, so rows scrolled off screen still count.
 */
package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.ralteto.HjzLsd.ChildMainActivity.Adpter.ChildShareListViewAdapter;
import com.ralteto.HjzLsd.ChildMainActivity.ChildMainActivity;
import com.ralteto.HjzLsd.ChildMainActivity.UpdateActivity;
import com.ralteto.HjzLsd.ChildMainActivity.UpdateInfoActivity;
import com.ralteto.HjzLsd.ChildMainActivity.Entity.ChildShareTimeEntity;
import com.ralteto.HjzLsd.DateUtils.DateUtil;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Entity.ChildEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.PhotoWallDetailActivity.Activty.PhotoWallDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J16-J18: the students tab, a student's page, editing the parent's phone. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest {
    /**
     * A JUnit rule, so the server is set up around each test; the offline test stops it partway
     * through.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    /**
     * Set by each openStudents call (and so by openChild) and read by the tests after it.
     */
    private MainActivityThis main;

    @Before
    public void setUp() {
        login(TEACHER, "S01");
    }

    @Test
    public void choosingAClassListsOnlyItsStudents() {
        ListView list = openStudents(15);
        Spinner classes = main.findViewById(R.id.student_classscreen);
        // Position 0 is the prompt, which carries the class count, so the classes start at
        // position 1.
        assertEquals("请选择班级(共有2个班级)", classes.getItemAtPosition(0).toString());
        assertEquals("二年级1班", classes.getItemAtPosition(2).toString());
        classes.setSelection(2, false); // fires the listener once, as a tap does
        // Waits for the list to shrink to that class's three students; each of their grade cells
        // then names the chosen class.
        waitFor(() -> texts(list, R.id.studentName).size() == 3);
        assertEquals(List.of("陈一鸣", "张可馨", "宋子轩"), texts(list, R.id.studentName));
        assertEquals(Collections.nCopies(3, "二年级1班"), texts(list, R.id.studentGrade));
    }

    @Test
    public void typingANameFindsThatStudent() {
        ListView list = openStudents(15);
        // The search icon reveals the search bar; text typed into it filters the list.
        main.findViewById(R.id.seekimageview).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.student_search).getVisibility());
        EditText input = main.findViewById(R.id.searchET);
        // Each append narrows the query, and the list must follow both the one-character query and
        // the two-character query.
        input.append("陈");
        waitFor(() -> texts(list, R.id.studentName).equals(List.of("陈思远", "陈一鸣")));
        input.append("一");
        waitFor(() -> texts(list, R.id.studentName).equals(List.of("陈一鸣")));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        ListView list = openStudents(15);
        // Jumps to the last row and waits until it is on screen, since only a drag that starts at
        // the end loads more.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        drag(list, 400, 350, 300, 250, 200, 150, 100, 100); // up at the end
        // The 15 rows of the first page plus 8 more from the next page make 23.
        waitFor(() -> texts(list, R.id.studentName).size() == 23);
        assertEquals("宋子轩", texts(list, R.id.studentName).get(22));
    }

    @Test
    @Config(qualifiers = "h320dp") // a short screen: three rows overflow it
    public void loadingMoreDuringASearchPagesTheSearch() {
        ListView list = openStudents(15);
        main.findViewById(R.id.seekimageview).performClick();
        ((EditText) main.findViewById(R.id.searchET)).append("子");
        List<String> found = List.of("赵子涵", "罗子墨", "宋子轩");
        // Three matches, on a screen short enough that they overflow it, so the list can be
        // scrolled to its end.
        waitFor(() -> texts(list, R.id.studentName).equals(found));
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View footer = main.findViewById(R.id.mainSFPullDown).findViewById(R.id.pulldown_footer_layout);
        drag(list, 250, 200, 150, 100, 50, 50); // up at the end: the search's next page, which is empty
        // The footer shows at once while the empty page is requested and hides when the request
        // ends; the list still holds exactly the three matches.
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(found, texts(list, R.id.studentName));
    }

    @Test
    public void withTheServerDownTheOfflineListShows() {
        ListView list = openStudents(15);
        // The names shown while the server was up; the offline list must show the same ones.
        List<String> shown = texts(list, R.id.studentName);
        server.stop();
        drag(list, 5, 105, 205, 305, 405, 505, 605, 605); // pull to refresh: the reload fails while the network is up
        View blank = main.findViewById(R.id.stuimageblank);
        // With the network still reported up, the failed reload shows the blank image.
        waitFor(() -> blank.getVisibility() == View.VISIBLE);

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both reported disconnected, so the students tab opened next sees no
        // network at all.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        ListView offline = openStudents(15);
        assertEquals(shown, texts(offline, R.id.studentName));
        // The spinner still holds the prompt plus two classes.
        assertEquals(3, ((Spinner) main.findViewById(R.id.student_classscreen)).getCount());
    }

    @Test
    public void aStudentsPageShowsTheDetailsAndAPostSharedToThem() {
        // Shares a post to this student before the page opens, so the page's post list can show
        // it.
        share("U1001", "A1001", "", "student", "春游", new File("stubs/server/files/child.png"));
        ChildMainActivity child = openChild("李小明");
        assertEquals("姓名: 李小明", text(child, R.id.child_name));
        assertEquals("班级: 一年级1班", text(child, R.id.child_class));
        assertEquals("电话: 13900000001", text(child, R.id.child_phone));
        assertEquals("地址: 广东省 广州市 天河区", text(child, R.id.child_address));
        ListView posts = ((CustomListViewPullDownView) child.findViewById(R.id.childshare_listview)).getListView();
        waitFor(() -> find(posts, "春游") != null);
        // A post from today shows a day label instead of a date.
        assertEquals("今天", text(child, R.id.childshare_data));
        ((View) find(posts, "春游").getParent()).performClick();
        Intent detail = started(child, PhotoWallDetailActivity.class);
        MyPhotoWallEntity wall = (MyPhotoWallEntity) detail.getSerializableExtra(Global.ENTITY);
        assertEquals("春游", wall.getShareWord());
        assertEquals(1, wall.getShareStatus());

        String day = DateUtil.getCurrentDate().substring(8); // today's day number in an earlier month is not today
        // A January 2014 date with today's day number must not read as today. The adapter splits
        // it into month/day and year: on the 17th, shareDate 2014-01-17 shows "01/17" above
        // "2014".
        List<ChildShareTimeEntity> older = new AbstractGson<List<ChildShareTimeEntity>>() {
        }.fromJson("[{\"shareDate\":\"2014-01-" + day + "\",\"images\":[]}]");
        // The adapter is built directly and given a null convertView, so the row is freshly
        // inflated from the entity.
        View row = new ChildShareListViewAdapter(child, older, posts).getView(0, null, posts);
        assertEquals("01/" + day, text(row, R.id.childshare_data));
        assertEquals("2014", text(row, R.id.childshare_time));
    }

    @Test
    public void theCallAsksFirstAndDialsTheParent() {
        ChildMainActivity child = openChild("王芳");
        child.findViewById(R.id.child_phone).performClick();
        // The tap on the phone line only asks; nothing starts until the dialog is confirmed.
        assertNull(shadowOf(child).getNextStartedActivity());
        assertEquals("确定拨打", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        Intent call = shadowOf(child).getNextStartedActivity();
        // ACTION_CALL, with the parent's number as a tel: URI.
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:13900000002", call.getDataString());

        // A student with an id and no number, opened straight from the entity: the tap shows a
        // toast and starts nothing.
        ChildEntity noNumber = new ChildEntity();
        noNumber.setChildInfoID("C0102");
        ChildMainActivity other = open(ChildMainActivity.class, new Intent().putExtra(Global.ENTITY, noNumber));
        other.findViewById(R.id.child_phone).performClick();
        assertEquals("没有号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void anEditedPhoneIsSavedAndShownAndAWrongOneRefused() {
        ChildMainActivity child = openChild("李小明");
        child.findViewById(R.id.child_edit).performClick();
        // The edit button starts UpdateActivity for a result, and the field is prefilled with the
        // current number.
        Intent edit = started(child, UpdateActivity.class);
        UpdateActivity update = open(UpdateActivity.class, edit);
        EditText phone = update.findViewById(R.id.replacePhone);
        assertEquals("13900000001", phone.getText().toString());
        // A 7-digit number is refused with a toast and the screen stays open; the 11-digit one
        // that follows is accepted.
        phone.setText("1390000");
        update.findViewById(R.id.rightBTN).performClick();
        assertEquals("输入的号码有误", ShadowToast.getTextOfLatestToast());
        phone.setText("13712345678");
        update.findViewById(R.id.rightBTN).performClick();
        // The save ends asynchronously, so the test waits for the screen to finish, then checks
        // the toast and the result code.
        waitFor(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Global.ResultCode, shadowOf(update).getResultCode());
        // The result is passed back to the page explicitly. The page then shows the new number
        // with no space after the label, whereas a freshly loaded page shows it with one.
        shadowOf(child).receiveResult(edit, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals("电话:13712345678", text(child, R.id.child_phone));
        assertEquals("电话: 13712345678", text(openChild("李小明"), R.id.child_phone)); // as the server now lists it

        // The unreachable profile screen hands the number on under the key UpdateActivity reads.
        Activity info = open(UpdateInfoActivity.class, new Intent()
                .putExtra("getParentMobile", "13900000001").putExtra("cid", "C0101"));
        info.findViewById(R.id.EditInfoMobileLayout).performClick();
        // The mobile row starts the editor with the number passed through unchanged under that
        // key.
        assertEquals("13900000001", shadowOf(info).getNextStartedActivity().getStringExtra("getParentMobile"));
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen's students tab, once the class spinner and the first rows are in. */
    private ListView openStudents(int rows) {
        main = mainTab(R.id.tab_rb_d, R.id.mainSFPullDown);
        ListView list = ((CustomListViewPullDownView) main.findViewById(R.id.mainSFPullDown)).getListView();
        Spinner classes = main.findViewById(R.id.student_classscreen);
        // Every caller passes 15, the size of the first page.
        waitFor(() -> classes.getSelectedItemPosition() == 0 && texts(list, R.id.studentName).size() == rows);
        pass(500); // the spinner's first selection reloads the list once more
        return list;
    }

    /** Taps a student's row on the students tab and opens the page it starts. */
    private ChildMainActivity openChild(String name) {
        ListView list = openStudents(15);
        ((View) find(list, name).getParent().getParent()).performClick();
        return follow(main, ChildMainActivity.class);
    }

    /** The given text view of every row the list's adapter holds. */
    private static List<String> texts(ListView list, int id) {
        // The list's adapter is a HeaderViewListAdapter, since the pull-down view adds header and
        // footer views; unwrapping it leaves only the data rows. getView with a null convertView
        // builds each row afresh, so every item is read, laid out or not.
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++)
            out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }
}
