package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record for one item in recovery statistics: name, catalog id, count, size, cover
 * path, and three UI flags. writeToParcel and the Parcel constructor must use the same fields in
 * the same order and types. Booleans travel as single bytes, 1 for true and 0 for false.
 */
public class RecoverStatisticsItem implements Parcelable {
    public int type;
    public String name;
    public String catalogId;
    public int totol;
    public long dirSize;
    public String coverPath;
    public boolean expandAble;
    public boolean isSelected;
    public boolean isExpanded;

    public RecoverStatisticsItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order or adding a
     * field on one side only would shift every later value.
     */
    protected RecoverStatisticsItem(Parcel in) {
        type = in.readInt();
        name = in.readString();
        catalogId = in.readString();
        totol = in.readInt();
        dirSize = in.readLong();
        coverPath = in.readString();
        // Any nonzero byte reads as true, matching the 1/0 written by writeToParcel.
        expandAble = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        isExpanded = in.readByte() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild items and arrays from a Parcel; it must stay
     * public and named CREATOR.
     */
    public static final Creator<RecoverStatisticsItem> CREATOR = new Creator<RecoverStatisticsItem>() {
        @Override
        public RecoverStatisticsItem createFromParcel(Parcel in) {
            return new RecoverStatisticsItem(in);
        }

        @Override
        public RecoverStatisticsItem[] newArray(int size) {
            return new RecoverStatisticsItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(name);
        parcel.writeString(catalogId);
        parcel.writeInt(totol);
        parcel.writeLong(dirSize);
        parcel.writeString(coverPath);
        // Each boolean is written as one byte, since booleans are not written directly here.
        parcel.writeByte((byte) (expandAble ? 1 : 0));
        parcel.writeByte((byte) (isSelected ? 1 : 0));
        parcel.writeByte((byte) (isExpanded ? 1 : 0));
    }
}
