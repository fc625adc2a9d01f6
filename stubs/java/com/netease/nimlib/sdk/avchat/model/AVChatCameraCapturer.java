// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer), which no
// registry serves. The camera is a device and no media is carried: it only knows which camera is chosen.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCameraCapturer {
    private boolean front;

    AVChatCameraCapturer(boolean front) {
        this.front = front;
    }

    /** Turns to the other camera; 0 = done. */
    public int switchCamera() {
        front = !front;
        return 0;
    }

    public boolean isFront() {
        return front;
    }
}
