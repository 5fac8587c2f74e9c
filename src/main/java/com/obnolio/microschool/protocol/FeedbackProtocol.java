/*
 * Carries a feedback submission from client to server as phone, type byte and content, in that
 * order on both sides.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FeedbackProtocol extends DefaultProtocol{

	private static final long serialVersionUID = 5886937833246672886L;
	
	public String content;
	public String phone;
	public byte type;
	
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// A null phone is sent as an empty string, so the server reads back "" rather than null.
		dos.writeUTF(phone == null ? "" : phone);
		dos.writeByte(type);
		dos.writeUTF(content);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		phone = dis.readUTF();
		type = dis.readByte();
		content = dis.readUTF();
	}
	
	
}
