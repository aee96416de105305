/*
 * Hosts a full-screen WebView page whose URL comes from the launching Intent's "URL" extra, with
 * two fallback panels: a manual-handling panel and an error panel. A Timer posts message 666 to
 * the main-thread handler three seconds after creation to show the manual panel. The first
 * onPageFinished cancels that timer and chooses between the page and the error panel, based on the
 * code recorded by onReceivedError. After each finished page, a background thread checks the URL's
 * response status and posts message 777, which swaps to the error panel when the check fails.
 * Links go through shouldOverrideUrlLoading, and page scripts can call back() and getFilePath()
 * through the bridge named "android".
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Activity;

import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralteto.HjzLsd.CameraActivity.Activity.FileManagerActivity;
import com.ralteto.HjzLsd.CameraActivity.Entity.FileEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.CustomHaveProssWebChromeChient;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.SystemBarTintManager;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener only for the back images on the two fallback panels.
 */
public class NoTitleWebView extends BaseActivity implements View.OnClickListener {

    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 返回按钮
     */
    private MyImageView backNoFinishImg, backImg;
    /**
     * 显示网页的控件
     */
    private WebView myWebview;
    /**
     * 手动处理线程
     */
    private Handler mHandler = new Handler();
    /**
     * URL地址
     */
    private String url;
    /**
     * 提示页面
     */
    private LinearLayout webViewERR, webViewNoFinish;
    /**
     * 网页是否出错
     */
    private int webErrorCode = 999;
    /**
     * 服务响应是否正常
     */
    private boolean validResponse = true;

    /**
     * 线程处理
     */
    private Handler handler = new Handler() {
        // Bound to the looper of the thread that created the activity, so the timer thread and the
        // status-check thread change views only by sending messages here. Message 111 is sent by
        // no code in this class; the handler is also handed to the chrome client at the end of
        // onCreate.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    progressBar.setVisibility(View.GONE);
                    break;
                // Only shows the panel; onPageFinished hides it again in either of its branches.
                case 666: //  线程超时，显示手工处理页面
                    webViewNoFinish.setVisibility(View.VISIBLE);
                    break;
                case 777:
                    Bundle bundle = msg.getData();
                    validResponse = bundle.getBoolean("validResponse");
                    // A valid result changes no views; only a failed check switches from the page
                    // to the error panel.
                    if (!validResponse) {
                        myWebview.setVisibility(View.GONE);
                        webViewNoFinish.setVisibility(View.GONE);
                        webViewERR.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 定时器线程
     */
    private Timer timer = new Timer();

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏幕显示，半透明状态显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // android4.4透明状态
            setTranslucentStatus(true);
        }
        // Tints the status bar area with the statusbar_bg colour, which shows behind the
        // translucent status bar set above.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.statusbar_bg); //通知栏所需颜色

        setContentView(com.ralteto.HjzLsd.R.layout.mywebview);
        progressBar = (ProgressBar) $.findViewById(com.ralteto.HjzLsd.R.id.notitle_progressbar);
        progressBar.setMax(100);

        webViewERR = (LinearLayout) $.findViewById(com.ralteto.HjzLsd.R.id.webViewerr);
        webViewNoFinish = (LinearLayout) $.findViewById(com.ralteto.HjzLsd.R.id.webViewnofinish);
        backImg = (MyImageView) $.findViewById(com.ralteto.HjzLsd.R.id.webviewerrback);
        backImg.setOnClickListener(this);
        backNoFinishImg = (MyImageView) $.findViewById(com.ralteto.HjzLsd.R.id.webViewnofinishback);
        backNoFinishImg.setOnClickListener(this);
        myWebview = (WebView) findViewById(com.ralteto.HjzLsd.R.id.NOwebView);

        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 666;
                handler.sendMessage(msg);
            }
        };
        // The first run comes after 3,000 ms, then it repeats every 1,000 × 60 × 24 = 1,440,000
        // ms. timer.cancel() in onPageFinished stops it, and a cancelled Timer cannot be scheduled
        // again, so later page loads in this activity get no timeout panel.
        timer.schedule(tt, 1000 * 3, 1000 * 60 * 24);

        // Without the extra nothing is loaded and url stays null, which the log line then prints.
        if (getIntent().getStringExtra("URL") != null) {
            Global.loadWebPage(this, myWebview, getIntent().getStringExtra("URL"));
            url = getIntent().getStringExtra("URL");
        }
        Global.playLog("URL:" + url);
        myWebview.getSettings().setJavaScriptEnabled(true);
        myWebview.requestFocus();
        myWebview.getSettings().setAllowFileAccess(false);
        // Exposes the JavaScriptInterface methods to page scripts as window.android, for example
        // android.back().
        myWebview.addJavascriptInterface(new JavaScriptInterface(), "android");
        myWebview.setWebViewClient(new WebViewClient() {
            // Returning true for every URL means the WebView never navigates on its own; each link
            // is handled by one of the three branches.
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url.startsWith("tel:")) {
                    // Strips every non-digit, so "tel:+86-10-1234" becomes "86101234" before the
                    // confirmation dialog.
                    String regEx = "[^0-9]";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(url);
                    String phoneNum = m.replaceAll("").trim();
                    phoneCallTask(phoneNum);
                } else if (url.startsWith("sms:")) {
                    // The whole sms: URI goes to ACTION_SENDTO, with a fixed prompt text as the
                    // message body.
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", "请输入您要发送的信息");
                    startActivity(it);
                } else {
                    // Every other scheme, including ordinary http links, loads in this same
                    // WebView.
                    Global.loadWebPage(NoTitleWebView.this, view, url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only records the code; the views switch later, in onPageFinished.
                webErrorCode = errorCode;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // Cancels the timeout on the first finished page; if this happens before the 3 s
                // mark, the manual panel never appears.
                timer.cancel();
                // 999 means no error was recorded. Any other code shows the error panel, and both
                // branches reset the code so the next page starts clean.
                if (webErrorCode != 999) {
                    view.setVisibility(View.GONE);
                    webViewNoFinish.setVisibility(View.GONE);
                    webViewERR.setVisibility(View.VISIBLE);
                    webErrorCode = 999;
                } else {
                    view.setVisibility(View.VISIBLE);
                    webViewNoFinish.setVisibility(View.GONE);
                    webViewERR.setVisibility(View.GONE);
                    webErrorCode = 999;
                }
                // 判断服务响应状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean code = Global.validStatusCode(url);
                        Message msg = new Message();
                        msg.what = 777;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("validResponse", code);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
        // Shares progressBar and handler with the chrome client.
        myWebview.setWebChromeClient(new CustomHaveProssWebChromeChient(progressBar, handler));
    }

    /**
     * 方法描述： 设置窗口半透明标题通知栏<br>
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }

    /**
     * 方法描述： 网络拨打电话处理<br>
     */
    private void phoneCallTask(final String phone) {
        // The dialog shows the digits-only number as its message; confirming goes to
        // DialogInterfaceListener.onClickYes.
        Bundle bundle = new Bundle();
        bundle.putString("title", "您确定要拨打吗?");
        bundle.putString("message", phone);
        bundle.putString("positivebuttontext", "确定");
        bundle.putString("negativebutton", "取消");
        SystemDialog.getInstance().showSystemDialog(this, bundle,
                new DialogInterfaceListener(phone),
                false, true);
    }

    @Override
    public void onClick(View view) {
        // The back images on both fallback panels behave like the system back key.
        switch (view.getId()) {
            case com.ralteto.HjzLsd.R.id.webViewnofinishback:
                onBackPressed();
                break;
            case com.ralteto.HjzLsd.R.id.webviewerrback:
                onBackPressed();
                break;
        }

    }

    /**
     * 内部类<br>
     * 作用： JS交互<br>
     */
    private final class JavaScriptInterface {

        @JavascriptInterface
        public void back() {// H5页面设备返回按钮
            // Injects a real back key press. sendKeyDownUpSync must not run on the main thread,
            // and bridge methods are called on a WebView background thread.
            Instrumentation inst = new Instrumentation();
            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
        }

        /**
         * 根据文件路径打开文件管理页面
         */
        @JavascriptInterface
        public void getFilePath(final String path) {
            // Bridge calls arrive off the main thread, so the activity start is posted to
            // mHandler, which was created on the activity's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileEntity> entities =
                            new ArrayList<FileEntity>();
                    FileEntity fileEntity = new FileEntity();
                    // The checks run in order and later matches overwrite earlier ones: a path
                    // containing both ".png" and ".mp3" ends with type 3. A path with none of
                    // these extensions leaves the type untouched.
                    if (path.contains(".jpg") ||
                            path.contains(".png")) {
                        fileEntity.setType(1);
                    }
                    if (path.contains(".mp4")) {
                        fileEntity.setType(2);
                    }
                    if (path.contains(".mp3") ||
                            path.contains(".amr")) {
                        fileEntity.setType(3);
                    }
                    fileEntity.setPath(fetchApplication().InitUrl(path));
                    Global.playLog(fileEntity.getPath());
                    entities.add(fileEntity);
                    Intent intent =
                            new Intent(NoTitleWebView.this,
                                    FileManagerActivity.class);
                    intent.putExtra(Global.ENTITY, entities);
                    // Opens the file manager with a one-item list under Global.ENTITY and request
                    // code 1110.
                    startActivityForResult(intent, 1110);
                    overridePendingTransitionIn();
                }
            });
        }
    }

    /**
     * Keeps the number so the confirm button can dial it; cancelling does nothing.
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
}
