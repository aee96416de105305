package com.ralteto.HjzLsd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralteto.HjzLsd.CustomControl.CustomEditTextLayout;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.ReplaceAddressActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.ReplaceMobileActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.ReplaceNameActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.ReplacePasswordActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.SelfCenterActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.SelfInfoActivity;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** J19-J25: the "me" tab, personal centre, logout, profile, avatar, name/mobile/address and password edits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG bytes for the uploaded avatar
public class MeJobsTest {
    static final String BASE = "http://127.0.0.1:8723";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.login(AppHarness.TEACHER, "S01");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the given one started last, opened as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    static void clickRow(ListView list, String label) {
        shadowOf(list).populateItems();
        assertTrue(label, shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(label)));
    }

    static void clickButton(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
            throw new IllegalStateException("clicked"); // stops the search
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickButton(((ViewGroup) root).getChildAt(i), text);
    }

    static void click(Activity a, String text) {
        try {
            clickButton(a.getWindow().getDecorView(), text);
            fail("no button " + text);
        } catch (IllegalStateException clicked) {
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL(BASE + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String serverAccount(String field) throws Exception {
        return JsonParser.parseString(get("/api/account/?uid=U1001")).getAsJsonObject().getAsJsonObject("data").get(field).getAsString();
    }

    @Test
    public void menuOpensPersonalCentre() {
        MainActivityThis main = Robolectric.buildActivity(MainActivityThis.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_rb_e)).performClick();
        AppHarness.waitFor(() -> main.findViewById(R.id.myListview) != null);
        assertEquals("阳光实验小学", text(main, R.id.schoolName));
        ListView menu = main.findViewById(R.id.myListview);
        AppHarness.waitFor(() -> menu.getAdapter().getCount() == 2);
        clickRow(menu, "个人中心");
        SelfCenterActivity centre = follow(main, SelfCenterActivity.class);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.exitBTN).getVisibility());
    }

    @Test
    public void logoutReturnsToLoginAndClearsStoredLogin() {
        SelfCenterActivity centre = open(SelfCenterActivity.class, null);
        centre.findViewById(R.id.exitBTN).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要注销当前账号吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(centre.isFinishing());
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("EXIT", next.getStringExtra("status"));
        assertNull(AppHarness.app().fetchDBSQLite().getTableJsonData(AppHarness.app().fetchDBSQLite().tableLogin));
        assertNull(AppHarness.app().getLoginInfoEntity());
    }

    @Test
    public void newAvatarIsStoredOnServerAndShown() throws Exception {
        BufferedImage red = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) red.setRGB(x, y, 0xFF0000);
        File picked = File.createTempFile("picked", ".png");
        ImageIO.write(red, "png", picked);

        SelfInfoActivity info = open(SelfInfoActivity.class, null);
        AppHarness.waitFor(() -> !text(info, R.id.selfInfoTVMobile).isEmpty());
        info.findViewById(R.id.selfInfoPhotoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(20).performClick(); // "导入": the gallery screen
        Intent pick = shadowOf(info).getNextStartedActivity();
        AppHarness.app().addListPath(picked.getPath()); // what the gallery screen leaves when a picture is chosen
        shadowOf(info).receiveResult(pick, 3, null);
        AppHarness.waitFor(() -> AppHarness.app().fetchListPath().isEmpty());

        String photo = serverAccount("photo");
        assertTrue(photo, photo.startsWith("/upload/"));
        BufferedImage stored = ImageIO.read(new URL(BASE + photo));
        assertTrue(240 < (stored.getRGB(stored.getWidth() / 2, stored.getHeight() / 2) >> 16 & 0xFF));
        View view = info.findViewById(R.id.selfInfoPhoto);
        AppHarness.waitFor(() -> {
            Drawable d = ((android.widget.ImageView) view).getDrawable();
            if (!(d instanceof BitmapDrawable)) return false;
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xFFFF0000;
        });
    }

    /** Opens an edit screen from its profile row; save() brings its result back to the profile. */
    static <T extends Activity> T edit(SelfInfoActivity info, int row, Class<T> cls) {
        info.findViewById(row).performClick();
        return follow(info, cls);
    }

    static void save(SelfInfoActivity info, Activity screen) {
        click(screen, "保存");
        AppHarness.waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(info).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void nicknameMobileAndAddressEditsReachServerAndSurviveRestart() throws Exception {
        SelfInfoActivity info = open(SelfInfoActivity.class, null);
        AppHarness.waitFor(() -> "13800000001".equals(text(info, R.id.selfInfoTVMobile)));

        ReplaceNameActivity name = edit(info, R.id.selfInfoNameLayout, ReplaceNameActivity.class);
        ((EditText) name.findViewById(R.id.replaceName)).setText("小张");
        save(info, name);

        ReplaceMobileActivity mobile = edit(info, R.id.selfInfoMobileLayout, ReplaceMobileActivity.class);
        ((EditText) mobile.findViewById(R.id.replaceMobile)).setText("13700000009");
        save(info, mobile);
        assertEquals("13700000009", text(info, R.id.selfInfoTVMobile));

        ReplaceAddressActivity address = edit(info, R.id.selfInfoAddressLayout, ReplaceAddressActivity.class);
        Spinner province = address.findViewById(R.id.selfInfoProvince), city = address.findViewById(R.id.selfInfoCity),
                county = address.findViewById(R.id.selfInfoCountry);
        AppHarness.waitFor(() -> county.getCount() == 2);
        province.setSelection(1); // 北京市
        AppHarness.waitFor(() -> "海淀区".equals(String.valueOf(county.getSelectedItem())));
        county.setSelection(1);
        AppHarness.waitFor(() -> "朝阳区".equals(String.valueOf(county.getSelectedItem())));
        save(info, address);
        assertEquals("北京市  北京市  朝阳区", text(info, R.id.selfInfoTVAddress));

        assertEquals("小张", serverAccount("nickName"));
        assertEquals("13700000009", serverAccount("mobilenumber"));
        assertEquals("朝阳区", serverAccount("countiesName"));

        AppHarness.app().clearROMData(); // the app's exit drops what it keeps in memory; the stored login stays
        assertEquals("小张", AppHarness.app().getLoginInfoEntity().getNickname());
        assertTrue(AppHarness.app().fetchDBSQLite().getTableJsonData(AppHarness.app().fetchDBSQLite().tableLogin).contains("13700000009"));
        SelfInfoActivity again = open(SelfInfoActivity.class, null);
        AppHarness.waitFor(() -> "13700000009".equals(text(again, R.id.selfInfoTVMobile)));
        assertEquals("北京市  北京市  朝阳区", text(again, R.id.selfInfoTVAddress));
        ReplaceNameActivity nameAgain = edit(again, R.id.selfInfoNameLayout, ReplaceNameActivity.class);
        assertEquals("小张", ((EditText) nameAgain.findViewById(R.id.replaceName)).getHint().toString());
    }

    static void fill(Activity a, int id, String text) {
        ((CustomEditTextLayout) a.findViewById(id)).setText(text);
    }

    @Test
    public void passwordChangeThenLoginWithNewOneAndWrongOldRefused() {
        AppHarness.login(AppHarness.TEACHER2, null);
        ReplacePasswordActivity pwd = open(ReplacePasswordActivity.class, null);
        fill(pwd, R.id.FirstHandPWD, "000000");
        fill(pwd, R.id.ReplacePWD, "654321");
        fill(pwd, R.id.ReplaceAgainPWD, "654321");
        pwd.findViewById(R.id.ReplaceBTN).performClick();
        AppHarness.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());

        fill(pwd, R.id.FirstHandPWD, AppHarness.PASSWORD);
        pwd.findViewById(R.id.ReplaceBTN).performClick();
        AppHarness.waitFor(pwd::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        LoginActivity login = open(LoginActivity.class, null);
        fill(login, R.id.loginPhone, AppHarness.TEACHER2);
        fill(login, R.id.loginPWD, AppHarness.PASSWORD);
        login.findViewById(R.id.loginBTN).performClick();
        AppHarness.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(login, R.id.loginPWD, "654321");
        login.findViewById(R.id.loginBTN).performClick();
        AppHarness.waitFor(login::isFinishing);
        assertEquals(MainActivityThis.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
