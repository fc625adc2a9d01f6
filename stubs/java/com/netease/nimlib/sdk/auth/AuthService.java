// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.auth.AuthService), which no registry serves:
// login and logout, sent to the IM relay of the local stand-in server (NimRelay: /im/login, /im/logout).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimRelay;

public class AuthService {
    private AuthService() {
    }

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        AbortableFuture<LoginInfo> future = new AbortableFuture<LoginInfo>();
        NimRelay.login(info, future);
        return future;
    }

    public void logout() {
        NimRelay.logout();
    }
}
