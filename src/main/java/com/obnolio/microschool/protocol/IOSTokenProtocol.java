/*
 * Sends a user id and a token string from client to server, which reads them back in the same
 * order; token must be non-null, since writeUTF throws on null.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IOSTokenProtocol extends DefaultProtocol {
	private static final long serialVersionUID = -1312967836254593839L;
	public long userId;
	public String token;

	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(userId);
		out.writeUTF(token);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		userId = in.readLong();
		token = in.readUTF();
	}
}
