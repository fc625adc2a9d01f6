/*
 * Bridges the Huawei push SDK callbacks to the same in-package broadcast action the other
 * receivers use. A new token becomes a register command and is saved as SPKeyHuaweiToken in
 * IxrarelPushSP. Each pushed message is forwarded as text with push_client_type 4. A plugin
 * response with report type 2 becomes a set-alias result carrying the reported success flag.
 */
package com.ixrarel.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

public class HuaWeiReceiver extends PushEventReceiver {
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction("com.ixrarel.push.receiver.jingoalreceiver");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message_type", "command");
        intent.putExtra("command_type", "command_register");
        // command_result is true on every call; the token value itself is not checked.
        intent.putExtra("command_result", true);
        context.sendBroadcast(intent);
        // The register broadcast is sent before the token is committed to IxrarelPushSP.
        Log.i("app_push_tag", "HW_TOKEN:" + token);
        SharedPreferences.Editor editor = context.getSharedPreferences("IxrarelPushSP", Context.MODE_PRIVATE).edit();
        editor.putString("SPKeyHuaweiToken", token);
        editor.commit();
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Intent intent = new Intent("com.ixrarel.push.receiver.jingoalreceiver");
        intent.setPackage(context.getPackageName());
        intent.putExtra("push_client_type", 4);
        // The bytes are decoded with the platform default charset, UTF-8 on Android.
        intent.putExtra("msg_content", new String(msg));
        intent.putExtra("message_type", "message");
        context.sendBroadcast(intent);
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {

        // Events other than PLUGINRSP are ignored.
        if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // When the extras lack these keys, reportType defaults to -1 and isReportSuccess to
            // false. An absent reportType therefore never matches 2, and nothing is sent.
            int reportType = extras.getInt("reportType", -1);
            boolean isReportSuccess = extras.getBoolean("isReportSuccess", false);
            //reportType 为 2 时是设置别名的结果
            if (2 == reportType) {
                Intent intent = new Intent();
                intent.setAction("com.ixrarel.push.receiver.jingoalreceiver");
                intent.setPackage(context.getPackageName());
                intent.putExtra("message_type", "command");
                intent.putExtra("command_type", "command_set_alias");
                intent.putExtra("command_result", isReportSuccess);
                context.sendBroadcast(intent);

            }
        }
    }
}
