// Stand-in for the Sobot customer-service SDK (com.sobot.chat.api.model.Information), which no registry
// serves: the app key and the visitor's details handed to SobotApi.startSobotChat.
package com.sobot.chat.api.model;

import java.io.Serializable;

public class Information implements Serializable {
    private String app_key;
    private String uid;
    private String uname;
    private String realname;
    private String tel;
    private String face;

    public String getApp_key() { return app_key; }
    public void setApp_key(String appKey) { this.app_key = appKey; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
    public String getRealname() { return realname; }
    public void setRealname(String realname) { this.realname = realname; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getFace() { return face; }
    public void setFace(String face) { this.face = face; }
}
