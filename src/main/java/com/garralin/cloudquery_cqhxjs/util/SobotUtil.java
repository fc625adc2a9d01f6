/*
 * Builds the chat SDK's user info from the "user" preference file and the app key, then opens the
 * chat.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

/**
 * 在线客服入口：以登录用户的信息打开客服SDK的会话
 */
public class SobotUtil {

    public static void startSobot(Context context) {
        Information info = new Information();
        info.setApp_key(SurveyApp.SOBOT_KEY);
        // Each field falls back to an empty string when the key is missing or its value is not
        // stored as text.
        info.setUid((String) SharedPrefrencesUtil.getData(context, "user", "userId", ""));
        info.setUname((String) SharedPrefrencesUtil.getData(context, "user", "username", ""));
        info.setRealname((String) SharedPrefrencesUtil.getData(context, "user", "rname", ""));
        info.setTel((String) SharedPrefrencesUtil.getData(context, "user", "tel", ""));
        info.setFace((String) SharedPrefrencesUtil.getData(context, "user", "full_user_imgurl", ""));
        SobotApi.startSobotChat(context, info);
    }
}
