/*
 * Shows the message as a toast and then writes the same text to the error log.
 */
package com.garralin.cloudquery_cqhxjs.hint;

import android.content.Context;

import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

/**
 * 错误提示：提示用户并写入错误日志
 */
public class ErrorHint {

    public static void show(Context context, String message) {
        ToastUtil.showMsg(context, message);
        LogWriter.writeErrorLog(context, message);
    }
}
