/*
 * Carries one user id, eight bytes big-endian, in both directions. The client and server sides
 * pack and unpack the same single long, so the request and reply bodies share one layout.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PushContactUpdateProtocol extends AbstractProtocol {

	private static final long serialVersionUID = 1L;
	public long userId;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(userId);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		userId=dis.readLong();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(userId);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		userId=dis.readLong();
	}

}
