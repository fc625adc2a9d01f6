// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.NIMClient), which no registry serves. NetEase's
// IM servers can't be had, so the services relay through the local stand-in server (see NimRelay for the
// protocol). init keeps the context and options (and logs in if given a LoginInfo); getService(Class)
// returns the one object of each service (AuthService, MsgService, TeamService, the observers).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimRelay.init(context, options);
        if (info != null) {
            getService(AuthService.class).login(info);
        }
    }

    /** Whether the SDK posts its own status-bar notices; the stand-in never does. */
    public static void toggleNotification(boolean on) {
        NimRelay.notificationOn = on;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                Constructor<T> c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
                service = c.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no such IM service: " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }
}
