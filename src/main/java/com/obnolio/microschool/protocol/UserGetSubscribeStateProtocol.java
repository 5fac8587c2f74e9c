/*
 * Queries a subscription state. The client sends synType, the server reads it and replies with
 * userStatus followed by synType, and the client reads both back in that order. Both int fields
 * serve either direction, and each unpack overwrites them.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserGetSubscribeStateProtocol extends AbstractProtocol {
	private static final long serialVersionUID = -3542306710828105685L;

	public int                userStatus;

	public int                synType;

	public UserGetSubscribeStateProtocol() {
	}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(synType);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		userStatus = dis.readInt();
		synType = dis.readInt();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(userStatus);
		dos.writeInt(synType);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		synType = dis.readInt();
	}

}
