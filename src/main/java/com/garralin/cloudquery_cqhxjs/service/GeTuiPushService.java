/*
 * Empty service declared for the push SDK; onBind returns null, so clients cannot bind to it.
 */
package com.garralin.cloudquery_cqhxjs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务，由 PushManager.initialize 注册，推送连接由推送SDK维护
 */
public class GeTuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
