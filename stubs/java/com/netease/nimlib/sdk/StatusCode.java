// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.StatusCode), which no registry serves: the IM
// connection state. KICKOUT (the account logged in elsewhere) and PWD_ERROR (the relay refused the token)
// end the session: the SDK will not log in again by itself.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, LOGINING, LOGINED, KICKOUT, PWD_ERROR;

    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR;
    }
}
