// Stand-in for the MediaPicker library (com.dmcbig.mediapicker.entity.Media, JitPack only): one picked
// file. mediaType follows MediaStore.Files.FileColumns.MEDIA_TYPE: 1 image, 3 video. Parcelable, so a list
// of them goes back in the result Intent ("select_result").
package com.dmcbig.mediapicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
    public String path;
    public String name;
    public long time;
    public int mediaType;
    public long size;
    public int id;

    public Media(String path, String name, long time, int mediaType, long size, int id) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.mediaType = mediaType;
        this.size = size;
        this.id = id;
    }

    protected Media(Parcel in) {
        path = in.readString();
        name = in.readString();
        time = in.readLong();
        mediaType = in.readInt();
        size = in.readLong();
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(time);
        dest.writeInt(mediaType);
        dest.writeLong(size);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
