/*
 * Turns the push service's raw broadcast into the app's own in-package broadcast on the
 * com.ixrarel.push.receiver.jingoalreceiver action. It reads an integer action code from the
 * extras and handles three codes: a client ID, a message payload or an alias result. A client ID
 * is also saved in the IxrarelPushSP preferences. Each forwarded intent carries a message_type of
 * command or message, so one listener can tell registration and alias results from pushed content.
 */
package com.ixrarel.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class GeTuiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Any action other than 10002, 10001 and 10009 falls to default and sends nothing.
        switch (bundle.getInt("action")) {
            case 10002:
                //获取到 clientid
                String clientID = bundle.getString("clientid");
                Log.i("app_push_tag", "GT_TOKEN:" + clientID);
                // The client ID is committed to IxrarelPushSP before the register broadcast goes
                // out, so a listener can already read SPKeyGeTuiClientID. commit() writes
                // synchronously.
                SharedPreferences.Editor editor = context.getSharedPreferences("IxrarelPushSP", Context.MODE_PRIVATE).edit();
                editor.putString("SPKeyGeTuiClientID", clientID);
                editor.commit();
                // command_result is true in every case in this branch; clientID is not examined
                // before it is saved and announced.
                Intent intent_geTui = new Intent();
                intent_geTui.setAction("com.ixrarel.push.receiver.jingoalreceiver");
                // setPackage limits delivery to receivers in this app's own package.
                intent_geTui.setPackage(context.getPackageName());
                intent_geTui.putExtra("message_type", "command");
                intent_geTui.putExtra("command_type", "command_register");
                intent_geTui.putExtra("command_result", true);
                context.sendBroadcast(intent_geTui);
                break;
            case 10001:
                //收到消息数据
                byte[] payload = bundle.getByteArray("payload");
                // A missing payload sends nothing at all for this action.
                if (payload != null) {
                    Intent intent_ixrarelPush = new Intent("com.ixrarel.push.receiver.jingoalreceiver");
                    intent_ixrarelPush.setPackage(context.getPackageName());
                    // push_client_type 4 is the same value the Huawei receiver sets, so this value
                    // alone does not tell the two sources apart.
                    intent_ixrarelPush.putExtra("push_client_type", 4);
                    // new String(payload) decodes with the platform default charset, which is
                    // UTF-8 on Android.
                    intent_ixrarelPush.putExtra("msg_content", new String(payload));
                    intent_ixrarelPush.putExtra("message_type", "message");
                    context.sendBroadcast(intent_ixrarelPush);
                }
                break;
            case 10009:
                //设置别名的结果
                bundle.getString("sn");
                String code = bundle.getString("code");

                // The intent is built before the code is looked at, and it is sent only from a
                // matching case.
                Intent aliasResultIntent = new Intent();
                aliasResultIntent.setAction("com.ixrarel.push.receiver.jingoalreceiver");
                aliasResultIntent.setPackage(context.getPackageName());
                aliasResultIntent.putExtra("message_type", "command");
                aliasResultIntent.putExtra("command_type", "command_set_alias");
                // Code 0 sends true, and each of 20001 to 20006 sends false. Any other code leaves
                // the switch without a broadcast. For example, "20003" sends command_result false,
                // while "30000" sends nothing.
                switch (Integer.valueOf(code)) {
                    case 0: {
                        aliasResultIntent.putExtra("command_result", true);
                        context.sendBroadcast(aliasResultIntent);
                        break;
                    }
                    case 20001: {
                        aliasResultIntent.putExtra("command_result", false);
                        context.sendBroadcast(aliasResultIntent);
                        break;
                    }
                    case 20002: {
                        aliasResultIntent.putExtra("command_result", false);
                        context.sendBroadcast(aliasResultIntent);
                        break;
                    }
                    case 20003: {
                        aliasResultIntent.putExtra("command_result", false);
                        context.sendBroadcast(aliasResultIntent);
                        break;
                    }
                    case 20004: {
                        aliasResultIntent.putExtra("command_result", false);
                        context.sendBroadcast(aliasResultIntent);
                        break;
                    }
                    case 20005: {
                        aliasResultIntent.putExtra("command_result", false);
                        context.sendBroadcast(aliasResultIntent);
                        break;
                    }
                    case 20006: {
                        aliasResultIntent.putExtra("command_result", false);
                        context.sendBroadcast(aliasResultIntent);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
