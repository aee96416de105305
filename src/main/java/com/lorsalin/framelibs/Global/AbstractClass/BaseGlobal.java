/*
 * Shared constants and static helpers for logging, taking file names from URLs and building the
 * common request parameters. Instance methods check for empty text and mobile numbers and pull a
 * verification code out of received SMS.
 */
package com.lorsalin.framelibs.Global.AbstractClass;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局公用的常量与方法，应用的Global继承它
 */
public class BaseGlobal {
    private static final String TAG = "framelibs";

    /**
     * Intent中传递Bundle所用的Key
     */
    public static String BUNDLE = "BUNDLE";

    /**
     * 下载中的临时文件后缀，下载完成后去掉
     */
    public static String MT = ".mt";

    public static void playLog(String msg) {
        Log.i(TAG, msg);
    }

    public static void playELog(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 取网址或路径最后的文件名，例如 http://host/a/b.jpg 得 b.jpg；图片缓存的Key为 文件名+宽+高
     */
    public static String fetchUrlDownName(String url) {
        // Without a slash, lastIndexOf gives -1 and the whole string is returned. A URL ending in
        // a slash gives an empty name, and a null url throws.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 每个请求都带的公共参数，r 为本次请求的uuid；返回新的Map，调用者再加自己的参数
     */
    public static Map<String, String> fetchWebServiceMap(BaseApplication application) {
        Map<String, String> map = new HashMap<String, String>();
        // fetchUUID is random on each call, so every request map carries a distinct r.
        map.put("r", application.fetchUUID().toString());
        return map;
    }

    /**
     * null或只有空白为空
     */
    public boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 手机号码：1开头的11位数字
     */
    public boolean isMobileNO(String mobiles) {
        // The whole text must be exactly 11 digits, starting with 1, with a second digit from 3 to
        // 9.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 从收到的短信中取验证码（短信里第一组4到6位数字），没有则为空字符串
     */
    public String getMessagesFromIntent(Intent intent) {
        StringBuilder body = new StringBuilder();
        // A long SMS can arrive as several parts, so their bodies are joined in order before the
        // code is searched.
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages != null) {
            for (SmsMessage message : messages) {
                if (message != null && message.getMessageBody() != null)
                    body.append(message.getMessageBody());
            }
        }
        // The lookarounds stop the match from being part of a longer number. In "code 12345678"
        // nothing matches, while "code 1234, ref 56" gives 1234.
        Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body);
        return matcher.find() ? matcher.group() : "";
    }
}
