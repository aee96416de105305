/*
 * Loads network images in the background, and callers asking for the same URL and size while a
 * load is running share that one load. fetchBitmap answers from NativeImageLoader's memory cache
 * when it can. Otherwise the first caller for a key queues a task on ThreadNativeManager that
 * downloads the file if needed, decodes it into the cache and hands the result to every waiting
 * callback on the main thread. The loading map ties progress and results to their waiters and is
 * guarded by this object's lock.
 */
package com.lorsalin.framelibs.Global.Other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络图片加载：下载到本地缓存文件（文件名为 BaseGlobal.fetchUrlDownName(url)），按大小读取后放入
 * NativeImageLoader的内存缓存（Key 为 文件名+宽+高），在主线程回调。
 */
public class AsyncImageLoader {
    private static AsyncImageLoader asyncImageLoader;
    /**
     * 下载的图片所在的目录（应用的缓存目录下），第一次加载时确定
     */
    private static File cacheDir;
    /**
     * Loads in progress by key, with the callbacks waiting for each.
     */
    private Map<String, List<ImageCallback>> loading = new HashMap<String, List<ImageCallback>>();

    public interface ImageCallback {
        /**
         * @param path 本地缓存文件的路径
         */
        void imageLoaded(Bitmap bitmap, String imageUrl, String path);

        /**
         * 下载进度：current 为百分比，fileSize 为 100，两者相等时下载完成
         */
        void progress(String url, int current, int fileSize);
    }

    /**
     * Synchronized so that two threads asking at the same moment get the same instance.
     */
    public static synchronized AsyncImageLoader getInstance() {
        if (asyncImageLoader == null) {
            asyncImageLoader = new AsyncImageLoader();
        }
        return asyncImageLoader;
    }

    /**
     * 图片下载后显示在imageView中
     */
    public Bitmap fetchBitmap(Context context, Point size, final ImageView imageView, String url) {
        // The ImageView is set only when decoding succeeded, and download progress is ignored.
        return fetchBitmap(context, size, url, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl, String path) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void progress(String url, int current, int fileSize) {
            }
        }, false);
    }

    /**
     * 加载网络图片；已在内存缓存中时直接回调并返回它，否则返回null，好了在主线程回调（失败时bitmap为null）
     *
     * @param isRefresh true 时不用缓存，重新下载
     */
    public Bitmap fetchBitmap(Context context, Point size, final String url, ImageCallback imageCallback, final boolean isRefresh) {
        // cacheDir is taken from the first context that arrives and is kept from then on;
        // fetchCacheFile depends on it.
        if (cacheDir == null) {
            cacheDir = new File(context.getApplicationContext().getCacheDir(), "image");
        }
        final String key = NativeImageLoader.cacheKey(url, size);
        // A refresh bypasses the memory cache, so the image is fetched and decoded again.
        Bitmap bitmap = isRefresh ? null : NativeImageLoader.getInstance().getBitmapFromMemCache(key);
        if (bitmap != null) {
            // A cache hit calls back on the caller's own thread, before fetchBitmap returns.
            imageCallback.imageLoaded(bitmap, url, fetchCacheFile(url).getPath());
            return bitmap;
        }
        // If a load for this key is already running, the callback only joins its waiting list and
        // is answered when that load ends.
        if (!addWaiting(key, imageCallback)) {
            return null;
        }
        final int width = size.x;
        final int height = size.y;
        ThreadNativeManager.getInstance().addThread(new Runnable() {
            @Override
            public void run() {
                File file = fetchCacheFile(url);
                Bitmap bitmap = null;
                try {
                    // The file is downloaded only on a refresh or when no cached file exists;
                    // otherwise the existing file is decoded at the requested size.
                    if (isRefresh || !file.isFile()) {
                        download(url, file, key);
                    }
                    bitmap = NativeImageLoader.getInstance().decodeToCache(key, file.getPath(), width, height);
                } catch (IOException e) {
                    // An IOException is only logged, and the waiting callbacks still run, with a
                    // null bitmap.
                    BaseGlobal.playELog(url + " " + e);
                }
                // deliver removes the key from loading, so a later request for it starts a new
                // load.
                deliver(key, bitmap, url, file.getPath());
            }
        });
        return null;
    }

    /**
     * 网络图片在本地缓存的文件；还没有加载过任何图片时为null
     */
    static File fetchCacheFile(String url) {
        if (cacheDir == null) {
            return null;
        }
        // Images whose URLs end in the same file name share one cache file, whatever their host or
        // folder.
        return new File(cacheDir, BaseGlobal.fetchUrlDownName(url));
    }

    /**
     * Downloads into a temporary file beside the target and renames it when complete.
     */
    private void download(final String url, File file, final String key) throws IOException {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The temporary file sits in the same folder, so the later renameTo stays within one file
        // system. Its suffix is BaseGlobal.MT.
        File temp = File.createTempFile("image", BaseGlobal.MT, cacheDir);
        HttpURLConnection connection = BaseWebAPI.open(url);
        try {
            InputStream in = BaseWebAPI.openBody(connection);
            // The counter gets the length from the response and passes percentages to progress,
            // which forwards them to every callback waiting on this key.
            BaseWebAPI.ProgressCounter counter = new BaseWebAPI.ProgressCounter(connection.getContentLength()) {
                @Override
                void report(int percent) {
                    progress(key, url, percent);
                }
            };
            OutputStream out = new FileOutputStream(temp);
            try {
                BaseWebAPI.copy(in, out, counter);
            } finally {
                // The output is closed before the rename, so every byte has been written under the
                // temporary name.
                out.close();
            }
            // The old file is deleted first so the rename does not depend on whether an existing
            // target can be overwritten.
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IOException("rename " + temp);
            }
            // The counter is finished only after the file is in place; an exception earlier on
            // skips this step.
            counter.finish();
        } finally {
            // After a successful rename the temporary path no longer exists, so this delete only
            // matters when copying or renaming failed.
            temp.delete();
            connection.disconnect();
        }
    }

    /**
     * Returns true only for the first caller of a key, which then has to start the load. Later
     * callers are appended and get false.
     */
    private synchronized boolean addWaiting(String key, ImageCallback imageCallback) {
        List<ImageCallback> callbacks = loading.get(key);
        if (callbacks != null) {
            callbacks.add(imageCallback);
            return false;
        }
        callbacks = new ArrayList<ImageCallback>();
        callbacks.add(imageCallback);
        loading.put(key, callbacks);
        return true;
    }

    private void progress(String key, final String url, final int percent) {
        final List<ImageCallback> callbacks;
        synchronized (this) {
            // The callbacks are copied under the lock, so the main thread walks a snapshot while
            // other threads may add waiters.
            callbacks = new ArrayList<ImageCallback>(loading.get(key));
        }
        // Posting to the main looper lets progress callbacks update views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ImageCallback callback : callbacks) {
                    callback.progress(url, percent, 100);
                }
            }
        });
    }

    private void deliver(String key, final Bitmap bitmap, final String url, final String path) {
        final List<ImageCallback> callbacks;
        synchronized (this) {
            // Removing the key under the lock ends this batch, so a request arriving afterwards
            // starts a fresh load instead of joining a finished one.
            callbacks = loading.remove(key);
        }
        // Each waiter gets the same bitmap and path on the main thread, so callbacks may touch
        // views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ImageCallback callback : callbacks) {
                    callback.imageLoaded(bitmap, url, path);
                }
            }
        });
    }
}
