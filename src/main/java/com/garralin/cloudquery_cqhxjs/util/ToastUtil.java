/*
 * Adds two toast helpers to the library ToastUtil: a large-text long toast at a chosen gravity,
 * and a choice between the inherited short and long toasts by duration.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast提示工具类：showMsg、showMsgInCenterLong/Short、showMsgLongTime 同 tdtlibrary 的 ToastUtil
 */
public class ToastUtil extends garralin.tdtlibrary.util.ToastUtil {

    /**
     * 大字号、长时间显示，gravity 为显示位置（如 Gravity.CENTER）
     */
    public static void showMsgInCenterLongLager(Context context, String message, int gravity) {
        Toast t = Toast.makeText(context, message, Toast.LENGTH_LONG);
        t.setGravity(gravity, 0, 0);
        // getView can return null, in which case the toast keeps its default text size.
        if (t.getView() != null) {
            TextView tv = t.getView().findViewById(android.R.id.message);
            if (tv != null) {
                tv.setTextSize(20);
            }
        }
        t.show();
    }

    /**
     * 显示提示信息，duration 为毫秒数，2000毫秒以上按长时间显示
     */
    public static void showMsg(Context context, String message, int duration) {
        // E.g. 1999 shows the short toast and 2000 the long one.
        if (duration >= 2000) {
            showMsgLongTime(context, message);
        } else {
            showMsg(context, message);
        }
    }
}
