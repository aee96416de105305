/*
 * Stand-in for the ShareSDK library (cn.sharesdk), which is not available. Only the members the
 * app calls exist. The platforms here (WeChat friends and moments) cannot share: see Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Entry point: initSDK makes the platforms, getPlatform hands out one instance per name (null for
 * a name that is not a platform here).
 */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            platforms.put(Wechat.NAME, new Wechat());
            platforms.put(WechatMoments.NAME, new WechatMoments());
        }
    }

    public static synchronized Platform getPlatform(String name) {
        return platforms.get(name);
    }
}
