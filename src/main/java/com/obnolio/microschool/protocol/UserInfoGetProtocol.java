/*
 * Fetches a user's profile. The client sends only userID. The server replies with the ID, three
 * strings, three boolean settings and a role byte. What follows depends on the role: a parent role
 * gets a count and that many class-info strings. A teacher role gets a count and four strings per
 * entry, filling the parallel school, lead-class, taught-class and subject arrays. Any other role
 * gets nothing more. serverPackImpl and clientUnpackImpl must keep this order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserInfoGetProtocol extends AbstractProtocol {

	private static final long	serialVersionUID		= -328577818152012145L;

	public long					userID;

	public String				userName;

	public String				avatarURL;

	public String				homepageBackgroundURL;

	public boolean				bAddFriendCheck;		// 验证添加好友

	public boolean				bSearchPhoneCheck;		// 是否允许通过手机号码添加好友

	public boolean				bTeacherPhoneShow;		// 教师手机号码可见性

	// 返回的角色信息
	public byte					role;

	public String				childClassInfos[];		// 孩子们的班级信息

	public String				schoolNames[];			// 学校

	public String				leadClassNames[];		// 班主任班级名称

	public String[]				teachClassNames;		// 老师所教班级名称

	public String[]				subjectNames;			// 老师教的科目

	public UserInfoGetProtocol() {}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(userID);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		userID = dis.readLong();
		userName = dis.readUTF();
		avatarURL = dis.readUTF();
		homepageBackgroundURL = dis.readUTF();
		bAddFriendCheck = dis.readBoolean();
		bSearchPhoneCheck = dis.readBoolean();
		bTeacherPhoneShow = dis.readBoolean();
		role = dis.readByte();
		// A count of zero or less leaves the role arrays as they were, which is null on a fresh
		// instance.
		if(role == IConstant.USER_ROLE_PARENT) {
			int nSize = dis.readInt();
			if( nSize > 0 ) {
				childClassInfos = new String[nSize];
				for (int i = 0; i < nSize; i++) {
					childClassInfos[i] = dis.readUTF();
				}
			}
		}
		else if(role == IConstant.USER_ROLE_TEACHER) {
			int nSize = dis.readInt();
			if (nSize > 0) {
				schoolNames = new String[nSize];
				leadClassNames = new String[nSize];
				teachClassNames = new String[nSize];
				subjectNames = new String[nSize];
				for (int i = 0; i < nSize; i++) {
					schoolNames[i] = dis.readUTF();
					leadClassNames[i] = dis.readUTF();
					teachClassNames[i] = dis.readUTF();
					subjectNames[i] = dis.readUTF();
				}
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(userID);
		// Null strings are sent as empty strings because writeUTF rejects null.
		dos.writeUTF(userName == null ? "" : userName);
		dos.writeUTF(avatarURL == null ? "" : avatarURL);
		dos.writeUTF(homepageBackgroundURL == null ? "" : homepageBackgroundURL);
		dos.writeBoolean(bAddFriendCheck);
		dos.writeBoolean(bSearchPhoneCheck);
		dos.writeBoolean(bTeacherPhoneShow);
		dos.writeByte(role);
		if(role == IConstant.USER_ROLE_PARENT) {
			int nSize = 0;
			if(childClassInfos != null ) { 
				nSize = childClassInfos.length;
			}
			dos.writeInt(nSize);
			if( nSize > 0 ) {
				for (int i = 0; i < nSize; i++) {
					// These elements are written without a null substitute, so each must be
					// non-null for writeUTF.
					dos.writeUTF(childClassInfos[i]);
				}
			}
		}
		else if(role == IConstant.USER_ROLE_TEACHER) {
			
			int nSize = 0;
			// The entry count comes from schoolNames alone, so leadClassNames, teachClassNames and
			// subjectNames must each be at least that long.
			if(schoolNames != null ) { 
				nSize = schoolNames.length;
			}
			dos.writeInt(nSize);
			if( nSize > 0 ) {
				for (int i = 0; i < nSize; i++) {
					dos.writeUTF(schoolNames[i]==null?"":schoolNames[i]);
					dos.writeUTF(leadClassNames[i]==null?"":leadClassNames[i]);
					dos.writeUTF(teachClassNames[i]==null?"":teachClassNames[i]);
					dos.writeUTF(subjectNames[i]==null?"":subjectNames[i]);
				}
			}
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		userID = dis.readLong();
	}
}
