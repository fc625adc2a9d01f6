/*
 * Holds one answer to a question (responder, time, text, reply count and flag, owner id and
 * attached pictures) and can be passed between components as a Parcelable. writeToParcel and the
 * Parcel constructor move the ten fields in one fixed order, with the pictures nested through
 * QuestionAnswerPic.CREATOR. AnswerListAdapter compares the owner id with the current user, and
 * reads the reply flag and count, to decide which controls to show.
 */
package com.garralin.cloudquery_cqhxjs.help.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Answer implements Parcelable {
    private String questionId;

    private String answerId;
    private String phoneNum;
    private String responderName;
    private String createTime;
    private String content;
    /**
     * Defaults to 0 when never set, and bindAnswer treats 0 as no replies.
     */
    private int replyCount;
    /**
     * The adapter compares this with "N" and "Y"; any other value, including null, matches
     * neither.
     */
    private String replyFlag;
    /**
     * Compared with the current user's id to decide whether delete shows; null never matches.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public List<QuestionAnswerPic> getPics() {
        return pics;
    }

    /**
     * Within this class only the Parcel constructor fills it, and it may be null.
     */
    private List<QuestionAnswerPic> pics;

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * The read order must match writeToParcel field for field: answerId, phoneNum, responderName,
     * createTime, content, replyCount, replyFlag, userId, questionId, pics. Any reordering shifts every
     * later value.
     */
    protected Answer(Parcel in) {
        answerId = in.readString();
        phoneNum = in.readString();
        responderName = in.readString();
        createTime = in.readString();
        content = in.readString();
        replyCount = in.readInt();
        replyFlag = in.readString();
        userId = in.readString();
        questionId = in.readString();
        // createTypedArrayList returns null when writeTypedList was given a null list, so pics can
        // come back null.
        pics = in.createTypedArrayList(QuestionAnswerPic.CREATOR);
    }

    public String getReplyFlag() {
        return replyFlag;
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single answers and arrays of answers.
     */
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    /**
     * Leaves every field at its default: null, and 0 for replyCount.
     */
    public Answer() {
    }

    public void setResponderName(String responderName) {
        this.responderName = responderName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getResponderName() {
        return responderName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerId);
        dest.writeString(phoneNum);
        dest.writeString(responderName);
        dest.writeString(createTime);
        dest.writeString(content);
        dest.writeInt(replyCount);
        dest.writeString(replyFlag);
        dest.writeString(userId);
        dest.writeString(questionId);
        dest.writeTypedList(pics);
    }
}
