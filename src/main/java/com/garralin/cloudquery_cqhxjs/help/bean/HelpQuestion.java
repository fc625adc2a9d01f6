/*
 * Describes a help question: title, asker, times, category, type, status, description, text,
 * answer and pictures, plus a level and device fields. It travels between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle twelve fields in the same order,
 * with the pictures nested in the middle through QuestionAnswerPic.CREATOR. The class also
 * implements Comparator, so any instance can be passed to a sort to order questions by questionId.
 */
package com.garralin.cloudquery_cqhxjs.help.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.List;

public class HelpQuestion implements Parcelable, Comparator {
    /**
     * Not written to the parcel, like phone, phoneModel and androidVersion, so all four are null
     * in a copy rebuilt from a Parcel.
     */
    private String level;
    private String status;
    private String phone;
    private String phoneModel;
    private String androidVersion;
    private String answer;

    private String questionId;
    private String title;
    private String askerName;
    private String createTime;
    private String updateTime;
    private String category;
    private List<QuestionAnswerPic> pics;
    private String content;
    private String type;
    /**
     * Starts empty for objects built with the no-arg constructor. The Parcel constructor
     * overwrites it with whatever was written, which can be null.
     */
    private String description="";

    public HelpQuestion() {
    }

    protected HelpQuestion(Parcel in) {
        questionId = in.readString();
        title = in.readString();
        askerName = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        category = in.readString();
        // The pictures sit between category and content in both the read and the write, so the
        // typed list must be read at exactly this point.
        pics = in.createTypedArrayList(QuestionAnswerPic.CREATOR);
        content = in.readString();
        type = in.readString();
        status = in.readString();
        answer = in.readString();
        description = in.readString();
    }

    public static final Creator<HelpQuestion> CREATOR = new Creator<HelpQuestion>() {
        @Override
        public HelpQuestion createFromParcel(Parcel in) {
            return new HelpQuestion(in);
        }

        @Override
        public HelpQuestion[] newArray(int size) {
            return new HelpQuestion[size];
        }
    };

    /**
     * Orders ids with String.compareTo, which compares character by character, so "10" sorts
     * before "9". A null questionId in either argument throws NullPointerException.
     */
    public int compareByQuestionId(HelpQuestion o1,HelpQuestion o2){
        return o1.getQuestionId().compareTo(o2.getQuestionId());
    }

    public String getCategory() {
        return category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPics(List<QuestionAnswerPic> pics) {
        this.pics = pics;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAskerName() {
        return askerName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setAskerName(String askerName) {
        this.askerName = askerName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<QuestionAnswerPic> getPics() {
        return pics;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByQuestionId((HelpQuestion)o1,(HelpQuestion)o2);
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the constructor's read order field for field. A new field has to go in at the
        // same place in both methods.
        dest.writeString(questionId);
        dest.writeString(title);
        dest.writeString(askerName);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(category);
        dest.writeTypedList(pics);
        dest.writeString(content);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(answer);
        dest.writeString(description);
    }
}
