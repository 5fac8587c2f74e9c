/*
 * Sends a search string from the client to the server and returns one user's profile in reply. The
 * server reads the search text. The caller then fills in the public profile fields, and
 * serverPackImpl writes them in a fixed order that clientUnpackImpl reads back field by field.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContactSearchProtocol extends AbstractProtocol{

	private static final long serialVersionUID = -6915309653542062428L;
	public long    guest;			// 用户id
	public String avatarURL;		// 头像路径
	public String  userName;		// 姓名
	public byte		sex;			// 性别
	public byte		role;
	public String	signature;		// 签名
	public boolean bExist;			// 是否存在
	public boolean  bAddFriendCheck;	// 是否需要添加好友需要验证
	
	public String search;
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeUTF(search);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		// The read order must match serverPackImpl exactly, because the stream carries no field
		// tags.
		this.guest = dis.readLong();
		this.avatarURL = dis.readUTF();
		this.userName = dis.readUTF();
		this.sex = dis.readByte();
		this.role = dis.readByte();
		this.signature = dis.readUTF();
		this.bExist = dis.readBoolean();
        this.bAddFriendCheck = dis.readBoolean();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(this.guest);
		// DataOutputStream.writeUTF throws NullPointerException on null, so avatarURL, userName
		// and signature must all be set before packing.
		dos.writeUTF(avatarURL);
		dos.writeUTF(userName); 					
		dos.writeByte(sex);
		dos.writeByte(role);
		dos.writeUTF(signature);
		dos.writeBoolean(bExist);
		dos.writeBoolean(bAddFriendCheck);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.search = dis.readUTF();
	}

}
