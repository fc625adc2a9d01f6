// Stand-in for the old Huawei push SDK 2.x (com.huawei.android.pushagent.api.PushEventReceiver), which no
// registry serves. A plain stand-in: there is no Huawei push service; a broadcast to the receiver with the
// extra "token" goes to onToken, one with "msg" (bytes) to onPushMsg, one with "event" to onEvent.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (intent.hasExtra("token")) {
            onToken(context, intent.getStringExtra("token"), extras);
        } else if (intent.hasExtra("msg")) {
            onPushMsg(context, intent.getByteArrayExtra("msg"), extras);
        } else if (intent.hasExtra("event")) {
            onEvent(context, PushReceiver.Event.valueOf(intent.getStringExtra("event")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}
