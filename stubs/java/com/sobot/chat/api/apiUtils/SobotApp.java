// Stand-in for the Sobot customer-service SDK (com.sobot.chat.api.apiUtils.SobotApp), which no registry
// serves: holds the application context given to SobotApi.initSobotSDK.
package com.sobot.chat.api.apiUtils;

import android.content.Context;

public class SobotApp {
    private static Context sContext;

    public static void setApplicationContext(Context context) {
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
