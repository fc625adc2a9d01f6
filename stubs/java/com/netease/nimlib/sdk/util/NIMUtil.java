// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.util.NIMUtil), which no registry serves: whether
// this is the app's main process (the one named as the package).
package com.netease.nimlib.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class NIMUtil {
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
