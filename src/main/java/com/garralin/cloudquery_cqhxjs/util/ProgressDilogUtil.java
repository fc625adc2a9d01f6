/*
 * Builds an unshown ProgressDialog that neither an outside touch nor the Back key can dismiss.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDilogUtil {
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setCancelable(false); //设置是否可以通过点击Back键取消
        return progressDialog;
    }
}
