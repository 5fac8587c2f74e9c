/*
 * Carries a single user id from client to server, and replies in both directions have no payload.
 * A client frame is therefore 18 bytes (2 for command, 8 for pv, 8 for userId), and a successful
 * server reply is just the 4-byte command and errorCode.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AdminUpdateStudentInfoProtocol extends AbstractProtocol {
	private static final long serialVersionUID = 1L;

	public long userId;
	
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(userId);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {

	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {

	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		userId = dis.readLong();
	}
}
