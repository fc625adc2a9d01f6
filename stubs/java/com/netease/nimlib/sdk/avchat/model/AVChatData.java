// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.model.AVChatData), which no registry
// serves: the room joined and who else is in it.
package com.netease.nimlib.sdk.avchat.model;

import java.util.List;

public class AVChatData {
    private final String roomName;
    private final List<String> members;

    public AVChatData(String roomName, List<String> members) {
        this.roomName = roomName;
        this.members = members;
    }

    public String getRoomName() {
        return roomName;
    }

    public List<String> getMembers() {
        return members;
    }
}
