package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast提示工具类：showMsg、showMsgInCenterLong/Short、showMsgLongTime 同 tdtlibrary 的 ToastUtil
 */
public class ToastUtil extends garralin.tdtlibrary.util.ToastUtil {

    /**
     * 居中、大字号、长时间显示
     */
    public static void showMsgInCenterLongLager(Context context, String message) {
        Toast t = Toast.makeText(context, message, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        if (t.getView() != null) {
            TextView tv = t.getView().findViewById(android.R.id.message);
            if (tv != null) {
                tv.setTextSize(20);
            }
        }
        t.show();
    }
}
