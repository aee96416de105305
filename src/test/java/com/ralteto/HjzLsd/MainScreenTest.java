/*
 * Logs in as TEACHER at S01, opens the main screen, then clicks each tab in turn and comes back to
 * the first. After every click it checks that the tab's radio button is checked and that exactly
 * one child of the frame container is visible and holds that tab's marker view.
 */
package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: the main screen switches between its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();

    @Test
    public void switchesBetweenItsFourTabs() {
        // Logs in before the main screen is built, so the screen starts with a login and sets
        // Global.schoolName.
        AppHarness.login(AppHarness.TEACHER, "S01");
        MainActivityThis main = Robolectric.buildActivity(MainActivityThis.class).setup().get();
        idle();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_a)).isChecked());
        assertEquals("阳光实验小学", Global.schoolName);

        // the tab's own fragment is the one child of the container that shows; the others are hidden
        int[] tabs = {R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_d, R.id.tab_rb_e, R.id.tab_rb_a};
        // marks[i] is the view id expected in tab i's fragment; the last pair repeats the first
        // tab to check going back to it.
        int[] marks = {R.id.mainListView, R.id.gc_Listview, R.id.mainSFPullDown, R.id.myListview, R.id.mainListView};
        ViewGroup container = main.findViewById(R.id.mainFrameLayout);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertTrue(((RadioButton) main.findViewById(tabs[i])).isChecked());
            int shown = 0;
            for (int c = 0; c < container.getChildCount(); c++) {
                View child = container.getChildAt(c);
                if (child.getVisibility() == View.VISIBLE) {
                    shown++;
                    assertNotNull(child.findViewById(marks[i]));
                }
            }
            // Counting visible children, and not only finding the marker, also fails when a
            // fragment from an earlier tab is left showing.
            assertEquals(1, shown);
        }
    }
}
