/*
 * Describes a school or class with its nested groups and writes or reads it as stream fields. The
 * nested list is prefixed by an int count, and each entry handles its own fields in turn. Null
 * names are sent as empty strings.
 */
package com.obnolio.microschool.protocol.notice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业发布的时候，组织下列表信息
 */
public class SchoolGroup implements Serializable {

	private static final long serialVersionUID = 1828761990220540463L;

	public long groupId;// 学校或班级id
	public String groupName;// 学校或班级名称
	public int isMaster; // 是否为管理如 0:不是 1:是
	public String senderName; // 发送人姓名，如果是学校显示校长，班级显示班主任
	public List<ContactGroup> groups = new ArrayList<ContactGroup>();

	public void read(DataInputStream in) throws IOException {
		groupId = in.readLong();
		groupName = in.readUTF();
		isMaster = in.readInt();
		senderName = in.readUTF();

		// Entries that are read are appended to groups, so existing entries stay.
		int size = in.readInt();
		if (size > 0) {
			ContactGroup group;
			for (int n = 0; n < size; n++) {
				group = new ContactGroup();
				group.read(in);
				groups.add(group);
			}
		}
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(groupId);
		out.writeUTF(groupName == null ? "" : groupName);
		out.writeInt(isMaster);
		out.writeUTF(senderName == null ? "" : senderName);

		int size = groups.size();
		out.writeInt(size);
		if (size > 0) {
			for (ContactGroup group : groups) {
				group.write(out);
			}
			// groups is emptied after writing, so writing the same object twice sends 0 the second
			// time.
			groups.clear();
		}
	}
}
