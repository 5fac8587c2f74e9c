/*
 * Reads and writes one school teacher contact as a fixed sequence of fields, in the same order in
 * both read and write. write turns null strings into "", so a null field that is written and read
 * back returns as "". With all four strings empty, a record takes 8+2+2+1+2+2+1+1+8+8 = 35 bytes.
 * Callers must read exactly as many records as were written, because there is no count or
 * delimiter here.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 校内通讯录——老师
 *
 */
public class ContactSchoolTeacher implements Serializable {
	private static final long serialVersionUID = 1L;
	public long userId;
	public String username;
	public String mobile;
	public  byte sex;
	public String avatarURL;
	public  String pingyin;
	public  byte friendstate;
	public  boolean friendCheckFlag;
	public  long schoolId;
	public long contactid;

    public  void read(DataInputStream in) throws IOException {
        userId = in.readLong();
        username = in.readUTF();
        mobile = in.readUTF();
        sex = in.readByte();
        avatarURL = in.readUTF();
        pingyin = in.readUTF();
        friendstate = in.readByte();
        friendCheckFlag = in.readBoolean();
        schoolId = in.readLong();
        contactid = in.readLong();
    }

    public   void write(DataOutputStream out) throws IOException {
        out.writeLong(userId);
        out.writeUTF(username==null?"":username);
        out.writeUTF(mobile==null?"":mobile);
        out.writeByte(sex);
        out.writeUTF(avatarURL==null?"":avatarURL);
        out.writeUTF(pingyin==null?"":pingyin);
        out.writeByte(friendstate);
        out.writeBoolean(friendCheckFlag);
        out.writeLong(schoolId);
        out.writeLong(contactid);
    }
}
