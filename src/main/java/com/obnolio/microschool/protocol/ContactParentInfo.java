/*
 * Holds one parent's contact details and serializes them as a fixed field sequence, with read
 * consuming exactly what write produces in the same order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class ContactParentInfo implements Serializable {
    private static final long serialVersionUID = -5024061139761073086L;
    public long parentID;
    public String parentAvatarURL;
    public String parentName;
    public byte parentSex;
    public String parentPhone;
    /**
     * 用于首字母快速查询字段
     */
    public String pingyin;

    public byte parentFriendState;

    public boolean friendCheckFlag;

    public long contactid;

    public ContactParentInfo() {

    }

    /**
     * Strings are kept as read, so any null that write turned into an empty string arrives as an
     * empty string, not null.
     */
    public void read(DataInputStream is) throws IOException {
        parentID = is.readLong();
        parentAvatarURL = is.readUTF();
        parentName = is.readUTF();
        parentSex = is.readByte();
        parentPhone = is.readUTF();
        pingyin = is.readUTF();
        parentFriendState = is.readByte();
        friendCheckFlag = is.readBoolean();
        contactid = is.readLong();
    }

    /**
     * The field order must match read exactly, so a new field has to be added at the same position
     * in both methods.
     */
    public void write(DataOutputStream os) throws IOException {
        os.writeLong(parentID);
        os.writeUTF(parentAvatarURL == null ? "" : parentAvatarURL);
        os.writeUTF(parentName == null ? "" : parentName);
        os.writeByte(parentSex);
        os.writeUTF(parentPhone == null ? "" : parentPhone);
        os.writeUTF(pingyin == null ? "" : pingyin);
        os.writeByte(parentFriendState);
        os.writeBoolean(friendCheckFlag);
        os.writeLong(contactid);
    }
}
