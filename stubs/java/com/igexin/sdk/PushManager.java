// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which no registry serves. A plain stand-in
// with no push server: it keeps its state (client id, on/off, alias, tags) in the SharedPreferences file
// "getui_standin", so the app's calls run and read back what they set. initialize gives the device a client id
// and delivers it as the SDK does, a broadcast "com.igexin.sdk.action.<app id>" (the package name stands in
// for the app id) with the extras action 10002 and clientid; a pass-through message comes the same way with
// action 10001 and payload (bytes).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
    }

    /** initialize(context, pushServiceClass): starts push for this device and gives it a client id. */
    public void initialize(Context context, Class<?> pushService) {
        SharedPreferences sp = prefs(context);
        if (TextUtils.isEmpty(sp.getString("clientid", null))) {
            sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", ""))
                    .putBoolean("on", true).apply();
        }
        context.sendBroadcast(new Intent("com.igexin.sdk.action." + context.getPackageName()).setPackage(context.getPackageName())
                .putExtra("action", 10002).putExtra("clientid", getClientid(context)));
    }

    /** registerPushIntentService(context, intentServiceClass) */
    public void registerPushIntentService(Context context, Class<?> intentService) {
        prefs(context).edit().putString("intentService", intentService == null ? null : intentService.getName()).apply();
    }

    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", false);
    }

    /** bindAlias: true when the request was accepted (needs a client id). */
    public boolean bindAlias(Context context, String alias) {
        if (context == null || TextUtils.isEmpty(alias) || getClientid(context) == null) {
            return false;
        }
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    /** unBindAlias(context, alias, isSelf) */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (context == null || TextUtils.isEmpty(alias)) {
            return false;
        }
        if (alias.equals(prefs(context).getString("alias", null))) {
            prefs(context).edit().remove("alias").apply();
        }
        return true;
    }

    /** setTag(context, tags, sn): 0 when the tags are set. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (context == null || tags == null) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for (Tag tag : tags) {
            if (tag != null && tag.getName() != null) {
                if (sb.length() > 0) sb.append(',');
                sb.append(tag.getName());
            }
        }
        prefs(context).edit().putString("tags", sb.toString()).apply();
        return 0;
    }
}
