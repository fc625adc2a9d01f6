// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.AVChatStateObserver), which no registry
// serves: what happens in the AVChat room joined (only the events the app handles). Called on the main thread.
package com.netease.nimlib.sdk.avchat;

import java.util.Map;

public interface AVChatStateObserver {
    /** The join ended: code 200 joined; audioFile/videoFile are recordings (none here). */
    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onUserJoined(String account);

    /** event: 0 left, 1 dropped */
    void onUserLeave(String account, int event);

    /** Volumes of those speaking (no audio is carried here, so never called). */
    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);
}
