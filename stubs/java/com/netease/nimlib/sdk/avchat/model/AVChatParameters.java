// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.model.AVChatParameters), which no registry
// serves: the keys of call settings (AVChatManager.setParameter), each with its value type.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatParameters {
    public static final Key<Integer> KEY_SESSION_MULTI_MODE_USER_ROLE = new Key<Integer>("session_multi_mode_user_role");
    public static final Key<Boolean> KEY_AUDIO_REPORT_SPEAKER = new Key<Boolean>("audio_report_speaker");
    public static final Key<Boolean> KEY_VIDEO_DEFAULT_FRONT_CAMERA = new Key<Boolean>("video_default_front_camera");
    public static final Key<Integer> KEY_VIDEO_FIXED_CROP_RATIO = new Key<Integer>("video_fixed_crop_ratio");

    public static final class Key<T> {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }
    }
}
