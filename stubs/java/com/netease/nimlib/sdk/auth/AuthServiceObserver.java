// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.auth.AuthServiceObserver), which no registry
// serves: observers of the IM connection state (StatusCode), told of each change on the main thread.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimRelay;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {
    private AuthServiceObserver() {
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimRelay.register(NimRelay.onlineObservers, observer, register);
    }
}
