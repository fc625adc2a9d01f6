/*
 * Reads facts about the running app from PackageManager: the last install or update time as a
 * formatted date, the version name, the launcher icon and the display label. Each method looks up
 * the app's own package name and passes any NameNotFoundException on to the caller.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInfoUtil {


    /**
     * Formats the package's lastUpdateTime (milliseconds since the epoch, set on install or
     * update) with a year-month-day pattern that carries literal CJK unit characters between the
     * fields.
     */
    public static String getVersionDate(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dfs = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return dfs.format(new Date(packageInfo.lastUpdateTime));
    }

    public static String getVersionInfo(Context Context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = Context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(Context.getPackageName(), 0);
        // This is the manifest versionName string, not the integer version code.
        return packageInfo.versionName;
    }


    public static Drawable getAppIcon(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        // loadIcon gives the app's icon, or the system default icon when none is set.
        return applicationInfo.loadIcon(packageManager);

    }

    public static String getAppName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        // loadLabel may return a CharSequence with styling, so toString keeps only the plain text.
        return applicationInfo.loadLabel(packageManager).toString();

    }


}
