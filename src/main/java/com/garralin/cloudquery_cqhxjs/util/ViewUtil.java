/*
 * Checks by reference whether a view is a direct child of a container; null arguments give false
 * and deeper descendants are not found.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /**
     * 视图是否已添加到容器中
     */
    public static boolean checkViewAdded(ViewGroup container, View view) {
        if (container == null || view == null) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) == view) {
                return true;
            }
        }
        return false;
    }
}
