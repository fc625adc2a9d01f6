/*
 * Shows a PopupWindow; from API 24 on, it first sets the popup's height to the space below the
 * anchor. That space runs from the bottom of the anchor's visible rectangle to the bottom of the
 * screen.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowUtil {
    public static void showAsDropDown(PopupWindow popupWindow, View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // Example: a screen 1920 pixels high with the anchor's visible bottom at 400 gives a
            // height of 1520.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchor);
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff, int gravity) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * Sets the same below-anchor height even though the popup is then placed by gravity and
     * offsets, not under the anchor.
     */
    public static void showAsLocation(PopupWindow popupWindow, View anchor, int xoff, int yoff, int gravity) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAtLocation(anchor, gravity, xoff, yoff);
    }
}
