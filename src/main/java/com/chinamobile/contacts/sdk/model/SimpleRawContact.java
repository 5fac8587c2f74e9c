/*
 * Parcelable summary of one raw contact: its ids, a photo flag and bytes, sets of phone numbers,
 * emails and groups, a name and a pinyin key made from it. Two instances are equal when their
 * mobile and email sets are equal, whatever their ids or names. writeToParcel and CREATOR must
 * read and write the fields in the same order. A null photo is marked by length -1. pinyin is not
 * written to the parcel, and name is set directly on read rather than through setName, so an
 * unparcelled object has no pinyin until setName or setPinyin is called.
 */
package com.chinamobile.contacts.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chinamobile.contacts.sdk.utils.PinyinUtils;

import java.util.HashSet;

public class SimpleRawContact implements Parcelable {
    private long rawContactId;

    private long contactId;

    private int hasPhoto;

    private byte[] data;

    private HashSet<String> mobile;

    private HashSet<String> email;

    private HashSet<String> groups;

    private String name;

    private String pinyin;

    public static final Parcelable.Creator<SimpleRawContact> CREATOR = new Parcelable.Creator<SimpleRawContact>() {

        @Override
        public SimpleRawContact createFromParcel(Parcel source) {
            SimpleRawContact simpleRawContact = new SimpleRawContact();
            simpleRawContact.hasPhoto = source.readInt();
            simpleRawContact.contactId = source.readLong();
            simpleRawContact.rawContactId = source.readLong();
            simpleRawContact.name = source.readString();
            // The unchecked casts rely on writeToParcel having written HashSet instances, or null,
            // in this order.
            simpleRawContact.mobile = (HashSet<String>) source.readSerializable();
            simpleRawContact.email = (HashSet<String>) source.readSerializable();
            simpleRawContact.groups = (HashSet<String>) source.readSerializable();

            int photoLength = source.readInt();
            // -1 is the marker writeToParcel uses for a null photo; any other value is the byte
            // count to read.
            if (photoLength == -1) {
                simpleRawContact.data = null;
            } else {
                simpleRawContact.data = new byte[photoLength];
                source.readByteArray(simpleRawContact.data);
            }
            return simpleRawContact;
        }

        @Override
        public SimpleRawContact[] newArray(int size) {
            return new SimpleRawContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getContactId() {
        return contactId;
    }

    public byte[] getData() {
        return data;
    }

    public HashSet<String> getEmail() {
        // These getters swap a null set for an empty one, which changes equality: a contact with a
        // null mobile set is not equal to one with an empty set until getMobile is called on it.
        if (email == null) {
            email = new HashSet<String>();
        }
        return email;
    }

    public HashSet<String> getGroups() {
        if (groups == null) {
            groups = new HashSet<String>();
        }
        return groups;
    }

    public HashSet<String> getMobile() {
        if (mobile == null) {
            mobile = new HashSet<String>();
        }
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public long getRawContactId() {
        return rawContactId;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // A null set adds 0 here, and an empty HashSet also hashes to 0, so the null and empty
        // cases give the same hash.
        result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        return result;
    }

    public int isHasPhoto() {
        return hasPhoto;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setHasPhoto(int hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public void setName(String disPlayName) {
        this.name = disPlayName;
        // Falls back to the raw name when PinyinUtils returns empty, so the sort key is never
        // empty for a non-empty name.
        String tempPinyin = PinyinUtils.getInstance().getPinyin(disPlayName);
        if (!TextUtils.isEmpty(tempPinyin)) {
            setPinyin(tempPinyin);
        } else {
            setPinyin(disPlayName);
        }
    }

    public void setPinyin(String pinyin) {
        if (!TextUtils.isEmpty(pinyin)) {
            // Strips every space, so pinyin like "zhang san" is stored as "zhangsan"; null or
            // empty values are stored as they are.
            pinyin = pinyin.replaceAll(" ", "");
        }
        this.pinyin = pinyin;
    }

    public void setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasPhoto);
        dest.writeLong(contactId);
        dest.writeLong(rawContactId);
        dest.writeString(name);
        dest.writeSerializable(mobile);
        dest.writeSerializable(email);
        dest.writeSerializable(groups);
        if (data == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof SimpleRawContact))
            return false;
        SimpleRawContact obj = (SimpleRawContact) object;
        HashSet<String> mobile = obj.mobile;
        // Both directions are compared, and the phone sets must match before the email sets are
        // checked.
        if ((this.mobile == null ? mobile == null : this.mobile.equals(mobile)) && (mobile == null ? this.mobile == null : mobile.equals(this.mobile))) {
            HashSet<String> email = obj.email;
            if ((this.email == null ? email == null : this.email.equals(email)) && (email == null ? this.email == null : email.equals(this.email))) {
                return true;
            }
        }
        return false;
    }
}
