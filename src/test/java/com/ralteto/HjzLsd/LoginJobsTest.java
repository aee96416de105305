package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.PASSWORD;
import static com.ralteto.HjzLsd.AppHarness.TEACHER;
import static com.ralteto.HjzLsd.AppHarness.TEACHER2;
import static com.ralteto.HjzLsd.AppHarness.app;
import static com.ralteto.HjzLsd.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralteto.HjzLsd.CustomControl.CustomEditTextLayout;
import com.ralteto.HjzLsd.LaunchActivity.LaunchActivityThis;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.FindPasswordActivity;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J2 splash routing, J3 login with the school chooser, J5 reset by SMS code, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen the activity starts next (the splash starts it from a background thread). */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static LoginActivity loginScreen(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CustomEditTextLayout) login.findViewById(R.id.loginPhone)).setText(phone);
        ((CustomEditTextLayout) login.findViewById(R.id.loginPWD)).setText(password);
        return login;
    }

    private static int storedRows(String uid) {
        return app().fetchDBSQLite().getTableDataCount(app().fetchDBSQLite().tableLogin, "uid='" + uid + "'");
    }

    @Test
    public void firstStartWithNobodyLoggedInReachesLogin() {
        LaunchActivityThis splash = Robolectric.buildActivity(LaunchActivityThis.class).setup().get();
        // the first run waits 8 s on a background thread before routing
        assertEquals(LoginActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(app().getSharedPreferences("myActivityName", 0).getBoolean("isFirstIn", true));
    }

    @Test
    public void startWithStoredLoginReachesMain() {
        AppHarness.login(TEACHER2, null);
        app().setLoginInfo(null); // as after a restart: only the SQLite row is left
        app().getSharedPreferences("myActivityName", 0).edit().putBoolean("isFirstIn", false).commit();
        LaunchActivityThis splash = Robolectric.buildActivity(LaunchActivityThis.class).setup().get();
        assertEquals(MainActivityThis.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void loginInOneSchoolReachesMainAndStoresTheRow() {
        LoginActivity login = loginScreen(TEACHER2, PASSWORD);
        login.findViewById(R.id.loginBTN).performClick();
        assertEquals(MainActivityThis.class.getName(), started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("U1002", app().getLoginInfoEntity().getUid());
        assertEquals(1, storedRows("U1002"));
    }

    @Test
    public void loginInTwoSchoolsShowsChooserAndStoresTheChosen() {
        LoginActivity login = loginScreen(TEACHER, PASSWORD);
        login.findViewById(R.id.loginBTN).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.chooseListView) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.chooseListView);
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(1).findViewById(1).performClick(); // the second school's radio button (id = row)
        shadowOf(Looper.getMainLooper()).idle();
        chooser.findViewById(R.id.chooseBTN).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivityThis.class.getName(), started(login).getComponent().getClassName());
        assertEquals("U2001", app().getLoginInfoEntity().getUid());
        assertEquals(1, storedRows("U2001"));
        assertEquals(0, storedRows("U1001"));
    }

    @Test
    public void wrongPasswordShowsNameOrPWDError() {
        LoginActivity login = loginScreen(TEACHER2, "wrong");
        login.findViewById(R.id.loginBTN).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.NameOrPWDError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(app().getLoginInfoEntity());
    }

    @Test
    public void emptyFieldShowsItsToastAndSendsNothing() {
        LoginActivity login = loginScreen("", PASSWORD);
        login.findViewById(R.id.loginBTN).performClick();
        assertEquals(login.getString(R.string.phoneEmpty), ShadowToast.getTextOfLatestToast());
        ((CustomEditTextLayout) login.findViewById(R.id.loginPhone)).setText(TEACHER2);
        ((CustomEditTextLayout) login.findViewById(R.id.loginPWD)).setText("");
        login.findViewById(R.id.loginBTN).performClick();
        assertEquals(login.getString(R.string.pwdEmpty), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog()); // no request started (it would show the wait dialog)
    }

    @Test
    public void resetByCodeThenLoginWithTheNewPassword() {
        LoginActivity login = loginScreen("", "");
        login.findViewById(R.id.findPassWord).performClick();
        Intent request = started(login);
        FindPasswordActivity reset = Robolectric.buildActivity(FindPasswordActivity.class, request).setup().get();
        ((CustomEditTextLayout) reset.findViewById(R.id.registerPhone)).setText(TEACHER2);
        reset.findViewById(R.id.registerBTNCode).performClick();
        waitFor(() -> reset.getString(R.string.SMSSendSuccess).equals(ShadowToast.getTextOfLatestToast()));
        ((CustomEditTextLayout) reset.findViewById(R.id.registerCode)).setText(server.lastCode(TEACHER2));
        ((CustomEditTextLayout) reset.findViewById(R.id.registerPWD)).setText("654321");
        ((CustomEditTextLayout) reset.findViewById(R.id.registerAgainPWD)).setText("654321");
        reset.findViewById(R.id.registerBTN).performClick();
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.replaceSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(FindPasswordActivity.SUCCESS, shadowOf(reset).getResultCode());

        shadowOf(login).receiveResult(request, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals("654321", ((CustomEditTextLayout) login.findViewById(R.id.loginPWD)).getText());
        login.findViewById(R.id.loginBTN).performClick();
        assertEquals(MainActivityThis.class.getName(), started(login).getComponent().getClassName());
        assertEquals("U1002", app().getLoginInfoEntity().getUid());
    }
}
