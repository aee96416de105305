package com.lorsalin.framelibs;

import static com.ralteto.HjzLsd.AppHarness.idle;
import static com.ralteto.HjzLsd.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalin.framelibs.CustomControl.CustomHorizontalGridView.CustomGridView;
import com.lorsalin.framelibs.CustomControl.CustomHorizontalGridView.CustomHVGridiew;
import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.CustomScrollTextView;
import com.lorsalin.framelibs.CustomControl.CustomSearchDialog;
import com.lorsalin.framelibs.CustomControl.MImageView;
import com.lorsalin.framelibs.CustomControl.SpinnerPopupWindow;
import com.lorsalin.framelibs.Entity.ContentListEntity;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.Phone.CustomRenameDialog;
import com.ralteto.HjzLsd.CustomControl.CustomSendFaceView;
import com.ralteto.HjzLsd.CustomControl.DeleteEditText;
import com.ralteto.HjzLsd.MainActivity.Adapter.CardGridViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Rules of the framework controls: search dialog, spinner popup, rename dialog, scrolling text, zooming image view, drag grids;
 * the app's face keyboard and card grid. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
    private ApplicationActivity activity;
    private final List<String> calls = new ArrayList<>();

    /**
     * The create date is fixed. Rows are told apart by title only.
     */
    static class Result extends ContentListEntity {
        private final String title;
        Result(String title) { this.title = title; }
        @Override public String fetchTitle() { return title; }
        @Override public String fetchCreateDate() { return "2015-06-01"; }
    }

    @Before
    public void setUp() {
        // visible() attaches and lays out the window, so dialogs and popups can show.
        activity = Robolectric.buildActivity(ApplicationActivity.class).setup().visible().get();
    }

    /** An empty query asks nothing and hides the list; a query asks page 1 of 15, a later "more" the next page (its prompt back once loaded), a new text page 1 again; a row click gives its index in the results. */
    @Test
    public void searchDialogAsksPagesAndReportsTheClickedResult() {
        CustomSearchDialog search = new CustomSearchDialog(activity);
        activity.setContentView(search);
        List<Result> results = new ArrayList<>();
        search.setContactDetailEntity(results);
        search.setSearchListener(new CustomSearchDialog.SearchListener() {
            @Override public void onItemClick(int id) { calls.add("item " + id); }
            @Override public void search(String text, String current, String totalNum) { calls.add(text + " " + current + "/" + totalNum); }
        });
        search.findViewById(R.id.searchImage).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.searchET);
        CustomListViewPullDownView list = dialog.findViewById(R.id.searchDialogCustomPullDownView);

        input.setText("王");
        // The results arrive after the first query, as an answer to it would.
        results.addAll(Arrays.asList(new Result("王一"), new Result("王二")));
        search.notifyDataChange();
        input.setText("王小");
        input.setText("");
        // Each query asks page 1 with 15 per page. Emptying the text asks nothing.
        assertEquals(Arrays.asList("王 1/15", "王小 1/15"), calls);
        // The list is made INVISIBLE, not GONE, so the dialog keeps its layout.
        assertEquals(View.INVISIBLE, list.getVisibility());

        calls.clear();
        input.setText("王");
        search.notifyDataChange();
        list.OnMoreClick();
        // A new text starts again at page 1, and "more" asks the page after it.
        assertEquals(Arrays.asList("王 1/15", "王 2/15"), calls);
        assertEquals(View.VISIBLE, list.getVisibility());
        search.notifyDataChange();
        // The footer's loading layout hides only after the next data change.
        waitFor(() -> dialog.findViewById(R.id.pulldown_footer_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pulldown_footer_text).getVisibility());

        calls.clear();
        ListView listView = list.getListView();
        // Idling lets the list lay out its rows before they are searched.
        idle();
        View second = null;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            // The row is found by its title, so the test checks the reported index into results,
            // not the child position.
            if (title != null && "王二".contentEquals(title.getText())) second = row;
        }
        int position = listView.getPositionForView(second);
        listView.performItemClick(second, position, listView.getItemIdAtPosition(position));
        // The second result reports 1, its index in results.
        assertEquals(Arrays.asList("item 1"), calls);

        dialog.findViewById(R.id.searchCommit).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Picking the row already chosen only closes the popup; another row is reported; the chosen row is highlighted; the popup is as wide as its widest row. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void spinnerPopupReportsOnlyAnotherChoice() {
        // Row 1 starts chosen.
        SpinnerPopupWindow popup = new SpinnerPopupWindow(activity, Arrays.asList("一班", "二班", "三班"), 1,
                new SpinnerPopupWindow.OnItemClickListeners() {
                    @Override public void onItemClick(int position) { calls.add("pick " + position); }
                });
        ListView listView = popup.getContentView().findViewById(R.id.spinner_dialog_listview);
        popup.showAsDropDownPopup(activity.getWindow().getDecorView());
        // The adapter's views carry their own click handling, so a freshly built row can be
        // clicked directly.
        TextView chosen = listView.getAdapter().getView(1, null, listView).findViewById(R.id.spinner_dialog_listview_item_tv);
        TextView other = listView.getAdapter().getView(2, null, listView).findViewById(R.id.spinner_dialog_listview_item_tv);
        assertEquals(activity.getResources().getColor(R.color.spinner_popup_list_view_item_High_Light),
                ((android.graphics.drawable.ColorDrawable) chosen.getBackground()).getColor());
        chosen.performClick();
        // Picking the chosen row dismisses the popup without calling the listener.
        assertTrue(calls.isEmpty());
        assertFalse(popup.isShowing());
        other.performClick();
        assertEquals(Arrays.asList("pick 2"), calls);

        // A null listener is allowed when nothing needs to hear the picks.
        SpinnerPopupWindow longer = new SpinnerPopupWindow(activity, Arrays.asList("一班", "二〇一五级三年级二班（实验班）"), 0, null);
        longer.showAsDropDownPopup(activity.getWindow().getDecorView());
        ListView rows = longer.getContentView().findViewById(R.id.spinner_dialog_listview);
        View row = rows.getAdapter().getView(1, null, rows);
        // measure(0, 0) is UNSPECIFIED both ways, which gives the row's natural width.
        row.measure(0, 0);
        assertTrue(longer.getWidth() >= row.getMeasuredWidth());
    }

    /** An earlier name equal to the text leaves the edit box as it is; another replaces it; OK hands the text on, Cancel nothing. */
    @Test
    public void renameDialogTakesAnEarlierNameAndHandsTheTextOnOK() {
        List<String> earlier = Arrays.asList("春游", "运动会");
        AlertDialog dialog = new CustomRenameDialog(activity, earlier, "春游", new CustomRenameDialog.OnCustomRenameDialogClick() {
            @Override public void onClickYes(String text) { calls.add(text); }
        }).show();
        idle();
        EditText name = dialog.findViewById(R.id.rename_dialog_et);
        // With the caret moved off the end, a skipped setText can be told apart from a rewrite.
        name.setSelection(1);
        pickEarlier(dialog, 0);
        assertEquals("春游", name.getText().toString());
        // The caret stays put because equal text is not set again.
        assertEquals(1, name.getSelectionStart());
        pickEarlier(dialog, 1);
        assertEquals("运动会", name.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("运动会"), calls);

        AlertDialog again = new CustomRenameDialog(activity, earlier, "春游", new CustomRenameDialog.OnCustomRenameDialogClick() {
            @Override public void onClickYes(String text) { calls.add("again " + text); }
        }).show();
        // Cancel calls nothing, so only the first dialog's "运动会" stays recorded.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, calls.size());
    }

    /** The face toggle opens the face panel in the keyboard's place and closes it again; the bar shows while the keyboard is up. */
    @Test
    public void faceKeyboardOpensItsPanelAndShowsAboveTheKeyboard() {
        CustomSendFaceView face = new CustomSendFaceView(activity);
        face.setSendEditText(new DeleteEditText(activity));
        face.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(70, View.MeasureSpec.EXACTLY));
        // The bar's top starts at 400; the test takes this as keyboard closed.
        face.layout(0, 400, 320, 470); // at the foot of the screen, keyboard closed
        View panel = face.findViewById(com.ralteto.HjzLsd.R.id.sendFacelayoutShowImage);
        View toggle = face.findViewById(com.ralteto.HjzLsd.R.id.BTNTB);
        toggle.performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        toggle.performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        face.onViewStatus();
        idle();
        // With the keyboard down, the bar is INVISIBLE and still holds its space.
        assertEquals(View.INVISIBLE, face.getVisibility());
        // Moving the top up to 150 stands for the keyboard being open.
        face.layout(0, 150, 320, 220); // the keyboard pushes it up
        face.onViewStatus();
        idle();
        assertEquals(View.VISIBLE, face.getVisibility());
    }

    /** A card's file name without an extension still names the share target. */
    @Test
    public void cardGridNamesTheTargetOfAFileWithoutExtension() {
        GridView grid = new GridView(activity);
        // The target name is the part after the underscore, and a file name without an extension
        // still yields it.
        CardGridViewAdapter cards = new CardGridViewAdapter(activity, Arrays.asList(new File("/sdcard/1_李小明")), grid);
        TextView target = cards.getView(0, null, grid).findViewById(com.ralteto.HjzLsd.R.id.commentTV);
        assertEquals("分享至：李小明", target.getText().toString());
    }

    /** A shorter list given while a longer one rotates starts again from its first item. */
    @Test
    public void scrollTextTakesAShorterListWhileRotating() {
        CustomScrollTextView text = new CustomScrollTextView(activity);
        activity.setContentView(text);
        text.setData(Arrays.asList("通知一", "通知二", "通知三"));
        text.startScroll();
        // At most 1000 steps of 2 ms (2 s) are taken, so a stalled rotation fails instead of
        // hanging.
        for (int i = 0; i < 1000 && !"通知二".contentEquals(text.getText()); i++)
            ShadowLooper.idleMainLooper(2, TimeUnit.MILLISECONDS);
        text.setData(Arrays.asList("放假通知"));
        // The shorter list's first item shows at once, with no index left over from the longer
        // list.
        assertEquals("放假通知", text.getText().toString());
    }

    /** A pinch out and back leaves the picture a little wider than its fit; a double tap then brings it back to the fit.
     * Zoomed, dragged sideways and pinched to less than the view's width, it is centred on release at the size pinched. */
    @Test
    public void imageViewGoesBackToItsFitOnADoubleTapAndKeepsItsShapeOnRelease() {
        MImageView view = new MImageView(activity);
        activity.setContentView(view);
        // The bitmap is 200×100, so its fit is bounded by width.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        idle();
        Rect fit = new Rect(drawn(view));
        int cx = fit.centerX(), cy = fit.centerY();
        long t = SystemClock.uptimeMillis();
        // The fingers spread from 50 to 55 and back to 50 either side of the centre.
        pinch(view, t, cx, cy, 50, 55, 50);
        // The first finger lifts where the pinch left it.
        touch(view, t, MotionEvent.ACTION_UP, cx - 50, cy);
        assertTrue(drawn(view).width() > fit.width() && drawn(view).height() == fit.height());
        // Each gesture starts 1000 ms after the last, so taps from different steps never pair into
        // a double tap.
        doubleTap(view, t += 1000, cx, cy);
        waitFor(() -> fit.equals(drawn(view)));

        doubleTap(view, t += 1000, cx, cy);
        // A double tap from the fit zooms to at least twice its width.
        waitFor(() -> drawn(view).width() >= 2 * fit.width());
        touch(view, t += 1000, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, t + 20, MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(view, t + 40, MotionEvent.ACTION_UP, cx + 30, cy);
        // The fingers close from 50 to 26 either side, pinching the picture below the view's
        // width.
        pinch(view, t += 1000, cx, cy, 50, 40, 32, 26);
        Rect pinched = new Rect(drawn(view));
        assertTrue(pinched.width() < view.getWidth());
        touch(view, t, MotionEvent.ACTION_UP, cx - 26, cy);
        assertEquals(pinched.width(), drawn(view).width());
        // The delta of 1 allows for integer rounding of the centre.
        assertEquals(view.getWidth() / 2, drawn(view).centerX(), 1);
    }

    /** Set before layout or refreshed later, the sideways grid is one scroll view wide per page of 8. */
    @Test
    public void sidewaysGridIsOneViewportWidePerPage() {
        CustomHVGridiew hv = new CustomHVGridiew(activity);
        CustomGridView grid = hv.getGridView();
        grid.setOrientation(CustomGridView.HORIZONTAL);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names(11)));
        activity.setContentView(hv);
        idle();
        // The grid sits inside a container inside the scroll view, so its parent's parent is the
        // viewport.
        View viewport = (View) grid.getParent().getParent();
        assertTrue(viewport.getWidth() > 0);
        // 11 items at 8 per page need ceil(11/8) = 2 pages, which is two viewport widths.
        assertEquals(2 * viewport.getWidth(), grid.getWidth());
        grid.refreshGridView();
        idle();
        assertEquals(2 * viewport.getWidth(), grid.getWidth());
    }

    /** A cancelled press starts no drag. Held still in the lower band, a drag scrolls the item under the finger off
     * screen at one pace however many moves led there, and then stops; a cancelled drag ends. */
    @Test
    public void gridDragScrollsAtOnePaceAndEndsOnCancel() {
        CustomGridView grid = new CustomGridView(activity);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names(200)));
        activity.setContentView(grid);
        idle();
        // 90% of the height is inside the lower band that scrolls while dragging.
        int low = grid.getHeight() * 9 / 10;
        touch(grid, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 40, low);
        touch(grid, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 40, low);
        // 1500 ms is longer than the 1100 ms hold below, so a drag could only start if the cancel
        // were ignored.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(grid.IsDrag());

        touch(grid, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 40, low);
        // A hold of 1100 ms at the same spot starts the drag.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(grid.IsDrag());
        long[] took = new long[2];
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            // Each move is 1 px further, so each is a real move event.
            touch(grid, t, MotionEvent.ACTION_MOVE, 40, low - 1 - i);
            idle(); // a running scroll asks for frames, and each frame moves the clock on
            took[i] = SystemClock.uptimeMillis() - t;
            assertTrue(grid.getCurrentPosition() < grid.getFirstVisiblePosition());
        }
        // The second scroll must take at least 3/4 as long as the first. A scroll sped up by the
        // extra move would finish sooner.
        assertTrue(took[1] > took[0] * 3 / 4);
        touch(grid, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 40, low);
        assertFalse(grid.IsDrag());
    }

    private static List<String> names(int n) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) names.add("第" + i + "项");
        return names;
    }

    /** The rectangle the view draws its picture in. */
    private static Rect drawn(MImageView view) {
        // Drawing makes the view set its drawable bounds before they are read.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view.getMDrawable().getBounds();
    }

    /** Two taps 150 ms apart. */
    private static void doubleTap(View v, long t, int x, int y) {
        // Taps are 50 ms long with a 100 ms gap between them.
        touch(v, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(v, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t + 200, MotionEvent.ACTION_UP, x, y);
    }

    /** Two fingers put down this far either side of x, moved to the other half-distances and the second lifted. */
    private static void pinch(View v, long t, int x, int y, int... half) {
        touch(v, t, MotionEvent.ACTION_DOWN, x - half[0], y);
        // The pointer index is 1 in the action bits, matching the second pointer id.
        touch(v, t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - half[0], y, x + half[0], y);
        for (int i = 1; i < half.length; i++) touch(v, t, MotionEvent.ACTION_MOVE, x - half[i], y, x + half[i], y);
        int last = half[half.length - 1];
        touch(v, t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - last, y, x + last, y);
    }

    /** A touch event with one pointer per x, y pair. */
    private static void touch(View v, long time, int action, int... xy) {
        // An odd trailing coordinate is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments are zero meta state, zero buttons, precision 1 in x and y, and
        // zero device, edge flags, source and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void pickEarlier(AlertDialog dialog, int position) {
        dialog.findViewById(R.id.rename_dialog_iv).performClick();
        idle();
        // The rename dialog's list of earlier names opens as the application's latest popup.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView listView = popup.getContentView().findViewById(R.id.spinner_dialog_listview);
        listView.getAdapter().getView(position, null, listView).findViewById(R.id.spinner_dialog_listview_item_tv).performClick();
    }
}
