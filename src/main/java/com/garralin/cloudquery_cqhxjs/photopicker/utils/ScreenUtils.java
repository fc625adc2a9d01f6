/*
 * Reads the screen width and converts dp to pixels, both from the context's current display
 * metrics.
 */
package com.garralin.cloudquery_cqhxjs.photopicker.utils;

import android.content.Context;

/**
 * Screen size helpers of the photo picker's grid.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
