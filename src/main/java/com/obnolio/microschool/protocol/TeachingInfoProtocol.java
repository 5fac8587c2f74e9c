/*
 * Sends a contact info string and a one-byte type from client to server. A null contactInfo is
 * written as an empty string, so serverUnpackImpl never sets it to null.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TeachingInfoProtocol extends DefaultProtocol {
	private static final long serialVersionUID = -5451343212822652397L;

	public String	contactInfo;			//教育信息链接
	public byte 	type;					//保留字段

	// 客户端
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeUTF(contactInfo == null ? "" : contactInfo);
		dos.writeByte(type);
	}

	// 服务端
	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		contactInfo = dis.readUTF();
		type		= dis.readByte();
	}
}
