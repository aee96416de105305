/*
 * Drives the app's update check and its web pages under Robolectric, with a teacher logged in
 * before each test and a server rule running for each. Each test opens a screen through the
 * harness and reaches its WebView and WebViewClient through Robolectric shadows. It then calls the
 * client's callbacks itself, onPageFinished, onReceivedError and shouldOverrideUrlLoading, and
 * asserts on views, started intents and dialogs. Page-script calls go through the script helper,
 * which only invokes bridge methods carrying @JavascriptInterface. A method a page needs but
 * scripts cannot reach therefore fails the test.
 */
package com.ralteto.HjzLsd;

import static com.ralteto.HjzLsd.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.lorsalin.framelibs.Global.DownloadFile;
import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.Activity.IndexSearch;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.NoTitleWebView;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.SelfCenterActivity;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.webViewActivity;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** J28 version check and update; J4/J29 the web pages: loading, the error panel, tel:/sms: links and the page scripts' bridge. */
@RunWith(RobolectricTestRunner.class)
public class MeWebUpdateTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Server
     * object. The BASE URLs asserted below are the ones the pages load.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();

    @Before
    public void setUp() {
        login(TEACHER, "S01");
        // The field is static, so a value left by an earlier test in the same JVM would carry over
        // without this reset.
        DownloadFile.downloadFileStatus = -1; // as at each app start
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" rather than null when no dialog is up, so waitFor predicates can call equals
        // or startsWith directly. A dialog with a null message yields the text "null".
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Calls a method of the page bridge as a page script would: WebView exposes only @JavascriptInterface methods. */
    private static void script(WebView web, String method, Object... args) throws Exception {
        // "android" is the name the pages' scripts use for the bridge. If nothing is registered
        // under it, bridge is null and getClass throws, failing the test.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // getDeclaredMethods sees only the bridge class's own methods, not inherited ones. The
        // first annotated method with a matching name is invoked, and a wrong argument count makes
        // invoke throw.
        for (Method m : bridge.getClass().getDeclaredMethods())
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // Needed when the bridge class or method is not public, otherwise Method.invoke
                // throws IllegalAccessException.
                m.setAccessible(true);
                m.invoke(bridge, args);
                // The looper is idled before returning, so callers can assert on work the bridge
                // method posted.
                idle();
                return;
            }
        // Reached when the name exists only without the annotation, or not at all.
        fail("a page script cannot call " + method);
    }

    @Test
    public void newerVersionOfferedAndDownloadedThenSameVersionReportedCurrent() throws Exception {
        SelfCenterActivity centre = open(SelfCenterActivity.class, null);
        ListView list = centre.findViewById(R.id.selfCenterListView);
        // Tapping the row starts the check. The dialog text carries the server's version, 2.
        clickRow(list, "检查更新");
        waitFor(() -> dialogMessage().equals("发现新版本2，是否更新？"));
        confirm();
        // The cast assumes the dialog shown after confirming is the download's ProgressDialog.
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A one-element array lets the lambda assign the intent, since captured locals must be
        // effectively final.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // A progress of 100 shows the whole download finished before the install intent was
        // started.
        assertEquals(100, progress.getProgress());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Path apk = Path.of(install[0].getData().getPath());
        // The saved APK must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/files/app.apk")), Files.readAllBytes(apk));

        // the new version installed, the app started again: the same version is reported current
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        DownloadFile.downloadFileStatus = -1;
        clickRow(list, "检查更新");
        waitFor(() -> dialogMessage().startsWith("已是最新版本"));
    }

    @Test
    public void aboutUsPageLoadsAndMissingPageShowsErrorPanel() throws Exception {
        SelfCenterActivity centre = open(SelfCenterActivity.class, null);
        clickRow(centre.findViewById(R.id.selfCenterListView), "关于我们");
        NoTitleWebView page = follow(centre, NoTitleWebView.class);
        WebView web = page.findViewById(R.id.NOwebView);
        View error = page.findViewById(R.id.webViewerr);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(BASE + "/modules/about-us/", url);
        assertTrue(get("/modules/about-us/").contains("关于我们"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The test calls onPageFinished itself for the loaded URL. The visibility checks below
        // depend on it.
        client.onPageFinished(web, url);
        assertTrue(Global.validStatusCode(url));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        String missing = BASE + "/modules/about-us/none.html"; // a link to a page the server does not have
        // Returning true means the client handles the link itself, and the next assertion shows it
        // loads the link into the same view.
        assertTrue(client.shouldOverrideUrlLoading(web, missing));
        assertEquals(missing, shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, missing);
        // The panel switch is waited for because it does not happen at once when onPageFinished
        // returns.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void telAndSmsLinksAndPageScriptBridgeWork() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.registerTV).performClick();
        NoTitleWebView page = follow(login, NoTitleWebView.class);
        WebView web = page.findViewById(R.id.NOwebView);
        assertEquals(BASE + "/modules/school-register/", shadowOf(web).getLastLoadedUrl());
        assertTrue(get("/modules/school-register/").contains("阳光实验小学"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(web, "tel:020-12345678");
        // The hyphen is dropped: "tel:020-12345678" shows "02012345678" in the confirm dialog.
        assertEquals("02012345678", dialogMessage());
        confirm();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02012345678", call.getDataString());

        // Unlike tel:, an sms: link starts its intent without a confirm dialog.
        client.shouldOverrideUrlLoading(web, "sms:13800000001");
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:13800000001", sms.getDataString());

        client.shouldOverrideUrlLoading(web, "https://www.example.com/"); // a link out of the app's pages: the browser
        assertEquals("https://www.example.com/", shadowOf(page).getNextStartedActivity().getDataString());
        assertFalse(web.getSettings().getAllowFileAccess());

        // The script passes a server-relative path. The viewer receives a list whose first entry
        // has BASE prepended and type 1.
        script(web, "getFilePath", "/files/avatar.png");
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), viewer.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        FileEntity file = ((List<FileEntity>) viewer.getSerializableExtra(Global.ENTITY)).get(0);
        assertEquals(BASE + "/files/avatar.png", file.getPath());
        assertEquals(1, file.getType());
    }

    @Test
    public void sharePageLoadsFollowsLinksAndScriptsAndWechatButtonsAnsweredByStandIn() throws Exception {
        SelfCenterActivity centre = open(SelfCenterActivity.class, null);
        clickRow(centre.findViewById(R.id.selfCenterListView), "软件分享");
        webViewActivity page = follow(centre, webViewActivity.class);
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(BASE + "/api/base/share/", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, page.findViewById(R.id.webViewerrTitle).getVisibility());
        assertTrue(get("/api/base/share/").contains(BASE + "/files/app.apk"));
        // Only a link that starts as a phone link is dialled. This http address is loaded in the
        // view instead.
        String hotel = BASE + "/modules/hotel/"; // "tel" inside an address is no phone link
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, hotel);
        assertEquals(hotel, shadowOf(web).getLastLoadedUrl());
        script(web, "getFilePath", "/files/avatar.png");
        assertEquals(FileManagerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.shareWechat).performClick();
        // The first toast appears at once on the click. The failure toast replaces it only after
        // idling.
        assertEquals("正在分享，请稍后", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.weatFriend).performClick();
        idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchPageLoadsAndItsScriptsHideAndShowTheSearchBar() throws Exception {
        // The trailing "?" lets the search append "serchBox=李" directly, as the URL asserted at
        // 187 shows.
        Intent start = new Intent(app(), IndexSearch.class).putExtra("URL", app().InitUrl("/modules/query/default.html?"));
        IndexSearch search = open(IndexSearch.class, start);
        WebView web = search.findViewById(R.id.index_webview);
        ((EditText) search.findViewById(R.id.index_search)).setText("李");
        search.findViewById(R.id.index_index).performClick();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(BASE + "/modules/query/default.html?serchBox=李", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The server is asked with the same query percent-encoded.
        assertTrue(get("/modules/query/default.html?serchBox=%E6%9D%8E").contains("李小明"));
        assertTrue(Global.validStatusCode(url));

        View bar = search.findViewById(R.id.index_layout);
        // The bar change is waited for because the script call's effect is not checked until the
        // looper has run.
        script(web, "hideTitle");
        waitFor(() -> bar.getVisibility() == View.GONE);
        script(web, "showTitle");
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchPageShowsAgainAfterAFailedLoadAndFollowsLinksWithTelInThem() throws Exception {
        String first = app().InitUrl("/modules/query/default.html?");
        IndexSearch search = open(IndexSearch.class, new Intent(app(), IndexSearch.class).putExtra("URL", first));
        WebView web = search.findViewById(R.id.index_webview);
        View error = search.findViewById(R.id.index_webViewerr);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The error is reported before onPageFinished, and that order is what leaves the error
        // panel showing.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "connection lost", first);
        client.onPageFinished(web, first);
        assertEquals(View.VISIBLE, error.getVisibility());

        ((EditText) search.findViewById(R.id.index_search)).setText("李"); // search again: this page loads
        search.findViewById(R.id.index_index).performClick();
        // After a new search loads, the page is shown again, so one failed load does not stick.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        String link = BASE + "/modules/query/default.html?serchBox=Hotel"; // "tel" inside a plain link
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // No dialog means "Hotel" in a plain link did not trigger the tel: handling.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
