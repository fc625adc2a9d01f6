/*
 * Maps MiPush callbacks onto the shared in-package action. onCommandResult turns register,
 * set-alias and unset-alias outcomes into command broadcasts with a true or false result. A
 * clicked notification's content is forwarded as a message tagged push_client_type 3. The register
 * outcome also stores the first command argument as SPKeyXiaomiRegId in IxrarelPushSP. The
 * arrival, pass-through and register-result callbacks only defer to the superclass and broadcast
 * nothing.
 */
package com.ixrarel.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiReceiver extends PushMessageReceiver {
    /**
     * 1：读取onCommandResult中的信息以完成指令执行结果的获取。
     * 2：获取regId
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.v("app_push_tag", "onCommandResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // cmdArg1 is null when arguments is null or empty; otherwise it is the first entry.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        Intent intent_result = new Intent();
        intent_result.setAction("com.ixrarel.push.receiver.jingoalreceiver");
        intent_result.setPackage(context.getPackageName());
        intent_result.putExtra("message_type", "command");

        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            Log.i("app_push_tag", "XM_TOKEN:" + cmdArg1);
            // The regId is saved whatever the result code is. With a null cmdArg1, putString(key,
            // null) acts as remove and clears any regId already stored.
            SharedPreferences.Editor editor = context.getSharedPreferences("IxrarelPushSP", Context.MODE_PRIVATE).edit();
            editor.putString("SPKeyXiaomiRegId", cmdArg1);
            editor.commit();

            intent_result.putExtra("command_type", "register");
            // Result code 0 maps to true, and any other code to false; a code of 1, for example,
            // gives false.
            if (miPushCommandMessage.getResultCode() == 0) {
                intent_result.putExtra("command_result", true);
            } else {
                intent_result.putExtra("command_result", false);
            }
            context.sendBroadcast(intent_result);
        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            // Set-alias and unset-alias follow the same 0-means-true rule as register. Any command
            // other than these three sends nothing, even though intent_result was already built.
            intent_result.putExtra("command_type", "command_set_alias");
            if (miPushCommandMessage.getResultCode() == 0) {
                intent_result.putExtra("command_result", true);
            } else {
                intent_result.putExtra("command_result", false);
                Log.e("app_push_tag", "");
            }
            context.sendBroadcast(intent_result);
        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
            intent_result.putExtra("command_type", "command_delete_alias");
            if (miPushCommandMessage.getResultCode() == 0) {
                intent_result.putExtra("command_result", true);
            } else {
                intent_result.putExtra("command_result", false);
                Log.e("app_push_tag", "");
            }
            context.sendBroadcast(intent_result);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Only delegates to the superclass; an arriving notification sends no broadcast, and only
        // a click does.
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Intent intent = new Intent("com.ixrarel.push.receiver.jingoalreceiver");
        intent.setPackage(context.getPackageName());
        // Here the tag is 3, whereas the GeTui and Huawei receivers use 4, so a listener can
        // single out these messages by this value.
        intent.putExtra("push_client_type", 3);
        intent.putExtra("msg_content", message.getContent());
        intent.putExtra("message_type", "message");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // Pass-through messages are not forwarded to the app's action.
        super.onReceivePassThroughMessage(context, miPushMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // No broadcast is sent from here; the register outcome is forwarded from onCommandResult
        // instead.
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }
}
