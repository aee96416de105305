/*
 * Application base that holds state for the whole app: the server address, the picked image paths
 * with their upper limit, and the activities that ApplicationActivity adds on create and removes
 * on destroy. Subclasses supply the web API through fetchWebAPI, while the database comes from
 * BaseDBSQLite.getInstance. The other methods wrap platform services for storage paths, installing
 * packages, phone calls and checking running services.
 */
package com.lorsalin.framelibs.Global.AbstractClass;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.Other.BaseWebAPI;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 全局的Application：服务器地址、数据库、选中的图片列表、打开的Activity
 */
public abstract class BaseApplication extends Application {
    /**
     * 打开导入图片前调用者已有的数量
     */
    public static int intentSize = 0;

    /**
     * 最多可选的图片数
     */
    private static final int MAX_COUNT = 8;

    /**
     * 服务器地址，取自清单中application的meta-data "server"
     */
    private String server;

    /**
     * 选中的图片路径
     */
    private List<String> listPath = new ArrayList<String>();

    /**
     * 打开着的Activity，退出程序时全部关闭
     */
    private List<Activity> activities = new ArrayList<Activity>();

    public abstract BaseWebAPI fetchWebAPI();

    public BaseDBSQLite fetchDBSQLite() {
        return BaseDBSQLite.getInstance(this);
    }

    /**
     * 服务器地址加上路径；已是完整的http地址时原样返回
     */
    public String InitUrl(String path) {
        // A full http or https address is returned unchanged. A path such as "api/list" is
        // appended directly to the server value with no slash added, and a null path yields the
        // server text followed by "null".
        if (path != null && (path.startsWith("http://") || path.startsWith("https://")))
            return path;
        return fetchServer() + path;
    }

    private String fetchServer() {
        // Once the lookup returns a non-null value it is cached. While server is still null, each
        // call looks it up again.
        if (server == null) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                server = info.metaData.getString("server");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return server;
    }

    /**
     * SD卡根目录加上相对路径
     */
    public String fetchPath(String path) {
        // path is appended as given, so it should begin with a slash: "/Download/" gives the
        // storage root followed by /Download/.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    }

    /**
     * 下载目录中的文件
     */
    public File createDownloadFile(String fileName) {
        // The folder is created on demand, but the returned File itself is not created.
        File folder = new File(fetchPath("/Download/"));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    public void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 取已安装包的信息，没有该包时为null
     */
    public PackageInfo getPackageVersionInfoPackName(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void CallPhone(String phone) {
        // ACTION_CALL places the call at once instead of opening the dialer. The same
        // application-context rule needs the NEW_TASK flag here.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public UUID fetchUUID() {
        // Each call yields a new random UUID; BaseGlobal uses it as the per-request value r.
        return UUID.randomUUID();
    }

    public List<String> fetchListPath() {
        // The live list is returned, so changes made by callers alter the shared selection.
        return listPath;
    }

    public int fetchListPathCount() {
        return listPath.size();
    }

    public void addListPath(String path) {
        listPath.add(path);
    }

    public void removeListPath(String path) {
        // remove(Object) drops only the first equal path, so a path added twice needs two
        // removals.
        listPath.remove(path);
    }

    /**
     * 已选的图片数加上extra是否已到上限，到了就提示
     */
    public boolean IsMaxCount(int extra) {
        // With MAX_COUNT 8 and 6 selected paths, extra 2 gives 8, which counts as full and shows
        // the toast. Extra 1 gives 7 and returns false.
        if (listPath.size() + extra >= MAX_COUNT) {
            ToastMessage.getInstance().showToast(this, "最多分享" + MAX_COUNT + "张");
            return true;
        }
        return false;
    }

    /**
     * 初始化SharePreferences：先打开保存配置的文件，以后读写时已载入
     */
    public void initSharePreferences() {
        getSharedPreferences("share_date", Context.MODE_PRIVATE);
    }

    /**
     * 服务是否在运行，name为服务的类名或进程名
     */
    public boolean isServiceRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all listed services. A match on either the class name or the
        // process name counts as running.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (name.equals(service.service.getClassName()) || name.equals(service.process))
                    return true;
            }
        }
        return false;
    }

    void addActivity(Activity activity) {
        // Package-private, so only classes in this package, such as ApplicationActivity, add or
        // remove activities.
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有打开着的Activity
     */
    public void exitActivity() {
        // The loop walks a copy, so it stays valid if the list changes during finish. The list is
        // then cleared because onDestroy runs later, after this loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 退出程序时清理内存中的数据
     */
    public void clearROMData() {
        // Resets only the picked paths and the static intentSize; the activity list is handled by
        // exitActivity.
        listPath.clear();
        intentSize = 0;
    }
}
