/*
 * Sends three privacy flags from client to server as single bytes in a fixed order: add-friend
 * check, phone search check, teacher phone display. Only the client-pack and server-unpack
 * directions are overridden here, and their order must stay identical.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserPrivacyProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 7558254117280572059L;

	public boolean bAddFriendCheck;
	public boolean bSearchPhoneCheck;
	public boolean bTeacherPhoneShow;
	
	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.bAddFriendCheck = dis.readBoolean();
		this.bSearchPhoneCheck = dis.readBoolean();
		this.bTeacherPhoneShow = dis.readBoolean();
	}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeBoolean(bAddFriendCheck);
		dos.writeBoolean(bSearchPhoneCheck);
		dos.writeBoolean(bTeacherPhoneShow);
	}
}
