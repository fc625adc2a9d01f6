/*
 * Holds one picture attached to a question or answer: ids, name, URL, local path, optional raw
 * bytes, coordinates, label, remark and an index. As a Parcelable it carries only picId, picName,
 * url and picData, in that order, so every other field in a rebuilt copy takes its initial value.
 * PicAdapter loads the url with Glide.
 */
package com.garralin.cloudquery_cqhxjs.help.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionAnswerPic implements Parcelable {
    private String path;
    private String questionId;

    private String picId;
    private String picName;
    private String url;
    /**
     * This class never assigns the coordinates, so they stay 0.0, and they are left out of the
     * parcel.
     */
    private double longitude;
    private double latitude;
    private double altitude;
    private String remark;
    private int index;
    private byte[] picData;
    /**
     * Starts at -1, and field initialisers also run in the Parcel constructor, so both upload
     * fields read -1 in a rebuilt copy, not 0.
     */
    private int uploadProgress = -1;
    private String label;

    private int uploadState = -1;


    public QuestionAnswerPic() {
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    protected QuestionAnswerPic(Parcel in) {
        picId = in.readString();
        picName = in.readString();
        url = in.readString();
        // createByteArray returns null when a null array was written, so picData can be null in a
        // copy.
        picData=in.createByteArray();
    }

    public static final Creator<QuestionAnswerPic> CREATOR = new Creator<QuestionAnswerPic>() {
        @Override
        public QuestionAnswerPic createFromParcel(Parcel in) {
            return new QuestionAnswerPic(in);
        }

        @Override
        public QuestionAnswerPic[] newArray(int size) {
            return new QuestionAnswerPic[size];
        }
    };

    public void setPicData(byte[] picData) {
        this.picData = picData;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public byte[] getPicData() {
        return picData;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getRemark() {
        return remark;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
        dest.writeString(picId);
        dest.writeString(picName);
        dest.writeString(url);
        // Writes the same four fields the constructor reads, and the order must stay matched.
        dest.writeByteArray(picData);
    }
}
