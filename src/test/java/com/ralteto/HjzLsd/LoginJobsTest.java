/*
 * Drives the login flows through the real screens under Robolectric, each test with its own
 * StubServer on port 8723 from the rule below. The tests cover splash routing on first start and
 * with a stored login, login with one or two school records, empty fields, a wrong password, and a
 * password reset by SMS code followed by a login with the new password. Results are checked in the
 * app's in-memory login, its SQLite login table (through storedRows), toasts and the activities
 * started.
 */
package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralteto.HjzLsd.CustomControl.CustomEditTextLayout;
import com.ralteto.HjzLsd.LaunchActivity.LaunchActivityThis;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.FindPasswordActivity;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J2 splash routing, J3 login with the school chooser, J5 reset by SMS code, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Starts the server before each test and stops it after; startServer also drops the database
     * singleton, so the database is rebuilt for this test's application.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();

    /**
     * Counts login-table rows for one uid; the uid is placed between quotes in the where clause as
     * given.
     */
    private static int storedRows(String uid) {
        return app().fetchDBSQLite().getTableDataCount(app().fetchDBSQLite().tableLogin, "uid='" + uid + "'");
    }

    @Test
    public void firstStartWithNobodyLoggedInReachesLogin() {
        LaunchActivityThis splash = open(LaunchActivityThis.class, null);
        started(splash, LoginActivity.class); // the first run waits 8 s on a background thread before routing
        waitFor(splash::isFinishing); // finish() follows startActivity on that same thread
        // getBoolean defaults to true, so this passes only if the splash actually wrote false for
        // isFirstIn.
        assertFalse(app().getSharedPreferences("myActivityName", 0).getBoolean("isFirstIn", true));
    }

    @Test
    public void startWithStoredLoginReachesMain() {
        login(TEACHER2, null);
        app().setLoginInfo(null); // as after a restart: only the SQLite row is left
        // Marks the first run as done so the splash takes the stored-login path and not the
        // first-run path of the test above.
        app().getSharedPreferences("myActivityName", 0).edit().putBoolean("isFirstIn", false).commit();
        started(open(LaunchActivityThis.class, null), MainActivityThis.class);
    }

    @Test
    public void loginInOneSchoolReachesMainAndStoresTheRow() {
        LoginActivity login = loginScreen(TEACHER2, PASSWORD);
        login.findViewById(R.id.loginBTN).performClick();
        // TEACHER2's login answers with one school, so the main screen is expected straight away;
        // started waits because the answer comes from a network callback.
        started(login, MainActivityThis.class);
        assertTrue(login.isFinishing());
        assertEquals("U1002", app().getLoginInfoEntity().getUid());
        // Exactly one row for U1002 shows the login wrote the record it chose.
        assertEquals(1, storedRows("U1002"));
    }

    @Test
    public void loginInTwoSchoolsShowsChooserAndStoresTheChosen() {
        LoginActivity login = loginScreen(TEACHER, PASSWORD);
        login.findViewById(R.id.loginBTN).performClick();
        // The wait dialog is also the latest dialog for a while, so the check for chooseListView
        // is what tells the chooser apart.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.chooseListView) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.chooseListView);
        // TEACHER has two school records, one row each.
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(1).findViewById(1).performClick(); // the second school's radio button (id = row)
        list.requestLayout(); // the list is laid out again, as on any redraw of the dialog: the pick stays
        // Runs the looper with its clock moved on 100 ms, so work posted with a delay, such as the
        // new layout pass, is done before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        chooser.findViewById(R.id.chooseBTN).performClick();
        // The chooser's button is followed by an alert, and its positive button confirms the pick.
        confirm();
        started(login, MainActivityThis.class);
        assertEquals("U2001", app().getLoginInfoEntity().getUid());
        assertEquals(1, storedRows("U2001"));
        // No row for the first school's uid shows that only the chosen record is stored.
        assertEquals(0, storedRows("U1001"));
    }

    @Test
    public void wrongPasswordShowsNameOrPWDError() {
        LoginActivity login = loginScreen(TEACHER2, "wrong");
        login.findViewById(R.id.loginBTN).performClick();
        // The error toast comes from the network answer, so the test must wait for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.NameOrPWDError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(app().getLoginInfoEntity());
    }

    @Test
    public void emptyFieldShowsItsToastAndSendsNothing() {
        LoginActivity login = loginScreen("", PASSWORD);
        login.findViewById(R.id.loginBTN).performClick();
        // Read without waiting: the empty-field check runs in the click itself, before any
        // request.
        assertEquals(login.getString(R.string.phoneEmpty), ShadowToast.getTextOfLatestToast());
        fill(login, R.id.loginPhone, TEACHER2);
        fill(login, R.id.loginPWD, "");
        login.findViewById(R.id.loginBTN).performClick();
        assertEquals(login.getString(R.string.pwdEmpty), ShadowToast.getTextOfLatestToast());
        // Runs posted work first, so a wait dialog from a started request would already be
        // showing.
        idle();
        assertNull(ShadowDialog.getLatestDialog()); // no request started (it would show the wait dialog)
    }

    @Test
    public void resetByCodeThenLoginWithTheNewPassword() {
        // Both fields are left empty, so the password in them later can only have come from the
        // reset result.
        LoginActivity login = loginScreen("", "");
        login.findViewById(R.id.findPassWord).performClick();
        Intent request = started(login, FindPasswordActivity.class);
        FindPasswordActivity reset = open(FindPasswordActivity.class, request);
        fill(reset, R.id.registerPhone, TEACHER2);
        reset.findViewById(R.id.registerBTNCode).performClick();
        waitFor(() -> reset.getString(R.string.SMSSendSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // lastCode gives the code the server recorded for this phone when the SMS request arrived.
        fill(reset, R.id.registerCode, server.stub.lastCode(TEACHER2));
        fill(reset, R.id.registerPWD, "654321");
        fill(reset, R.id.registerAgainPWD, "654321");
        reset.findViewById(R.id.registerBTN).performClick();
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.replaceSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(FindPasswordActivity.SUCCESS, shadowOf(reset).getResultCode());

        // Hands the reset screen's result back to the login screen as the system would, which puts
        // the new password into its field.
        shadowOf(login).receiveResult(request, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals("654321", ((CustomEditTextLayout) login.findViewById(R.id.loginPWD)).getText());
        login.findViewById(R.id.loginBTN).performClick();
        started(login, MainActivityThis.class);
        assertEquals("U1002", app().getLoginInfoEntity().getUid());
    }
}
