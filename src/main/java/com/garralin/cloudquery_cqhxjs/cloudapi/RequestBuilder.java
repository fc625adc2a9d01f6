/*
 * Stores cloud-disk credentials in memory without contacting any server; FileApi.updateFile
 * refuses to run until both values are set.
 */
package com.garralin.cloudquery_cqhxjs.cloudapi;

import android.text.TextUtils;

/**
 * 云盘登录：保存云盘账号，上传前调用一次
 */
public class RequestBuilder {

    private static String sEmail;
    private static String sPassword;

    public static synchronized void loginIfNeeded(String email, String password) throws Exception {
        // Null or empty values throw and leave any earlier credentials in place.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            throw new Exception("云盘账号或密码为空");
        }
        sEmail = email;
        sPassword = password;
    }

    static synchronized boolean isLoggedIn() {
        return !TextUtils.isEmpty(sEmail) && !TextUtils.isEmpty(sPassword);
    }
}
