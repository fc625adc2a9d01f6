// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.Observer), which no registry serves: an event
// listener, called on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
