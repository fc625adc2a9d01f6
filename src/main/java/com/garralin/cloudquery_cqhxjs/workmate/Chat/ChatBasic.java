/*
 * Holds one private-chat conversation row as a serializable bean: a display name, ids, an icon
 * url, a time string, an unread count, the last ChatMessage, a pin time and a mute flag. There is
 * no logic; every field is read and written through its plain getter and setter.
 */
package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import java.io.Serializable;

/**
 * 私聊会话列表
 *
 */
public class ChatBasic implements Serializable
{
    private String name;
    private String id;
    private String iconUrl;
    private String time;
    /**
     * Unread count, kept as given; nothing here stops it from going negative.
     */
    private int redNum;
    private String chatid;
    private int type;
    /**
     * ChatMessage also implements Serializable, so a ChatBasic holding one can be serialized
     * whole.
     */
    private ChatMessage lastChatMessage;
    /**
     * Starts at 0 until setTopTime is called, so a row that was never pinned reads 0.
     */
    private long topTime;
    /**
     * An int rather than a boolean, so the caller decides which values mean muted.
     */
    private int isIgnoreNotify;//是否消息免打扰
    /**
     * A UI selection flag that starts false; it is stored with the row but has no bearing on the
     * other fields.
     */
    private boolean isChosen = false;

    public String getChatid()
    {
        return chatid;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getId()
    {
        return id;
    }

    public int getIsIgnoreNotify()
    {
        return isIgnoreNotify;
    }

    public ChatMessage getLastChatMessage()
    {
        return lastChatMessage;
    }

    public String getName()
    {
        return name;
    }

    public int getRedNum()
    {
        return redNum;
    }

    public String getTime()
    {
        return time;
    }

    public long getTopTime()
    {
        return topTime;
    }

    public int getType()
    {
        return type;
    }

    public boolean isChosen()
    {
        return isChosen;
    }

    public void setChatid(String chatid)
    {
        this.chatid = chatid;
    }

    public void setChosen(boolean isChosen)
    {
        this.isChosen = isChosen;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIsIgnoreNotify(int isIgnoreNotify)
    {
        this.isIgnoreNotify = isIgnoreNotify;
    }

    public void setLastChatMessage(ChatMessage lastChatMessage)
    {
        this.lastChatMessage = lastChatMessage;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setRedNum(int redNum)
    {
        this.redNum = redNum;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public void setTopTime(long topTime)
    {
        this.topTime = topTime;
    }

    public void setType(int type)
    {
        this.type = type;
    }

}
