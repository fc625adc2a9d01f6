/*
 * Static helpers that change an Activity window's status bar: making it transparent with content
 * drawn beneath it, giving it a solid colour, and choosing dark or light icons. Each helper checks
 * the API level itself. On older releases they fall back or do nothing, and setStatusBarDarkTheme
 * reports this by returning false.
 */
package com.garralin.cloudquery_cqhxjs.view.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：颜色、透明、深色文字
 */
public class StatusBarUtil {

    /**
     * 内容是否为状态栏留出位置
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        // The first child of android.R.id.content is the layout passed to setContentView; if no
        // layout has been set yet, the call does nothing.
        ViewGroup winContent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (winContent.getChildCount() > 0) {
            ViewGroup rootView = (ViewGroup) winContent.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(fitSystemWindows);
            }
        }
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the translucent flag, because it would tint the bar instead of letting the
            // transparent colour show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays content out under the status bar, and keeps the insets stable while bars hide
            // and show.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor only takes effect while the window draws system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before Lollipop, the translucent flag is what lets content extend under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The argument goes straight to Window.setStatusBarColor, so it must be a colour
            // value, not a resource id. Below Lollipop nothing changes.
            window.setStatusBarColor(colorId);
        }
    }

    /**
     * 状态栏文字为深色（dark 为 true）或浅色；系统不支持时返回false
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // The flags are read, changed and written back so that other flags, such as the layout
        // flags set by setTranslucentStatus, are kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            // The light status bar flag is what gives dark icons.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }
}
