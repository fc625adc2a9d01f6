/*
 * One call registers any receiver; the branch depends only on the running API level, and
 * unregistering stays with the caller.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 注册只接收本应用广播的接收器：API 33 起用 RECEIVER_NOT_EXPORTED；之前的系统用本应用的签名级权限，
 * 只有持有该权限的发送方（本应用）的广播才能送达。
 */
public class ReceiverUtil {

    /** 在 AndroidManifest.xml 中以 signature 级别声明，并由本应用 uses-permission */
    public static final String APP_BROADCAST_PERMISSION = "com.garralin.cloudquery_cqhxjs.permission.APP_BROADCAST";

    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 a runtime-registered receiver is exported, so the permission is what
            // limits senders; the null handler means onReceive runs on the main thread.
            context.registerReceiver(receiver, filter, APP_BROADCAST_PERMISSION, null);
        }
    }
}
