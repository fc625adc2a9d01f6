// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves:
// the command names a command result carries.
package com.xiaomi.mipush.sdk;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
}
