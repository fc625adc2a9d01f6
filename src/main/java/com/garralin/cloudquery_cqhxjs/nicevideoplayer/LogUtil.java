/*
 * Wraps android.util.Log so every debug, info and error message carries the same NiceVideoPlayer
 * tag, letting player logs be filtered together.
 */
package com.garralin.cloudquery_cqhxjs.nicevideoplayer;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "NiceVideoPlayer";

    public static void d(String str) {
        Log.d(TAG, str);
    }

    public static void e(String str, Throwable throwable) {
        Log.e(TAG, str, throwable);
    }

    public static void i(String str) {
        Log.i(TAG, str);
    }
}
