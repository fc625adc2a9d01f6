/*
 * Sends info and error lines to Android Log only while the public isDebug flag is true; a null
 * message logs as "null".
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.util.Log;

public class LogUtils {

    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
