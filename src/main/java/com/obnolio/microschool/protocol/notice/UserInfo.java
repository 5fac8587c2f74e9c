/*
 * Holds one user entry and writes or reads it as fixed-order stream fields, with null strings sent
 * as empty ones.
 */
package com.obnolio.microschool.protocol.notice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long userId; // 用户id
	public long childrenId; // 孩子id
	public String userName; // 用户名
	public int role; // 用户角色
	public String avatar; // 用户头像
	public String pingyin;// 拼音
	public long groupId; // 组id
	public long classId; // 班级id

	public void read(DataInputStream in) throws IOException {
		userId = in.readLong();
		childrenId = in.readLong();
		userName = in.readUTF();
		role = in.readInt();
		avatar = in.readUTF();
		pingyin = in.readUTF();
	}

	/**
	 * Only the first six fields go over the stream; groupId and classId are neither written here
	 * nor set by read.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeLong(userId);
		out.writeLong(childrenId);
		out.writeUTF(userName == null ? "" : userName);
		out.writeInt(role);
		out.writeUTF(avatar == null ? "" : avatar);
		out.writeUTF(pingyin == null ? "" : pingyin);
	}
}
