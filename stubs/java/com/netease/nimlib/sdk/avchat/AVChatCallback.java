// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.AVChatCallback), which no registry serves:
// the answer to an AVChat request, on the main thread.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.RequestCallback;

public interface AVChatCallback<T> extends RequestCallback<T> {
}
