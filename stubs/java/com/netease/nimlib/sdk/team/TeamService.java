// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.team.TeamService), which no registry serves: team
// settings, sent to the IM relay (NimRelay: /im/team/mute {teamId, accid, mute}, /im/team/muteAll).
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimRelay;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamService {
    private TeamService() {
    }

    /** Sets how this account is told of the team's messages. */
    public AbortableFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        AbortableFuture<Void> future = new AbortableFuture<Void>();
        try {
            NimRelay.call("/im/team/mute", new JSONObject().put("teamId", teamId).put("accid", NimRelay.account())
                    .put("mute", String.valueOf(notifyType == TeamMessageNotifyTypeEnum.Mute)), 802, future);
        } catch (JSONException e) {
            future.complete(0, null, e);
        }
        return future;
    }

    /** Mutes (or unmutes) every member of the team. */
    public AbortableFuture<Void> muteAllTeamMember(String teamId, boolean mute) {
        AbortableFuture<Void> future = new AbortableFuture<Void>();
        try {
            NimRelay.call("/im/team/muteAll", new JSONObject().put("teamId", teamId).put("accid", NimRelay.account())
                    .put("mute", String.valueOf(mute)), 802, future);
        } catch (JSONException e) {
            future.complete(0, null, e);
        }
        return future;
    }
}
