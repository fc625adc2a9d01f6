// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.constant.AttachStatusEnum), which no registry
// serves: where a message's file is (def: not fetched, transferring, transferred: at its local path, fail).
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
