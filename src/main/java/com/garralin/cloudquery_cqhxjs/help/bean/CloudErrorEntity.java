/*
 * Carries one reported problem as plain fields with getters and setters. The fields are ids, the
 * reporter's phone number, the text, creation and reply times, attached pictures, the reply text,
 * app and Android version strings, phone type, error type and a numeric solve status. It
 * implements Serializable. Every field is stored and returned exactly as given, with no validation
 * or conversion.
 */
package com.garralin.cloudquery_cqhxjs.help.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 问题
 */

public class CloudErrorEntity implements Serializable {

    private String id;
    private String cloudids;
    private String phoneNum;
    private String content;
    private String createTime;
    /**
     * Holds QuestionAnswerPic items, the same picture type that Answer and HelpQuestion use.
     */
    private List<QuestionAnswerPic> pics;
    /**
     * The reply is a single string here, unlike the separate Answer objects that AnswerListAdapter
     * shows.
     */
    private String answer;
    private String version_app;
    /**
     * Kept as a string like createTime; this class parses neither.
     */
    private String replyTime;
    private String version_android;
    private String phonetype;
    private String errorType;
    /**
     * An int that stays 0 until setSolveStatus is called; this class gives its values no meaning.
     */
    private int solveStatus;


    public String getAnswer() {
        return answer;
    }

    public String getCloudids() {
        return cloudids;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getId() {
        return id;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public List<QuestionAnswerPic> getPics() {
        return pics;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public int getSolveStatus() {
        return solveStatus;
    }

    public String getVersion_android() {
        return version_android;
    }

    public String getVersion_app() {
        return version_app;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCloudids(String cloudids) {
        this.cloudids = cloudids;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPhonetype(String phonetype) {
        this.phonetype = phonetype;
    }

    public void setPics(List<QuestionAnswerPic> pics) {
        this.pics = pics;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setSolveStatus(int solveStatus) {
        this.solveStatus = solveStatus;
    }

    public void setVersion_android(String version_android) {
        this.version_android = version_android;
    }

    public void setVersion_app(String version_app) {
        this.version_app = version_app;
    }
}
