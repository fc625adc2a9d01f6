/*
 * Handles each incoming event on the IntentService worker thread and rebroadcasts all of its
 * extras to GeTuiReceiver as an explicit broadcast.
 */
package com.garralin.cloudquery_cqhxjs.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixrarel.push.receiver.GeTuiReceiver;

/**
 * 接收个推SDK的事件（action 10002 clientid、10001 透传消息、10009 别名结果），转交 GeTuiReceiver 处理
 */
public class GeTuiIntentService extends IntentService {

    public GeTuiIntentService() {
        super("GeTuiIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Events without extras carry nothing to relay and are dropped.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Intent relay = new Intent(this, GeTuiReceiver.class);
        relay.putExtras(intent.getExtras());
        sendBroadcast(relay);
    }
}
