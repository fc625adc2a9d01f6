// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.constant.SessionTypeEnum), which no registry
// serves: a one-to-one session (P2P) or a team (Team); None for no session.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, Team
}
