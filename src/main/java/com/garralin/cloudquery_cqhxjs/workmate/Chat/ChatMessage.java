/*
 * Carries one chat message as a serializable bean: sender and session ids, text, send time, media
 * paths and sizes, and share details. It also defines named int codes that callers compare against
 * stored values. There is no logic beyond storing fields through their getters and setters, and
 * isRead is the one field that starts from a non-default value (2).
 */
package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import java.io.Serializable;

/**
 * 消息实体类
 *
 */
public class ChatMessage implements Serializable {
    /**
     * Fixed bracketed labels for showing an image or a video message as text; nothing in this
     * class applies them.
     */
    public static final String IMAGE_SHOW_NAME = "[图片]";
    public static final String VIDEO_SHOW_NAME = "[视频]";

    /**
     * Share-state codes 0 to 4, separate from the ShareType kinds; SHARE_NONE is 0, which is what
     * any int field holds until it is set.
     */
    public static final int SHARE_NONE = 0;//默认
    public static final int SHARE_SAVED = 1;//已保存
    public static final int SHARE_CANCELED = 2;//已取消
    public static final int SHARE_DELETEED = 3;//已删除
    public static final int SHARE_DENIED = 4;//已拒绝

    /**
     * System-message codes; 2 and 21 are different values, so a check against one will not match
     * the other.
     */
    public static final int MASSAGE_SYSTEM = 2;//系统消息
    public static final int LOCAL_SYS_MSG=21;//系统消息(本地)



    /**
     * Direction codes 0 and 1; because 0 is also the default of an unset int, an int that is never
     * set reads as MESSAGE_FROM.
     */
    public static final int MESSAGE_FROM = 0;
    public static final int MESSAGE_TO = 1;

    /**
     * Media codes 101 to 103 sit above every other code in this class (0 to 21), so they cannot be
     * confused with them.
     */
    public static final int TMP_IMG_CODE = 101;//照片
    public static final int TMP_VIDEO_CODE = 102;//视频
    public static final int TMP_AUDIO_CODE = 103;//语音

    /**
     * Starts at 2 rather than 0, so a new message has this value until setIsRead changes it.
     */
    private int isRead = 2;//是否为未读消息
    private int isSaveShare;//是否保存至我的分享
    private String content; // 消息内容
    private String iconUrl; // the url of user's icon
    /**
     * A boxed Long, so getTime returns null until setTime is called, and unboxing that null to a
     * long throws NullPointerException.
     */
    private Long time; // when this message send?
    private int type; // the type of message
    private int msgContentType = 0; // the content type of message
    private boolean isShowTime; // 要显示时间 (聊天记录时间)
    private boolean isStart; // 是否为标记消息(聊天记录标记)

    private String id; // 消息ID
    private String username; // 消息从谁
    /**
     * The field name is capitalised, which is why setSessionId assigns it without this.
     */
    private String SessionId; // 是哪个会话
    private int userType;
    private String userid; // 用户ID
    private String imageUrl;//图片 的url地址，不是本地地址

    private String shareJson; // 转发消息json
    private String localPath; // 转发消息本地路径（未上传）
    private String fileMD5; // 文件MD5码
    private String shareId;
    private int shareType;
    private double widthHeight;
    /**
     * A plain long that starts at 0, so a message with no duration reads as length 0.
     */
    private long timeLength;//时长，语音
    private String shareAcceptedId;


    /**
     * Returns the same String that setContent stored, typed as CharSequence; callers that need a
     * String must convert it.
     */
    public CharSequence getContent() {
        return content;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsSaveShare() {
        return isSaveShare;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMsgContentType() {
        return msgContentType;
    }

    public String getSessionId() {
        return SessionId;
    }

    public String getShareAcceptedId() {
        return shareAcceptedId;
    }

    public String getShareId() {
        return shareId;
    }

    public String getShareJson() {
        return shareJson;
    }

    public int getShareType() {
        return shareType;
    }

    public Long getTime() {
        return time;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public int getType() {
        return type;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public double getWidthHeight() {
        return widthHeight;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsSaveShare(int isSaveShare) {
        this.isSaveShare = isSaveShare;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMsgContentType(int msgContentType) {
        this.msgContentType = msgContentType;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public void setShareAcceptedId(String shareAcceptedId) {
        this.shareAcceptedId = shareAcceptedId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setShareJson(String shareJson) {
        this.shareJson = shareJson;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    /**
     * Accepts null, which then comes back from getTime as described above.
     */
    public void setTime(Long time) {
        this.time = time;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWidthHeight(double widthHeight) {
        this.widthHeight = widthHeight;
    }
}
