package com.lorsalin.framelibs.CustomControl;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 带进度条的WebChromeClient: the bar follows the page progress, and message 111 goes to the
 * handler when the page is fully loaded (the hosts hide the bar on it).
 */
public class CustomHaveProssWebChromeChient extends WebChromeClient {

    private ProgressBar progressBar;
    private Handler handler;

    public CustomHaveProssWebChromeChient(ProgressBar progressBar, Handler handler) {
        this.progressBar = progressBar;
        this.handler = handler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // Only exactly 100 sends 111, and it is sent again each time 100 is reported.
        if (newProgress == 100) {
            handler.sendEmptyMessage(111);
        }
        super.onProgressChanged(view, newProgress);
    }
}
