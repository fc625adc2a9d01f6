// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.constant.MsgTypeEnum), which no registry
// serves: message kinds with the values the app stores (image 1, audio 2, video 3) and the text shown for a
// sent file message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(0, ""), image(1, "[图片]"), audio(2, "[语音]"), video(3, "[视频]");

    private final int value;
    private final String sendMessageTip;

    MsgTypeEnum(int value, String sendMessageTip) {
        this.value = value;
        this.sendMessageTip = sendMessageTip;
    }

    public int getValue() {
        return value;
    }

    public String getSendMessageTip() {
        return sendMessageTip;
    }
}
