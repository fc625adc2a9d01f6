// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory), which
// no registry serves: makes the camera capturer (back camera first).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoCapturerFactory {
    public static AVChatCameraCapturer createCameraCapturer() {
        return new AVChatCameraCapturer(false);
    }
}
