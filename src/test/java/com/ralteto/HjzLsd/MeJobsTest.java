/*
 * Tests the "me" tab and the profile screens against StubServer, with setUp logging in as TEACHER
 * at S01 before each test. serverAccount reads the account JSON from the server, so each edit is
 * checked where it is stored and not only on screen. The helpers split the screen steps:
 * pickAvatar chooses a picture for the avatar and waits until the app has taken it, edit opens an
 * edit screen from a profile row, and save presses 保存, waits for the screen to finish and hands
 * its result back to the profile screen with receiveResult. The edit test also drops the app's
 * memory with clearROMData and opens the profile again, to check what the stored login and the
 * server still hold.
 */
package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonParser;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.NoTitleWebView;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.ReplaceAddressActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.ReplaceMobileActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.ReplaceNameActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.ReplacePasswordActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.SelfCenterActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.SelfInfoActivity;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** J19-J25: the "me" tab, personal centre, logout, profile, avatar, name/mobile/address and password edits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG bytes for the uploaded avatar
public class MeJobsTest {
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();

    @Before
    public void setUp() {
        // Every test starts logged in; the password test replaces this login with TEACHER2's.
        login(TEACHER, "S01");
    }

    private static String serverAccount(String field) throws Exception {
        // Returns data.<field> of U1001's account as a string; a field missing from the JSON makes
        // get return null, so getAsString throws.
        return JsonParser.parseString(get("/api/account/?uid=U1001")).getAsJsonObject().getAsJsonObject("data").get(field).getAsString();
    }

    /** The tab's server-driven menu: one row opens the personal centre, the other the management page for this user. */
    @Test
    public void menuOpensPersonalCentreAndManagementPage() throws Exception {
        MainActivityThis main = mainTab(R.id.tab_rb_e, R.id.myListview);
        assertEquals("阳光实验小学", text(main, R.id.schoolName));
        ListView menu = main.findViewById(R.id.myListview);
        // The menu rows come from the server, so the test waits until both are in.
        waitFor(() -> menu.getAdapter().getCount() == 2);
        clickRow(menu, "个人中心");
        SelfCenterActivity centre = follow(main, SelfCenterActivity.class);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.exitBTN).getVisibility());

        // The same main screen is used again; follow takes its next started activity, which this
        // row starts.
        clickRow(menu, "管理功能");
        WebView web = follow(main, NoTitleWebView.class).findViewById(R.id.NOwebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(BASE + "/modules/manage/default.html?uid=U1001&sid=S01", url);
        // Loads the page from the server itself to check that the URL names a real page with this
        // user's data.
        assertTrue(get(url).contains("一年级1班：20人"));
    }

    @Test
    public void logoutReturnsToLoginAndClearsStoredLogin() {
        SelfCenterActivity centre = open(SelfCenterActivity.class, null);
        centre.findViewById(R.id.exitBTN).performClick();
        assertEquals("您确定要注销当前账号吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertTrue(centre.isFinishing());
        assertEquals("EXIT", started(centre, LoginActivity.class).getStringExtra("status"));
        // No stored JSON is left in the login table, so a restart would not find a login.
        assertNull(app().fetchDBSQLite().getTableJsonData(app().fetchDBSQLite().tableLogin));
        assertNull(app().getLoginInfoEntity());
    }

    @Test
    public void newAvatarIsStoredOnServerAndShown() throws Exception {
        BufferedImage red = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Fills every pixel with pure red, 0xFF0000, so the centre pixel of any scaled copy is
        // still red.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) red.setRGB(x, y, 0xFF0000);
        File picked = File.createTempFile("picked", ".png");
        ImageIO.write(red, "png", picked);

        SelfInfoActivity info = open(SelfInfoActivity.class, null);
        // Waits until the profile request has filled the mobile row before the avatar is picked.
        waitFor(() -> !text(info, R.id.selfInfoTVMobile).isEmpty());
        pickAvatar(info, picked);

        String photo = serverAccount("photo");
        assertTrue(photo, photo.startsWith("/upload/"));
        BufferedImage stored = ImageIO.read(new URL(BASE + photo));
        // Shifting by 16 and masking with 0xFF takes the red byte; the bound of 240 instead of 255
        // leaves room for changes from encoding the picture.
        assertTrue(240 < (stored.getRGB(stored.getWidth() / 2, stored.getHeight() / 2) >> 16 & 0xFF));
        ImageView view = info.findViewById(R.id.selfInfoPhoto);
        waitFor(() -> {
            Drawable d = view.getDrawable();
            if (!(d instanceof BitmapDrawable)) return false;
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // 0xFFFF0000 is opaque red in ARGB, so this holds only once the new bitmap is shown.
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xFFFF0000;
        });
    }

    /** A picture chosen through 导入 (the gallery screen) for the avatar, and its upload answered. */
    private static void pickAvatar(SelfInfoActivity info, File picked) {
        info.findViewById(R.id.selfInfoPhotoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(20).performClick(); // "导入": the gallery screen
        Intent pick = shadowOf(info).getNextStartedActivity();
        app().addListPath(picked.getPath()); // what the gallery screen leaves when a picture is chosen
        shadowOf(info).receiveResult(pick, 3, null);
        // Waiting on the path list ties the end of the helper to the app having taken the picked
        // path.
        waitFor(() -> app().fetchListPath().isEmpty());
    }

    /** The profile request failed (no server yet); the rows wait for it, a new avatar is still saved. */
    @Test
    public void avatarSavedWhenTheProfileCouldNotBeFetched() throws Exception {
        // The server is down before the screen opens, so the profile request it starts cannot
        // succeed.
        server.stop();
        SelfInfoActivity info = open(SelfInfoActivity.class, null);
        info.findViewById(R.id.selfInfoNameLayout).performClick(); // nothing to edit yet
        assertNull(shadowOf(info).getNextStartedActivity());
        pass(1000); // the request fails: nothing answers
        // The new server is put in the rule's field so that after() stops it at the end of the
        // test.
        server.stub = StubServer.start(8723);
        // A bare name puts the JPEG under external storage's DCIM/Camera.
        pickAvatar(info, jpeg("avatar.jpg"));
        assertTrue(serverAccount("photo").startsWith("/upload/"));
    }

    /** Opens an edit screen from its profile row; save() brings its result back to the profile. */
    private static <T extends Activity> T edit(SelfInfoActivity info, int row, Class<T> cls) {
        info.findViewById(row).performClick();
        return follow(info, cls);
    }

    private static void save(SelfInfoActivity info, Activity screen) {
        // The save button is found by its shown text, under the window's decor view.
        find(screen.getWindow().getDecorView(), "保存").performClick();
        waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edit screen's own intent serves as the request, so the profile gets the result as if
        // it had started that screen itself.
        shadowOf(info).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void nicknameMobileAndAddressEditsReachServerAndSurviveRestart() throws Exception {
        SelfInfoActivity info = open(SelfInfoActivity.class, null);
        // Waits for the profile request so the rows have data and open their edit screens.
        waitFor(() -> TEACHER.equals(text(info, R.id.selfInfoTVMobile)));

        ReplaceNameActivity name = edit(info, R.id.selfInfoNameLayout, ReplaceNameActivity.class);
        ((EditText) name.findViewById(R.id.replaceName)).setText("小张");
        save(info, name);

        ReplaceMobileActivity mobile = edit(info, R.id.selfInfoMobileLayout, ReplaceMobileActivity.class);
        ((EditText) mobile.findViewById(R.id.replaceMobile)).setText("13700000009");
        save(info, mobile);
        // The mobile row is checked right after the result is delivered, with no reload of the
        // profile.
        assertEquals("13700000009", text(info, R.id.selfInfoTVMobile));

        ReplaceAddressActivity address = edit(info, R.id.selfInfoAddressLayout, ReplaceAddressActivity.class);
        Spinner province = address.findViewById(R.id.selfInfoProvince), city = address.findViewById(R.id.selfInfoCity),
                county = address.findViewById(R.id.selfInfoCountry);
        // The spinners are filled from requests, so the test waits for the first county list of
        // two entries.
        waitFor(() -> county.getCount() == 2);
        province.setSelection(1, false); // 北京市 (this form fires the listener once, as a tap does)
        // Picking a province reloads the city and county lists; 海淀区 appears as the new first
        // county.
        waitFor(() -> "海淀区".equals(String.valueOf(county.getSelectedItem())));
        county.setSelection(1, false);
        waitFor(() -> "朝阳区".equals(String.valueOf(county.getSelectedItem())));
        save(info, address);
        // The address row joins province, city and county with two spaces each.
        assertEquals("北京市  北京市  朝阳区", text(info, R.id.selfInfoTVAddress));

        assertEquals("小张", serverAccount("nickName"));
        assertEquals("13700000009", serverAccount("mobilenumber"));
        assertEquals("朝阳区", serverAccount("countiesName"));

        app().clearROMData(); // the app's exit drops what it keeps in memory; the stored login stays
        assertEquals("小张", app().getLoginInfoEntity().getNickname());
        // The stored login JSON holds the new mobile, so the edit was written to SQLite as well as
        // to the server.
        assertTrue(app().fetchDBSQLite().getTableJsonData(app().fetchDBSQLite().tableLogin).contains("13700000009"));
        SelfInfoActivity again = open(SelfInfoActivity.class, null);
        waitFor(() -> "13700000009".equals(text(again, R.id.selfInfoTVMobile)));
        assertEquals("北京市  北京市  朝阳区", text(again, R.id.selfInfoTVAddress));
        ReplaceNameActivity nameAgain = edit(again, R.id.selfInfoNameLayout, ReplaceNameActivity.class);
        // The name screen shows the current nickname as its hint, here read from the stored login
        // after the restart.
        assertEquals("小张", ((EditText) nameAgain.findViewById(R.id.replaceName)).getHint().toString());
    }

    @Test
    public void passwordChangeThenLoginWithNewOneAndWrongOldRefused() {
        login(TEACHER2, null);
        ReplacePasswordActivity pwd = open(ReplacePasswordActivity.class, null);
        // A wrong old password must be refused while the screen stays open.
        fill(pwd, R.id.FirstHandPWD, "000000");
        fill(pwd, R.id.ReplacePWD, "654321");
        fill(pwd, R.id.ReplaceAgainPWD, "654321");
        pwd.findViewById(R.id.ReplaceBTN).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());

        // Only the old password is changed; the two new-password fields keep what was typed above.
        fill(pwd, R.id.FirstHandPWD, PASSWORD);
        pwd.findViewById(R.id.ReplaceBTN).performClick();
        waitFor(pwd::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        LoginActivity login = loginScreen(TEACHER2, PASSWORD);
        login.findViewById(R.id.loginBTN).performClick();
        // The old password is now refused with the usual login error before the new one is tried.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(login, R.id.loginPWD, "654321");
        login.findViewById(R.id.loginBTN).performClick();
        waitFor(login::isFinishing);
        started(login, MainActivityThis.class);
    }
}
