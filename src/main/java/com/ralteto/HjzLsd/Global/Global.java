/*
 * Static and singleton helpers shared by the app's screens. They cover label text and paging
 * arithmetic, video thumbnails, HTTP status probing, and device queries for screen width, free
 * storage and connectivity. They also prepare download files, normalize server times and launch
 * the two web-view screens. Most methods are static and independent; the few instance methods are
 * reached through getInstance, which builds one Global lazily. downFile stores its target in the
 * static myFile before handing it to the web API, so that field holds the most recent download
 * target. Methods that cast their Context need it to be an ApplicationActivity.
 */
package com.ralteto.HjzLsd.Global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.NoTitleWebView;
import com.ralteto.HjzLsd.SelfCenterActivity.Activity.webViewActivity;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class Global extends BaseGlobal {
    /**
     * Single shared instance, created on the first getInstance call and returned unchanged
     * afterwards.
     */
    private static Global global = null;
    public static int ResultCode = 12;
    public static String ENTITY = "ENTITY";//实体的Key
    public static String MT = ".mt";
    public static int UserLogoSize = 300;
    /**
     * Intent extra keys: intentWebView and intentTitleWebView put the address under url and the
     * screen name under title.
     */
    public static final String url = "URL";
    public static final String title = "TITLE";
    public static final String IMAGE = "Image";
    public static int DELETE = 10;
    public static String BROAD_NAME = "broadCast";
    public static String schoolName = "";
    public static String userName = "";
    public static String Product_Model = "";
    /**
     * Target file of the most recent downFile call; each call resets it to null first.
     */
    public static File myFile = null;

    public static Global getInstance() {
        if (global == null) {
            global = new Global();
        }
        return global;
    }

    /**
     * 给TextView注值
     *
     * @param textView
     * @param content
     */
    public void setSplitTextView(TextView textView, String content) {
        // Keeps the label up to and including the first full-width colon and appends content, so
        // "Name：old" with "new" becomes "Name：new". With no colon, indexOf gives -1, the kept part
        // is empty, and content replaces the whole text.
        String str = textView.getText().toString().substring(0, textView.getText().toString().indexOf("：") + 1);
        textView.setText(str + content);
    }


    /**
     * 分页处理
     *
     * @param itemCount   列表
     * @param txbItemNumber 请求条数
     * @return
     */
    public int getPageNum(int itemCount, int txbItemNumber) {
        // Rounds itemCount / txbItemNumber up, then adds one so the caller asks for the page after
        // those already loaded. For example, 25 items at 10 per page gives 3 and returns 4, while
        // 20 items gives 2 and returns 3. A txbItemNumber of zero throws ArithmeticException.
        int pageNum;
        if (itemCount % txbItemNumber == 0) {
            pageNum = itemCount / txbItemNumber;
        } else {
            pageNum = itemCount / txbItemNumber + 1;
        }
        pageNum = pageNum + 1;//多获取一页
        return pageNum;
    }


    /**
     * 获取视频的缩略图
     *
     * @param video String path //视频文件的路径
     * @param width
     * @param height
     */
    public Bitmap getVideoThumbnail(String video,
                                    int width, int height, int kind) {
        Bitmap bitmap = null;
        try {
            // Decodes a frame of the given kind; null means no frame could be read, and it is
            // returned at once.
            bitmap = ThumbnailUtils.createVideoThumbnail(video, kind);
            if (bitmap == null) {
                return null;
            }
            System.out.println("w" + bitmap.getWidth());
            System.out.println("h" + bitmap.getHeight());
            // Scales and crops to width by height. OPTIONS_RECYCLE_INPUT lets the library recycle
            // the full-size source, so only the returned bitmap may be used afterwards.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception ex) {
            // Any exception is printed, and whatever bitmap was held at that moment, possibly
            // null, is returned.
            ex.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 逐字符复制字符串
     *
     * @param s
     * @return 复制后的字符串
     */
    public static String string2Json(String s) {
        // Builds a new string with the same characters in the same order; a null s throws
        // NullPointerException.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c);
        }
        return sb.toString();
    }


    /**
     * 响应状态检测
     *
     * @param url
     * @return boolean
     */
    public static boolean validStatusCode(String url) {
        boolean ret = false;
        HttpClient mHttpClient = null;
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
        }

        HttpHead httpHead = null;
        try {
            httpHead = new HttpHead(url);
            // A HEAD request fetches only the status line and headers; the call blocks until the
            // server answers.
            HttpResponse response = mHttpClient.execute(httpHead);
            int statuscode = response.getStatusLine().getStatusCode();
            String statusCode = String.valueOf(statuscode);
            // Any 4xx or 5xx status counts as invalid: 404 gives false, while 200 gives true.
            if (statusCode.startsWith("4") || statusCode.startsWith("5")) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception e) {
            // Network failures and malformed URLs end here and leave ret false.
            playLog("" + e);
        } finally {
            // Each call creates its own client, so its connections are shut down here whether or
            // not the request succeeded.
            mHttpClient.getConnectionManager().shutdown();
        }
        return ret;
    }


    /**
     * 获取设备屏的宽度
     *
     * @param context
     * @return windowManager.getDefaultDisplay().getWidth()
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        // Width in pixels of the default display, in its current orientation.
        return d.getWidth();
    }

    /**
     * 获取下载保存文件
     */
    @SuppressLint("SimpleDateFormat")
    public static void downFile(Context mContext, int what, String httpUrl, APIResponse requestResult) {
        myFile = null;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file is named by a 14-digit timestamp down to the second. Two calls of the same type
        // within one second therefore get the same name, and the existing file is reused.
        String timeStamp = sdf.format(date);
        // mContext must be an ApplicationActivity whose application is MyApplication, or these
        // casts throw ClassCastException.
        MyApplication myApplication = (MyApplication) ((ApplicationActivity) mContext).fetchApplication();
        File fileFolder = new File(myApplication.fetchPath(mContext.getString(R.string.downPath)));
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();   //新建文件夹
        }
        // what picks the extension: 1 gives .jpg, 2 gives .mp4 and 3 gives .mp3.
        switch (what) {
            case 1:
                myFile = new File(fileFolder, timeStamp + ".jpg");
                break;
            case 2:
                myFile = new File(fileFolder, timeStamp + ".mp4");
                break;
            case 3:
                myFile = new File(fileFolder, timeStamp + ".mp3");
                break;
        }

        try {
            if (!myFile.exists()) {
                myFile.createNewFile();   //创建新文件
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            playELog(e1.toString());
            // When creation fails the user sees a toast, but the download request below is still
            // sent.
            ToastMessage.getInstance().showToast(mContext, "文件创建失败");
        }
        myApplication.fetchWebAPI().getLoadingFile(myFile, httpUrl, requestResult);
    }


    /**
     * 转换时间
     *
     * @param date
     * @return
     */
    public static String getDate(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String formattedDate = "";
        try {
            Date parsedDate;
            // The same pattern is used to parse and to format, so the result is cut to minutes:
            // parse ignores trailing seconds. Lenient parsing also rolls a minute of 61 into the
            // next hour's 01.
            parsedDate = sdf.parse(date);
            formattedDate = sdf.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not match the pattern yields this fixed error string in place of a
            // date.
            formattedDate = "服务器数据异常";
        }

        return formattedDate;
    }


    /**
     * 判断SDcard存储空间是否不足
     *
     * @return
     */
    public static boolean isSDSpaceLow() {

        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        //空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        //SD卡空闲大小
        long freeSize = (freeBlocks * blockSize) / 1024 / 1024;   //单位MB
        if (freeSize <= 10)
            return true;
        else
            return false;


    }


    /**
     * 获取网络连接状态
     *
     * @param mContext
     * @return
     */
    public static boolean checkNetworkConnection(Context mContext) {
        boolean ret = false;
        try {
            ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A connection on either Wi-Fi or mobile data counts; other network types are not
            // checked.
            if (wifi.isConnected() || mobile.isConnected()) {
                ret = true;
            }
        } catch (NullPointerException ex) {
            playLog("你的系统服务被抢走了.网络连接状态未知");
        }
        return ret;
    }

    public static void intentWebView(Context mContext, String url) {
        Intent intent = new Intent();
        intent.setClass(mContext, NoTitleWebView.class);
        // Passes the address under the URL key and STATUS false. mContext must be an
        // ApplicationActivity, since it is cast after starting the activity to apply the enter
        // transition.
        intent.putExtra(Global.url, url);
        intent.putExtra("STATUS", false);  //判断标识
        mContext.startActivity(intent);
        ((ApplicationActivity) mContext).overridePendingTransitionIn();
    }


    /**
     * 本应用服务器的页面在WebView中打开（只有它们用到JS和android接口），其他地址交给浏览器
     */
    public static void loadWebPage(ApplicationActivity activity, WebView view, String url) {
        // A plain prefix match against the server base from InitUrl("/"): only URLs with exactly
        // that scheme and host load in place, and anything else goes to an external viewer.
        if (url.startsWith(activity.fetchApplication().InitUrl("/"))) {
            view.loadUrl(url);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void intentTitleWebView(Context mContext, String url, String name) {

        Intent intent = new Intent();
        intent.setClass(mContext, webViewActivity.class);
        // Works like intentWebView, but opens webViewActivity and also passes name under the TITLE
        // key.
        intent.putExtra(Global.title, name);
        intent.putExtra(Global.url, url);
        intent.putExtra("STATUS", false);  //判断标识
        mContext.startActivity(intent);
        ((ApplicationActivity) mContext).overridePendingTransitionIn();
    }

}
