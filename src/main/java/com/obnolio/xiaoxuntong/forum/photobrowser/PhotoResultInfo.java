/*
 * Carries one photo result (id, name, raw bytes, a Bitmap and an integer state) and can be written
 * to and rebuilt from a Parcel. state starts at 0 and the public constructor does not take it. Its
 * getter and setter are synchronized on the instance, so a value set on one thread is visible to
 * another.
 */
package com.obnolio.xiaoxuntong.forum.photobrowser;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoResultInfo implements Parcelable {
    private int id = 0;
    private int state = 0;
    private String name = null;
    private byte[] data = null;
    private Bitmap bitmap = null;


    public PhotoResultInfo(int id, String name, byte[] data, Bitmap bitmap) {
        this.id = id;
        this.name = name;
        this.data = data;
        this.bitmap = bitmap;
    }

    /**
     * Reads id, name, byte array, bitmap and state in that order, the order writeToParcel uses.
     * Changing one side without the other would misread every later field.
     */
    protected PhotoResultInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        data = in.createByteArray();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        state = in.readInt();
    }

    public int getId() {
        return this.id;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getName() {
        return this.name;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public synchronized int getState() {
        return this.state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // written in the same layout the Parcel constructor reads back
        dest.writeByteArray(data);
        // Parcel encodes a null bitmap or null byte array with a marker, and the constructor reads
        // that marker back as null.
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(state);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PhotoResultInfo> CREATOR = new Creator<PhotoResultInfo>() {
        @Override
        public PhotoResultInfo createFromParcel(Parcel in) {
            return new PhotoResultInfo(in);
        }

        @Override
        public PhotoResultInfo[] newArray(int size) {
            return new PhotoResultInfo[size];
        }
    };
}
