// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.constant.AVChatType), which no registry
// serves: the kind of call.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    VIDEO
}
