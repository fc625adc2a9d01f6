package com.garralin.cloudquery_cqhxjs.video.online.team;

import com.netease.nimlib.sdk.avchat.AVChatStateObserver;

import java.util.Map;

/**
 * An AVChatStateObserver that ignores every event; the video service overrides the ones it needs.
 */
public class AvChatObserverAdapter implements AVChatStateObserver {

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
    }

    @Override
    public void onUserJoined(String account) {
    }

    @Override
    public void onUserLeave(String account, int event) {
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
    }
}
