/*
 * Stand-in for the ShareSDK library (cn.sharesdk), which is not available. Only the members the
 * app calls exist.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Answer of a platform action.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
