// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.SDKOptions), which no registry serves: the
// options NIMClient.init takes. preloadAttach: fetch the files of incoming image/audio/video messages at once.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public boolean preloadAttach = true;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
