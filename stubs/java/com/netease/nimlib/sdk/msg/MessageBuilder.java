// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.MessageBuilder), which no registry serves:
// makes outgoing text, image, audio and video messages for a P2P or team session.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Each message gets the current account as its sender. The displayName argument is not used, so
 * the attachment's name comes from the file name.
 */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new IMMessage(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new IMMessage(sessionId, sessionType, MsgTypeEnum.image, MsgTypeEnum.image.getSendMessageTip(),
                new ImageAttachment(file));
    }

    /** duration in milliseconds */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return new IMMessage(sessionId, sessionType, MsgTypeEnum.audio, MsgTypeEnum.audio.getSendMessageTip(),
                new AudioAttachment(file, duration));
    }

    /** duration in milliseconds */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        return new IMMessage(sessionId, sessionType, MsgTypeEnum.video, MsgTypeEnum.video.getSendMessageTip(),
                new VideoAttachment(file, duration, width, height));
    }
}
