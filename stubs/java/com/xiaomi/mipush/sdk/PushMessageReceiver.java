// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.PushMessageReceiver), which no registry serves.
// A plain stand-in: there is no Xiaomi push service, so nothing is pushed; a broadcast to the receiver with
// the extra "command" (plus "arguments" string list and "resultCode") is handed to onCommandResult, one with
// "content" to onNotificationMessageArrived.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("arguments"), intent.getLongExtra("resultCode", 0)));
        } else if (intent.hasExtra("content")) {
            onNotificationMessageArrived(context, new MiPushMessage(intent.getStringExtra("content")));
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
