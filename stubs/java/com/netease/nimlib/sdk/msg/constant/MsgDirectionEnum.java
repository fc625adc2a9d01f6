// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum), which no registry
// serves: a message this account sent (Out) or received (In).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
