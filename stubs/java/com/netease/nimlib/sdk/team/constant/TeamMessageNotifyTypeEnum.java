// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum), which
// no registry serves: whether a team's messages are notified (All, 0) or muted (Mute, 2), as the app stores it.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
    All(0), Mute(2);

    private final int value;

    TeamMessageNotifyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
