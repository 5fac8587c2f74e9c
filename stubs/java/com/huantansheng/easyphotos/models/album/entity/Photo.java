/*
 * Stand-in for EasyPhotos' picked photo (the EasyPhotos album library is not served): the file path
 * and pixel size the app reads from a pick's result.
 */
package com.huantansheng.easyphotos.models.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    public String path;
    public int width;
    public int height;

    public Photo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
