// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.StatusBarNotificationConfig), which no registry
// serves: how the SDK's own status-bar notices look. The stand-in posts none (the app posts its own).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public boolean showBadge = true;
}
