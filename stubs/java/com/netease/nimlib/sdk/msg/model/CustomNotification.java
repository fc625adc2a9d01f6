// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.model.CustomNotification), which no registry
// serves: a notice (not a message) to one account, relayed by /im/notify as {from, to, sessionType, content,
// attach: {"apnsText"}}. The app uses it to start and turn down video calls.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.json.JSONObject;

import java.io.Serializable;

public class CustomNotification implements Serializable {
    private String sessionId;
    private SessionTypeEnum sessionType = SessionTypeEnum.P2P;
    private String fromAccount;
    private String content;
    private String apnsText;
    private long time;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** The extra text of the notice (sent in the relay's "attach" as {"apnsText"}). */
    public String getApnsText() {
        return apnsText;
    }

    /** A notice from a poll answer; attach is its parsed "attach" text (or null). */
    public static CustomNotification fromJson(JSONObject o, JSONObject attach) {
        CustomNotification n = new CustomNotification();
        n.fromAccount = o.optString("from", null);
        n.sessionId = o.optString("to", null);
        n.sessionType = "Team".equals(o.optString("sessionType")) ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
        n.content = o.isNull("content") ? null : o.optString("content", null);
        n.apnsText = attach == null || attach.isNull("apnsText") ? null : attach.optString("apnsText", null);
        n.time = o.optLong("time");
        return n;
    }
}
