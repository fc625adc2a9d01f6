// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.model.IMMessage), which no registry serves:
// one message (made by MessageBuilder, or received through the IM relay). Its form in the relay is
// {uuid, from, to, sessionType, msgType, content, time, attach (JSON text of the file), remoteExt (JSON text)};
// a received message's session is the sender (P2P) or the team (Team).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.NimRelay;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one message and converts it to and from the relay's JSON. toJson also records the given
 * sender. fromJson rebuilds the attachment by message type, with a local path derived from the
 * uuid and the file extension.
 */
public class IMMessage implements Serializable {
    private String uuid;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private MsgTypeEnum msgType;
    private String content;
    private MsgAttachment attachment;
    private volatile AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private HashMap<String, Object> remoteExtension;
    private long time;

    /** A new outgoing message. */
    public IMMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        this.uuid = UUID.randomUUID().toString().replace("-", "");
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
        this.fromAccount = NimRelay.account();
        this.time = System.currentTimeMillis();
    }

    private IMMessage() {
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension == null ? null : new HashMap<String, Object>(remoteExtension);
    }

    public long getTime() {
        return time;
    }

    /** The relay form of this message, sent by account from. */
    public JSONObject toJson(String from) throws JSONException {
        fromAccount = from;
        JSONObject o = new JSONObject();
        o.put("uuid", uuid);
        o.put("from", from);
        o.put("to", sessionId);
        o.put("sessionType", sessionType == SessionTypeEnum.Team ? "Team" : "P2P");
        o.put("msgType", msgType.name());
        o.put("content", content);
        o.put("time", time);
        if (attachment instanceof FileAttachment) {
            o.put("attach", ((FileAttachment) attachment).toJson().toString());
        }
        if (remoteExtension != null) {
            JSONObject ext = new JSONObject();
            for (Map.Entry<String, Object> e : remoteExtension.entrySet()) {
                ext.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
            o.put("remoteExt", ext.toString());
        }
        return o;
    }

    /** A message received from the relay, seen by account me. */
    public static IMMessage fromJson(JSONObject o, String me) throws JSONException {
        IMMessage m = new IMMessage();
        m.uuid = o.optString("uuid", UUID.randomUUID().toString());
        m.fromAccount = o.optString("from");
        String to = o.optString("to");
        m.sessionType = "Team".equals(o.optString("sessionType")) ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
        m.direct = m.fromAccount.equals(me) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        // A team message is filed under the team and a P2P one under the other account: a message
        // from "b" to me gives "b", and one from me to "b" gives "b" too.
        m.sessionId = m.sessionType == SessionTypeEnum.Team || m.direct == MsgDirectionEnum.Out ? to : m.fromAccount;
        try {
            m.msgType = MsgTypeEnum.valueOf(o.optString("msgType", "text"));
        } catch (IllegalArgumentException e) {
            m.msgType = MsgTypeEnum.text;
        }
        m.content = o.optString("content", "");
        m.time = o.optLong("time", System.currentTimeMillis());
        JSONObject a = NimRelay.parse(o.optString("attach", null));
        if (a != null) {
            String local = NimRelay.localPathFor(m.uuid, a.optString("ext", ""));
            // Text messages and unknown types keep no attachment, even when attach is present.
            if (m.msgType == MsgTypeEnum.image) {
                m.attachment = new ImageAttachment(a, local);
            } else if (m.msgType == MsgTypeEnum.audio) {
                m.attachment = new AudioAttachment(a, local);
            } else if (m.msgType == MsgTypeEnum.video) {
                m.attachment = new VideoAttachment(a, local);
            }
        }
        JSONObject ext = NimRelay.parse(o.optString("remoteExt", null));
        if (ext != null) {
            m.remoteExtension = new HashMap<String, Object>();
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = ext.get(k);
                m.remoteExtension.put(k, v == JSONObject.NULL ? null : v);
            }
        }
        return m;
    }
}
