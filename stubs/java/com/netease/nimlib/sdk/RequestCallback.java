// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.RequestCallback), which no registry serves: the
// answer to a request, given on the main thread. onFailed gets the server's code (e.g. 302 wrong account or
// token, 802 no such team / not a member, 1000 not logged in), onException a transport error.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
