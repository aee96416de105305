package com.lorsalin.framelibs.Global.Other;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片加载：后台按大小读取，放入内存缓存，在主线程回调。
 * 缓存的Key为 BaseGlobal.fetchUrlDownName(path) + size.x + size.y，AsyncImageLoader也用这个缓存。
 */
public class NativeImageLoader {
    private static NativeImageLoader nativeImageLoader;
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Loads in progress by key, with the callbacks waiting for each.
     */
    private Map<String, List<NativeImageCallBack>> loading = new HashMap<String, List<NativeImageCallBack>>();

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private NativeImageLoader() {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KB to match the budget in the constructor.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized NativeImageLoader getInstance() {
        if (nativeImageLoader == null) {
            nativeImageLoader = new NativeImageLoader();
        }
        return nativeImageLoader;
    }

    public Bitmap loadNativeImage(String path, Point size, NativeImageCallBack callBack) {
        return loadNativeImage(path, size, callBack, false);
    }

    /**
     * 加载本地图片；已在缓存中时直接回调并返回它，否则返回null，读好后在主线程回调（读不出时bitmap为null）
     *
     * @param isRefresh true 时不用缓存，重新读取
     */
    public Bitmap loadNativeImage(final String path, final Point size, NativeImageCallBack callBack, boolean isRefresh) {
        final String key = cacheKey(path, size);
        // A refresh skips only the lookup; the new result still replaces the cached entry.
        Bitmap bitmap = isRefresh ? null : getBitmapFromMemCache(key);
        if (bitmap != null) {
            // A cache hit calls back right away on the caller's thread, before returning.
            callBack.onImageLoader(bitmap, path);
            return bitmap;
        }
        // A load for this key is already running: this callback waits for it, even when isRefresh
        // asked for a fresh read.
        if (!addWaiting(key, callBack)) {
            return null;
        }
        // The size is read now; later changes to the Point do not affect this load.
        final int width = size.x;
        final int height = size.y;
        ThreadNativeManager.getInstance().addThread(new Runnable() {
            @Override
            public void run() {
                deliver(key, decodeToCache(key, path, width, height), path);
            }
        });
        return null;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void removeBitmap(String key) {
        memoryCache.remove(key);
    }

    /**
     * 缓存的Key: 文件名+宽+高
     */
    static String cacheKey(String path, Point size) {
        // Example: "a.jpg" at 100x200 gives "a.jpg100200".
        return BaseGlobal.fetchUrlDownName(path) + size.x + size.y;
    }

    /**
     * Reads path (an http address: its cached file) at about width x height and keeps it in the cache
     * under key; null when it can't be read.
     */
    Bitmap decodeToCache(String key, String path, int width, int height) {
        Bitmap bitmap = BitmapUtils.getInstance().decodeThumbBitmap(path, width, height);
        if (bitmap != null) {
            // Runs on the worker thread; LruCache synchronizes its own access.
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Registers a callback for key; true when no load for key is running yet, so the caller starts one.
     */
    private synchronized boolean addWaiting(String key, NativeImageCallBack callBack) {
        List<NativeImageCallBack> callBacks = loading.get(key);
        if (callBacks != null) {
            callBacks.add(callBack);
            return false;
        }
        callBacks = new ArrayList<NativeImageCallBack>();
        callBacks.add(callBack);
        loading.put(key, callBacks);
        return true;
    }

    /**
     * Hands the result to every callback waiting for key, on the main thread.
     */
    private void deliver(String key, final Bitmap bitmap, final String path) {
        final List<NativeImageCallBack> callBacks;
        synchronized (this) {
            // Removed under the lock before the callbacks run, so a request arriving after this
            // starts a new load.
            callBacks = loading.remove(key);
        }
        if (callBacks == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (NativeImageCallBack callBack : callBacks) {
                    // A null bitmap is delivered too, meaning the image could not be read.
                    callBack.onImageLoader(bitmap, path);
                }
            }
        });
    }
}
