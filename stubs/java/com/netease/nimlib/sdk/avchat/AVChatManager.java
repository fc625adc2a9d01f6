// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.AVChatManager), which no registry serves.
// A video call joins a room on the IM relay of the local stand-in server (NimRelay: /im/avchat/join,
// /im/avchat/leave); the relay tells the others in the room by a notice {"avchat":"join"|"leave","room"},
// which their AVChatManager turns into onUserJoined / onUserLeave. No audio or video is carried.
// The capturer, renderer, preview and settings are kept as state only.
package com.netease.nimlib.sdk.avchat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.netease.nimlib.sdk.NimRelay;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the call state in one instance. Joining or leaving a room posts to the relay on a
 * background task, then reports on the main thread to the callback and to each registered
 * observer. Room events from the relay reach observers only for the last room joined with code
 * 200.
 */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();

    private final List<AVChatStateObserver> observers = new CopyOnWriteArrayList<AVChatStateObserver>();
    private final Map<String, Object> parameters = new HashMap<String, Object>();
    private volatile String room;
    private boolean rtcEnabled, videoEnabled, previewing, localAudioMuted, speakerOn = true;
    private AVChatCameraCapturer capturer;
    private AVChatSurfaceViewRenderer localRender;

    private AVChatManager() {
        NimRelay.roomListener = new NimRelay.RoomListener() {
            @Override
            public void onRoomEvent(String kind, String eventRoom, String account) {
                if (eventRoom == null || !eventRoom.equals(room)) {
                    return;
                }
                for (AVChatStateObserver o : observers) {
                    if ("roomJoin".equals(kind)) {
                        o.onUserJoined(account);
                    } else {
                        // Every leave is reported with event 0, so a user who dropped looks the
                        // same as one who left.
                        o.onUserLeave(account, 0);
                    }
                }
            }
        };
    }

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    /** The permissions a call needs that the app lacks. */
    public static List<String> checkPermission(Context context) {
        List<String> lack = new ArrayList<String>();
        String[] needed = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        for (String p : needed) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                lack.add(p);
            }
        }
        return lack;
    }

    public boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    public boolean disableRtc() {
        rtcEnabled = false;
        videoEnabled = false;
        return true;
    }

    public boolean enableVideo() {
        videoEnabled = true;
        return true;
    }

    public boolean setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
        return true;
    }

    public <T> void setParameter(AVChatParameters.Key<T> key, T value) {
        parameters.put(key.name(), value);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    /** Joins room roomName on the relay; observers get onJoinedChannel, then onUserJoined for those already in. */
    public void joinRoom2(final String roomName, final AVChatType type, final AVChatCallback<AVChatData> callback) {
        // type is ignored, so every join goes the same way.
        final String account = NimRelay.account();
        if (account == null || !rtcEnabled) {
            // Code 1000 is a local answer when no account is logged in or enableRtc was not
            // called. Observers still get onJoinedChannel(1000, null, null, 0).
            finishJoin(roomName, 1000, null, null, callback);
            return;
        }
        NimRelay.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject r = NimRelay.post("/im/avchat/join", new JSONObject().put("room", roomName).put("accid", account));
                    List<String> members = others(r, account);
                    int code = NimRelay.codeOf(r, 404);
                    finishJoin(roomName, code, members, null, callback);
                } catch (Exception e) {
                    finishJoin(roomName, 0, null, e, callback);
                }
            }
        });
    }

    private void finishJoin(final String roomName, final int code, final List<String> members, final Throwable e,
                            final AVChatCallback<AVChatData> callback) {
        if (code == 200) {
            room = roomName;
        }
        NimRelay.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    callback.onException(e);
                } else if (code == 200) {
                    callback.onSuccess(new AVChatData(roomName, members));
                } else {
                    callback.onFailed(code);
                }
                if (e == null) {
                    for (AVChatStateObserver o : observers) {
                        o.onJoinedChannel(code, null, null, 0);
                        if (code == 200) {
                            for (String m : members) {
                                o.onUserJoined(m);
                            }
                        }
                    }
                }
            }
        });
    }

    /** Leaves the room; callback may be null. */
    public void leaveRoom2(final String roomName, final AVChatCallback<Void> callback) {
        final String account = NimRelay.account();
        if (roomName != null && roomName.equals(room)) {
            room = null;
        }
        if (account == null) {
            if (callback != null) {
                callback.onFailed(1000);
            }
            return;
        }
        NimRelay.submit(new Runnable() {
            @Override
            public void run() {
                int code;
                Throwable error = null;
                try {
                    JSONObject r = NimRelay.post("/im/avchat/leave", new JSONObject().put("room", roomName).put("accid", account));
                    code = NimRelay.codeOf(r, 404);
                } catch (Exception e) {
                    code = 0;
                    error = e;
                }
                if (callback != null) {
                    final int c = code;
                    final Throwable t = error;
                    NimRelay.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (t != null) {
                                callback.onException(t);
                            } else if (c == 200) {
                                callback.onSuccess(null);
                            } else {
                                callback.onFailed(c);
                            }
                        }
                    });
                }
            }
        });
    }

    private static List<String> others(JSONObject answer, String account) {
        List<String> members = new ArrayList<String>();
        JSONObject data = answer.optJSONObject("data");
        JSONArray a = data == null ? null : data.optJSONArray("members");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (!account.equals(a.optString(i))) {
                members.add(a.optString(i));
            }
        }
        return members;
    }

    /**
     * mirror and scalingType are ignored; the view is only stored.
     */
    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        localRender = render;
        return true;
    }

    public boolean startVideoPreview() {
        previewing = videoEnabled;
        return previewing;
    }

    public boolean stopVideoPreview() {
        previewing = false;
        return true;
    }

    /**
     * This method and setSpeaker only keep a flag. Unlike the SDK, neither the microphone nor the
     * audio route changes.
     */
    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void setSpeaker(boolean on) {
        speakerOn = on;
    }
}
