/*
 * Dispatches Runnables to the main thread or to one of two app-wide background executors, both
 * created once in static fields and not shut down here.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具：主线程执行、子线程执行（C：缓存线程池并发执行；S：单线程按提交顺序执行）
 */
public class ThreadUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    private static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this method returns; from any
        // other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnSubThreadC(Runnable runnable) {
        cachedExecutor.execute(runnable);
    }

    public static void runOnSubThreadS(Runnable runnable) {
        // Tasks run one at a time in submission order, so a slow task delays every later one.
        singleExecutor.execute(runnable);
    }
}
