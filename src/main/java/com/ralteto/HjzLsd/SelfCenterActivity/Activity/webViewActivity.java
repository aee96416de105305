/*
 * Hosts a WebView for a page whose URL and title come from the launching Intent, with WeChat
 * sharing of that URL and a JavaScript bridge. A Timer posts message 666 to the handler after
 * three seconds, which shows a not-finished banner. onPageFinished cancels the timer and switches
 * between the page and an error panel using webErrorCode, which onReceivedError sets and which is
 * then reset to 999. Link clicks are routed by scheme: tel: opens a confirm-to-call dialog, sms:
 * opens the messaging app, and anything else loads through Global.loadWebPage. Page scripts can
 * call android.getFilePath to open FileManagerActivity for one file.
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.CustomHaveProssWebChromeChient;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * webview页面
 */
public class webViewActivity extends BaseTitleBarActivity implements View.OnKeyListener {
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout webViewnofinishTitle;
    private LinearLayout webViewerrTitle;
    private LinearLayout LinShare, mShare, mLinShareFriend;
    private Handler mHandler = new Handler();
    /**
     * 999 means that no load error has been recorded; onReceivedError overwrites it and
     * onPageFinished sets it back.
     */
    private int webErrorCode = 999;
    /**
     * Receives 666 from the timer, which shows the not-finished banner, and 111, which hides the
     * progress bar; it is also handed to the chrome client.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666:
                    webViewnofinishTitle.setVisibility(View.VISIBLE);
                    break;
                case 111:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Fires once after 3000 ms and then every 60000 ms until onPageFinished cancels it; a
     * cancelled java.util.Timer takes no new tasks, so the banner can only be armed once per
     * activity.
     */
    private Timer timer = new Timer();
    private String url;

    /**
     * Call-confirmation callback that holds the digits to dial; it calls them on Yes and does
     * nothing on Cancel.
     */
    private class DialogInterfaceListener implements CustomAlertDialog.MyDialogInterface {
        String phone;

        public DialogInterfaceListener(String phone) {
            this.phone = phone;
        }

        @Override
        public void onClickYes() {
            fetchApplication().CallPhone(phone);
        }

        @Override
        public void onClickCancel() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.webviewactivity);
        progressBar = (ProgressBar) $.findViewById(R.id.webview_progressbar);
        webViewnofinishTitle = (LinearLayout) $.findViewById(R.id.webViewnofinishTitle);
        webViewerrTitle = (LinearLayout) $.findViewById(R.id.webViewerrTitle);
        titleBar.setVisibility(View.VISIBLE);
        mLinShareFriend = (LinearLayout) $.findViewById(R.id.weatFriend);
        mLinShareFriend.setOnClickListener(shareFriendClickListener);
        mShare = (LinearLayout) $.findViewById(R.id.shareWechat);
        mShare.setOnClickListener(shareClickListener);

        // Only these three TITLE values set the title bar text; any other or missing value leaves
        // the title unchanged.
        if ("关于我们".equals(getIntent().getStringExtra("TITLE"))) {
            titleBar.setTitleBackTextViewText("关于我们");
        } else if ("软件分享".equals(getIntent().getStringExtra("TITLE"))) {
            titleBar.setTitleBackTextViewText("软件分享");
        } else if ("管理功能".equals(getIntent().getStringExtra("TITLE"))) {
            titleBar.setTitleBackTextViewText("管理功能");
        }
        webView = (WebView) $.findViewById(R.id.webView);
        TimerTask timertask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread and cannot touch views, so it sends a message
                // and the handler shows the banner on the main thread.
                Message message = new Message();
                message.what = 666;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timertask, 3000, 60000);
        // Exposes JavaScriptInterface to page scripts as the global object android, so a page can
        // call android.getFilePath(path).
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");
        url = getIntent().getStringExtra("URL");

        Global.playLog("URL:"+url);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For tel: links every non-digit is stripped, so "tel:010-1234 5678" becomes
                // "01012345678" and the dialog shows and dials digits only.
                if (url.startsWith("tel:"))
                {
                    String regEx = "[^0-9]";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(url);
                    phoneCallTask(m.replaceAll("").trim());
                } else if (url.startsWith("sms:"))
                {
                    // The sms: URI is passed unchanged to ACTION_SENDTO, with a fixed prompt as
                    // the sms_body.
                    Uri smsToUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

                    intent.putExtra("sms_body", "请输入您要发送的信息");
                    startActivity(intent);
                } else {
                    Global.loadWebPage(webViewActivity.this, view, url);
                }
                // Returning true for every URL stops the WebView from loading by itself, so pages
                // load only through the branches above.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the code is kept here; onPageFinished, which also runs after a failed load,
                // decides later which panel to show.
                webErrorCode = errorCode;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cancelling here stops the 60-second repeats, and a banner that is already
                // visible is hidden just below.
                timer.cancel();
                // On error the WebView is hidden and the error panel shown; both branches reset
                // webErrorCode, so the next page is judged only on its own errors.
                if (webErrorCode != 999) {
                    view.setVisibility(View.GONE);
                    webViewnofinishTitle.setVisibility(View.GONE);
                    webViewerrTitle.setVisibility(View.VISIBLE);
                    webErrorCode = 999;
                } else {
                    view.setVisibility(View.VISIBLE);
                    webViewnofinishTitle.setVisibility(View.GONE);
                    webViewerrTitle.setVisibility(View.GONE);
                    webErrorCode = 999;
                }
            }
        });
        // The chrome client gets the progress bar and the handler, whose 111 case hides the bar.
        webView.setWebChromeClient(new CustomHaveProssWebChromeChient(progressBar, handler));
        // Lets the Back key step through the page history before it leaves the activity.
        webView.setOnKeyListener(this);
        if (url != null)
            Global.loadWebPage(this, webView, url);
    }

    // -------------------------------Share------------------
    /*
     * 分享到微信朋友圈
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastMessage.getInstance().showToast(webViewActivity.this, "正在分享，请稍后");
            ShareSDK.initSDK(webViewActivity.this);
            Platform.ShareParams sp = new Platform.ShareParams();
            // Title and text are fixed; only the URL comes from the Intent, and it is left out
            // when none was given.
            sp.setTitle("中国最大的找培训APP");
            sp.setText("中国最大的找培训APP");
            if (url != null)
                sp.setUrl(url);
            // Targets Moments; the friend listener below differs only in its platform name.
            Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
            sp.setShareType(4); // 网页分享
            wechat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    ToastMessage.getInstance().showToast(webViewActivity.this, "分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastMessage.getInstance().showToast(webViewActivity.this, "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastMessage.getInstance().showToast(webViewActivity.this, "您取消了分享");
                }
            });
            // Result toasts come from the listener set just above, so that listener is attached
            // before share is called.
            wechat.share(sp);
        }

    };

    /**
     * 分享给微信好友
     */
    private View.OnClickListener shareFriendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastMessage.getInstance().showToast(webViewActivity.this, "正在分享，请稍后");
            ShareSDK.initSDK(webViewActivity.this);
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle("中国最大的找培训APP");
            sp.setText("中国最大的找培训APP");
            if (url != null)
                sp.setUrl(url);
            // Same parameters as shareClickListener, but sent to a single chat through Wechat.NAME
            // instead of Moments.
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(4); // 网页分享
            wechat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    ToastMessage.getInstance().showToast(webViewActivity.this, "分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastMessage.getInstance().showToast(webViewActivity.this, "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastMessage.getInstance().showToast(webViewActivity.this, "您取消了分享");
                }
            });
            wechat.share(sp);
        }
    };

    /**
     * 进行拨打号码
     * @param phone
     */
    private void phoneCallTask(String phone) {
        Bundle bundle = new Bundle();  //电话
        bundle.putString("title", "您确定要拨打吗?");
        bundle.putString("message", phone);
        bundle.putString("positivebuttontext", "确定");
        bundle.putString("negativebutton", "取消");
        // The number is shown as the dialog message and kept in DialogInterfaceListener, which
        // dials it only after the user confirms.
        SystemDialog.getInstance().showSystemDialog(this, bundle, new DialogInterfaceListener(phone), false, true);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the key-down of Back is handled, so the matching key-up cannot step back a second
        // time; with no history the flag stays false and the activity's normal Back handling runs.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取路径
     */
    private final class JavaScriptInterface {
        @JavascriptInterface
        public void getFilePath(final String path) {
            // Posted to mHandler so that creating the Intent and starting the activity happen on
            // the main thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    ArrayList<FileEntity> entities = new ArrayList<FileEntity>();
                    FileEntity entity = new FileEntity();
                    // The type is chosen by substring checks in order, so a later match wins:
                    // "a.jpg.mp4" ends as 2. A path that matches none gets no setType call.
                    if (path.contains(".jpg") || path.contains(".png"))
                        entity.setType(1);
                    if (path.contains(".mp4"))
                        entity.setType(2);
                    if (path.contains(".mp3") || path.contains(".amr"))
                        entity.setType(3);
                    // The path from the page is expanded to a full address with InitUrl before
                    // FileManagerActivity receives it.
                    entity.setPath(fetchApplication().InitUrl(path));
                    Global.playLog(entity.getPath());
                    entities.add(entity);
                    Intent intent = new Intent(webViewActivity.this, FileManagerActivity.class);
                    // A one-element list is passed under Global.ENTITY, and the result comes back
                    // under request code 1110.
                    intent.putExtra(Global.ENTITY, entities);
                    startActivityForResult(intent, 1110);
                    overridePendingTransitionIn();
                }
            });
        }
    }
}
