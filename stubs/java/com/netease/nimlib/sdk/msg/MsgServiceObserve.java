// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.MsgServiceObserve), which no registry serves:
// observers of messages received through the IM relay, of message status changes (an incoming file
// fetched), and of custom notifications. Called on the main thread.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimRelay;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgServiceObserve {
    private MsgServiceObserve() {
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimRelay.register(NimRelay.receiveObservers, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NimRelay.register(NimRelay.statusObservers, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        NimRelay.register(NimRelay.notificationObservers, observer, register);
    }
}
