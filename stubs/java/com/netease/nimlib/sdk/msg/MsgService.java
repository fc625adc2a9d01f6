// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.MsgService), which no registry serves: sends
// messages and notices through the IM relay (NimRelay: a message's file first goes to the server's object
// store, then the message to /im/send; a notice to /im/notify). The relay passes them on to the other account (or the team's
// members), whose observeReceiveMessage / observeCustomNotification observers get them.
package com.netease.nimlib.sdk.msg;

import android.util.Log;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimRelay;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

import java.io.File;

public class MsgService {
    /** setChattingAccount: no session is being viewed. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    private volatile String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private volatile SessionTypeEnum chattingType = SessionTypeEnum.None;

    private MsgService() {
    }

    /** sendMessage(message, resend): the answer comes with code 200 once the relay has taken it. */
    public AbortableFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        final AbortableFuture<Void> future = new AbortableFuture<Void>();
        final String from = NimRelay.account();
        if (from == null) {
            future.complete(1000, null, null);
            return future;
        }
        NimRelay.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message.getAttachment() instanceof FileAttachment) {
                        FileAttachment a = (FileAttachment) message.getAttachment();
                        if (a.getUrl() == null) {
                            message.setAttachStatus(AttachStatusEnum.transferring);
                            a.setUrl(NimRelay.upload(new File(a.getPath()), message.getUuid()));
                        }
                        message.setAttachStatus(AttachStatusEnum.transferred);
                    }
                    JSONObject r = NimRelay.post("/im/send", message.toJson(from));
                    // a refused team message: the team is gone or the sender is not in it (802)
                    future.complete(NimRelay.codeOf(r, message.getSessionType() == SessionTypeEnum.Team ? 802 : 404), null, null);
                } catch (Exception e) {
                    if (message.getAttachment() instanceof FileAttachment && message.getAttachStatus() != AttachStatusEnum.transferred) {
                        message.setAttachStatus(AttachStatusEnum.fail);
                    }
                    future.complete(0, null, e);
                }
            }
        });
        return future;
    }

    public void sendCustomNotification(final CustomNotification notification) {
        final String from = NimRelay.account();
        if (from == null) {
            Log.w("MsgService", "custom notification not sent: not logged in");
            return;
        }
        NimRelay.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    NimRelay.notify(notification.getSessionId(),
                            notification.getSessionType() == SessionTypeEnum.Team ? "Team" : "P2P", notification.getContent(),
                            notification.getApnsText() == null ? null : new JSONObject().put("apnsText", notification.getApnsText()));
                } catch (Exception e) {
                    Log.w("MsgService", "custom notification not sent: " + e);
                }
            }
        });
    }

    /** The session the user is looking at (the SDK posts no notices for it; the stand-in posts none at all). */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        chattingType = sessionType;
    }
}
