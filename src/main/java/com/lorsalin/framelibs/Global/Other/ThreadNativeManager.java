/*
 * Keeps one manager for the whole process, made on the first getInstance call, whose pool runs at
 * most four background tasks at once.
 */
package com.lorsalin.framelibs.Global.Other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池：读图片、下载图片、保存文件等耗时工作
 */
public class ThreadNativeManager {
    private static ThreadNativeManager threadNativeManager;
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    public static synchronized ThreadNativeManager getInstance() {
        if (threadNativeManager == null) {
            threadNativeManager = new ThreadNativeManager();
        }
        return threadNativeManager;
    }

    /**
     * Returns at once; when all four threads are busy the task waits in the pool's queue.
     */
    public void addThread(Runnable runnable) {
        executorService.execute(runnable);
    }
}
