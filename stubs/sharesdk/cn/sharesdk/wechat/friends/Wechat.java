/*
 * Stand-in for the ShareSDK library (cn.sharesdk), which is not available. Only the members the
 * app calls exist.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * WeChat friends.
 */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
