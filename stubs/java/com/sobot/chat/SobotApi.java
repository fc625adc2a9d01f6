// Stand-in for the Sobot customer-service SDK (com.sobot.chat.SobotApi), which no registry serves.
// A plain stand-in: init keeps the application context (read through SobotApp), startSobotChat opens
// a plain chat screen (SobotChatActivity) for the visitor's Information, exit ends the
// customer-service session, which here holds nothing but that flag.
package com.sobot.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sobot.chat.activity.SobotChatActivity;
import com.sobot.chat.api.apiUtils.SobotApp;
import com.sobot.chat.api.model.Information;

public class SobotApi {
    private static final String TAG = "SobotApi";
    private static boolean sInChat;

    /** initSobotSDK(context, appkey, uid) */
    public static void initSobotSDK(Context context, String appkey, String uid) {
        SobotApp.setApplicationContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        sInChat = true;
        Log.i(TAG, "init (stand-in, no customer-service server)");
    }

    /** startSobotChat(context, info): the chat screen for the visitor */
    public static void startSobotChat(Context context, Information info) {
        Intent intent = new Intent(context, SobotChatActivity.class).putExtra("info", info);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** exitSobotChat(context) */
    public static void exitSobotChat(Context context) {
        sInChat = false;
        Log.i(TAG, "exit");
    }
}
