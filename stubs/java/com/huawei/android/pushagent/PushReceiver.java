// Stand-in for the old Huawei push SDK 2.x (com.huawei.android.pushagent.PushReceiver), which no registry
// serves: the event kinds a push receiver is told about.
package com.huawei.android.pushagent;

public class PushReceiver {
    public enum Event {
        PLUGINRSP
    }
}
