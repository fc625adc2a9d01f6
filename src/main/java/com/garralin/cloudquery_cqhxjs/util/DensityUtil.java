/*
 * Converts dp to pixels and reports screen, status bar, navigation bar and view heights. Each
 * value comes from the display metrics, the WindowManager's default display, or the platform's
 * dimen resources. hasNavBar combines getRealHeight and getShowScreenHeight: it treats any gap
 * between the full panel height and the usable height as a navigation bar.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * 尺寸与屏幕工具
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 +
        // 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕宽高（像素）
     */
    public static Point getScreenPixel(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * 屏幕真实高度（含状态栏、导航栏）
     */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bars, unlike getMetrics in getShowScreenHeight.
        display.getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 可显示区域高度（不含导航栏）
     */
    public static int getShowScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no such dimen.
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 是否显示了虚拟导航栏
     */
    public static boolean hasNavBar(Context context) {
        // A positive difference between full and usable height counts as a visible navigation bar.
        return getRealHeight(context) - getShowScreenHeight(context) > 0;
    }

    /**
     * 视图测量后的高度
     */
    public static int getViewHeight(View view) {
        // A height of 0 means the view has not been laid out yet, so it is measured instead.
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        // UNSPECIFIED lets the view report the height it wants with no parent constraint, which
        // may differ from its laid-out height.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }
}
