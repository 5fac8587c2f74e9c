/*
 * Sends a single id from client to server as eight bytes, which serverUnpackImpl reads back into
 * the same field.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShenzhoufuResultReceivedProtocol extends DefaultProtocol {

	private static final long	serialVersionUID	= 7859689226190911401L;

	public long					id;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(id);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		id = dis.readLong();
	}
}
