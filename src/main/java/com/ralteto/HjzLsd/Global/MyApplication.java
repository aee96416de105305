/*
 * Application object that, on start, initializes shared preferences and launches PushService
 * unless a service under that name is already reported running. It caches the logged-in user's
 * info in memory. The cache is loaded lazily from the SQLite login table and written through to it
 * on set. clearROMData drops the cache, so the next read goes back to the database. The endpoint
 * table is built once and reused.
 */
package com.ralteto.HjzLsd.Global;

import android.content.Intent;

import com.ralteto.HjzLsd.Service.PushService;
import com.ralteto.HjzLsd.UserLoginActivity.Entity.LoginInfoEntity;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

import java.util.List;

public class MyApplication extends BaseApplication {
    private HttpWebAPI webAPI = null;
    private LoginInfoEntity loginInfoEntity;


    @Override
    public void onCreate() {
        super.onCreate();
        initSharePreferences();//初始化SharePreferences
        //当前服务程序是否正在运行
        if (!isServiceRunning(this, "com.ralteto.lsd.pushMessage")) {
            startPushService();
        }
    }

    private void startPushService() {
        Intent i = new Intent(this, PushService.class);
        startService(i);
    }


    public LoginInfoEntity getLoginInfoEntity() {
        if (loginInfoEntity == null) {
            // Loaded only when the cache is empty: the login table's JSON is parsed as a list and
            // its first entry is kept. Later calls return the cached entry without touching the
            // database.
            String loginInfoJson = fetchDBSQLite().getTableJsonData(fetchDBSQLite().tableLogin);
            List<LoginInfoEntity> loginInfoEntities = new AbstractGson<List<LoginInfoEntity>>() {
            }.fromJson(loginInfoJson);
            if (loginInfoEntities != null) {
                loginInfoEntity = loginInfoEntities.get(0);
            } else {
                loginInfoEntity = null;
            }
        }
        return loginInfoEntity;
    }

    public void setLoginInfo(LoginInfoEntity loginInfoEntity) {
        this.loginInfoEntity = loginInfoEntity;
        // Updates the cache, then persists. A null argument clears the cache but leaves the stored
        // row, so the next getLoginInfoEntity reloads it.
        saveLoginInfo(loginInfoEntity);
    }

    public void saveLoginInfo(LoginInfoEntity loginInfoEntity) {
        if (loginInfoEntity != null) {
            //单引号转义，防止拼接的SQL条件被篡改
            String safeUid = String.valueOf(loginInfoEntity.getUid()).replace("'", "''");
            int result = fetchDBSQLite().getTableDataCount(fetchDBSQLite().tableLogin, "uid=" + "'" + safeUid + "'");
            // Any existing row for this uid is deleted before the insert, so this path keeps one
            // row per uid.
            if (result != 0) {
                fetchDBSQLite().deleteById(fetchDBSQLite().tableLogin, "uid", loginInfoEntity.getUid());
            }
            fetchDBSQLite().insertData(fetchDBSQLite().tableLogin, loginInfoEntity.fetchContentValues());//保存登录信息
        }
    }

    @Override
    public HttpWebAPI fetchWebAPI() {
        // Created on first request and reused for the life of the application.
        if (webAPI == null) {
            webAPI = new HttpWebAPI();
        }
        return webAPI;
    }

    @Override
    public void clearROMData() {
        super.clearROMData();
        // After the base class clears stored data, dropping the cache makes the next
        // getLoginInfoEntity read from the database again.
        loginInfoEntity = null;//用户登录的信息实体
    }
}
