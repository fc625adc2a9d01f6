/*
 * Reports whether the active network is connected, and returns false instead of throwing when the
 * context or the system service is null.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectUtil {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info, which counts as disconnected.
        return info != null && info.isConnected();
    }
}
