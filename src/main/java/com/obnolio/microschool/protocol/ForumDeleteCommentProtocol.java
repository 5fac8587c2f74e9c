/*
 * Sends a comment deletion request from client to server. Only the comment id is sent unless pv is
 * at least 1.6, in which case forum id and a type byte follow.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ForumDeleteCommentProtocol extends AbstractProtocol {

	private static final long serialVersionUID = 301543946636906523L;

	public long commentId;

	public long forumId;

	public byte type = 1;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(commentId);
		if (pv >= 1.6) {

			dos.writeLong(forumId);
			dos.write(type);
		}

	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		commentId = dis.readLong();
		// Must test pv the same way as clientPackImpl. With an older pv, forumId stays 0 and type
		// keeps its default of 1.
		if (pv >= 1.6) {

			forumId = dis.readLong();
			type = dis.readByte();
		}

	}

}
