/*
 * Shows a splash image scaled to the screen, creates the local database, then after a delay opens
 * either the main screen or the login screen. onCreate sets the layout, calls InitDBSQLite,
 * decodes the raw launch image and calls isFirst. isFirst reads a stored flag: the first run waits
 * 8000 ms and later runs wait 50 ms, in both cases on a background thread before UIJump. UIJump
 * opens the main screen if the application holds login info and the login screen otherwise. A
 * connectivity receiver and an image download helper use the system connectivity service and the
 * application's web API.
 */
package com.ralteto.HjzLsd.LaunchActivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralteto.HjzLsd.Entity.LaunchEntity;
import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.MainActivity.MainActivityThis;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.LoginActivity;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.Other.BitmapUtils;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * APP启动UI界面操作
 *
 */
public class LaunchActivityThis extends BaseActivity {

    private ImageView splash_pic;

    /**
     * Delay in milliseconds; the first launch doubles it to 8000 ms.
     */
    private final int SLEEP_TIME = 4000;
    private boolean InternetStatus = true;// 判断是否有网的状态
    private AlertDialog customAlertDialog;// 断网时的提示框
    private File file;// 对应路径文件
    private boolean isFirst = false;// 判断是否是第一次点进应用

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch);
        // The database is created before the splash is shown, so the screens opened afterwards
        // find it ready.
        InitDBSQLite();

        splash_pic = (ImageView) $.findViewById(R.id.splash_pic);
        try {
            // The image is decoded at the screen's width and height rather than at full size; if
            // an IOException occurs it is only logged and the splash stays blank.
            splash_pic.setImageBitmap(BitmapUtils.getInstance().decodeThumbBitmap(getResources(), R.raw.launch, getScreenWidth(), getScreenHeight()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        isFirst();
    }

    // 设置或取消状态栏半透明
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The bit is OR-ed in to set it and AND-ed with its complement to clear it, leaving every
        // other window flag unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The modified params take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }

    /**
     * 判断用户是不是第一次进入应用
     */
    private void isFirst() {
        SharedPreferences preferences = getSharedPreferences("myActivityName", Context.MODE_PRIVATE);
        // The default of true makes a missing key, as on a fresh install, count as the first
        // launch.
        isFirst = preferences.getBoolean("isFirstIn", true);
        // isFirst是第一次
        if (isFirst) {
            SharedPreferences writePreferences = getSharedPreferences("myActivityName", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = writePreferences.edit();
            // The flag is written synchronously with commit before the wait starts, so the next
            // launch takes the 50 ms path even if the user leaves during this one.
            editor.putBoolean("isFirstIn", false);
            editor.commit();

            // 睡眠进入应用时间
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // 4000 × 2 = 8000 ms of splash time on the first launch.
                        sleep(SLEEP_TIME * 2);
                        UIJump();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else { // 不是第一次安装
            // 睡眠进入应用时间
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Later launches pause only briefly before moving on.
                        sleep(50L);
                        UIJump();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void Intent2Home() {
    }

    /**
     * 加载图片
     */
    private void DownLoadImageFile(LaunchEntity launchEntity) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The download target is in the app's cache directory, named splash.png followed by
        // Global.MT.
        File downFile = new File(getCacheDir().getAbsolutePath() + "/splash.png" + Global.MT);
        fetchApplication().fetchWebAPI().getLoadingFile(downFile, fetchApplication().InitUrl(launchEntity.getUrl()), new APIResponse<String>(this) {
            @Override
            public void onSuccess(String response) {
                // Only the reply "0" shows the downloaded image; any other reply leaves the
                // current splash in place.
                if (response.equals("0")) {
                    try {
                        if (splash_pic != null)
                            splash_pic.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure the file is deleted so the file created above does not remain.
                file.delete();
            }
        });
    }

    /**
     * 初始化本地数据库
     */

    public void InitDBSQLite() {
        BaseDBSQLite.getInstance(this).DBCreate();
    }

    /**
     * 跳转——判断用户是否登录过
     */
    private void UIJump() {
        Intent2Home();
        // If the user pressed Back during the delay, the activity is already finishing and no new
        // screen is opened.
        if (isFinishing()) // 等待时用户已按返回离开
            return;
        new Thread() {
            public void run() {
                Intent i = null;
                // Login info that is not null means a stored session, so the user goes straight to
                // the main screen.
                if (fetchApplication().getLoginInfoEntity() != null) {//判断登录状态
                    i = new Intent(LaunchActivityThis.this, MainActivityThis.class);
                } else {
                    i = new Intent(LaunchActivityThis.this, LoginActivity.class);
                }
                startActivity(i);
                // Finishing the splash removes it from the back stack, so Back from the next
                // screen does not return to it.
                finish();
                System.gc();
            }
        }.start();
    }

    /**
     * 判断是否有网络可用
     */
    private boolean IsInternetConnection() {
        boolean netState = false;
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // && binds tighter than ||, so each null check guards only its own isConnected; either
        // mobile or Wi-Fi counts as online.
        if (mobNetInfo != null && mobNetInfo.isConnected() || wifiNetInfo != null && wifiNetInfo.isConnected()) {
            // Any shown offline dialog is dismissed as soon as a connection is found.
            if (customAlertDialog != null) {
                customAlertDialog.dismiss();
            }
            netState = true;
        }
        return netState;
    }

    /**
     * 网络统计有无可用（来自系统广播）
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The receiver acts only on broadcasts after which a network is actually connected.
            if (IsInternetConnection()) {// 网络连通时调用
                Intent2Home();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
