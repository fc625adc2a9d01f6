/*
 * Reports whether every listed runtime permission is granted and needs no rationale; below API 23
 * it always reports true.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    public static boolean checkDangerousPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Stops at the first permission that is either not granted or flagged by the
                // platform as needing a rationale.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return false;
                }
            }
        }
        return true;
    }
}
