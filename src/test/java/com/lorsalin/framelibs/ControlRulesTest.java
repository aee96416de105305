package com.lorsalin.framelibs;

import static com.ralteto.HjzLsd.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalin.framelibs.CustomControl.CustomListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.CustomSearchDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the controls no screen uses yet: search dialog, spinner popup, rename dialog; the app's face keyboard and card grid. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
    private ApplicationActivity activity;
    private final List<String> calls = new ArrayList<>();

    static class Result extends ContentListEntity {
        private final String title;
        Result(String title) { this.title = title; }
        @Override public String fetchTitle() { return title; }
        @Override public String fetchCreateDate() { return "2015-06-01"; }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ApplicationActivity.class).setup().visible().get();
    }

    /** An empty query asks nothing and hides the list; a query asks page 1 of 15, a later "more" the next page, a new text page 1 again; a row click gives its index in the results. */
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
        results.addAll(Arrays.asList(new Result("王一"), new Result("王二")));
        search.notifyDataChange();
        input.setText("王小");
        input.setText("");
        assertEquals(Arrays.asList("王 1/15", "王小 1/15"), calls);
        assertEquals(View.INVISIBLE, list.getVisibility());

        calls.clear();
        input.setText("王");
        search.notifyDataChange();
        list.OnMoreClick();
        assertEquals(Arrays.asList("王 1/15", "王 2/15"), calls);
        assertEquals(View.VISIBLE, list.getVisibility());

        calls.clear();
        ListView listView = list.getListView();
        idle();
        View second = null;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            if (title != null && "王二".contentEquals(title.getText())) second = row;
        }
        int position = listView.getPositionForView(second);
        listView.performItemClick(second, position, listView.getItemIdAtPosition(position));
        assertEquals(Arrays.asList("item 1"), calls);

        dialog.findViewById(R.id.searchCommit).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Picking the row already chosen only closes the popup; another row is reported; the chosen row is highlighted. */
    @Test
    public void spinnerPopupReportsOnlyAnotherChoice() {
        SpinnerPopupWindow popup = new SpinnerPopupWindow(activity, Arrays.asList("一班", "二班", "三班"), 1,
                new SpinnerPopupWindow.OnItemClickListeners() {
                    @Override public void onItemClick(int position) { calls.add("pick " + position); }
                });
        ListView listView = popup.getContentView().findViewById(R.id.spinner_dialog_listview);
        popup.showAsDropDownPopup(activity.getWindow().getDecorView());
        TextView chosen = listView.getAdapter().getView(1, null, listView).findViewById(R.id.spinner_dialog_listview_item_tv);
        TextView other = listView.getAdapter().getView(2, null, listView).findViewById(R.id.spinner_dialog_listview_item_tv);
        assertEquals(activity.getResources().getColor(R.color.spinner_popup_list_view_item_High_Light),
                ((android.graphics.drawable.ColorDrawable) chosen.getBackground()).getColor());
        chosen.performClick();
        assertTrue(calls.isEmpty());
        assertFalse(popup.isShowing());
        other.performClick();
        assertEquals(Arrays.asList("pick 2"), calls);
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
        name.setSelection(1);
        pickEarlier(dialog, 0);
        assertEquals("春游", name.getText().toString());
        assertEquals(1, name.getSelectionStart());
        pickEarlier(dialog, 1);
        assertEquals("运动会", name.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("运动会"), calls);

        AlertDialog again = new CustomRenameDialog(activity, earlier, "春游", new CustomRenameDialog.OnCustomRenameDialogClick() {
            @Override public void onClickYes(String text) { calls.add("again " + text); }
        }).show();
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
        assertEquals(View.INVISIBLE, face.getVisibility());
        face.layout(0, 150, 320, 220); // the keyboard pushes it up
        face.onViewStatus();
        idle();
        assertEquals(View.VISIBLE, face.getVisibility());
    }

    /** A card's file name without an extension still names the share target. */
    @Test
    public void cardGridNamesTheTargetOfAFileWithoutExtension() {
        GridView grid = new GridView(activity);
        CardGridViewAdapter cards = new CardGridViewAdapter(activity, Arrays.asList(new File("/sdcard/1_李小明")), grid);
        TextView target = cards.getView(0, null, grid).findViewById(com.ralteto.HjzLsd.R.id.commentTV);
        assertEquals("分享至：李小明", target.getText().toString());
    }

    private void pickEarlier(AlertDialog dialog, int position) {
        dialog.findViewById(R.id.rename_dialog_iv).performClick();
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView listView = popup.getContentView().findViewById(R.id.spinner_dialog_listview);
        listView.getAdapter().getView(position, null, listView).findViewById(R.id.spinner_dialog_listview_item_tv).performClick();
    }
}
