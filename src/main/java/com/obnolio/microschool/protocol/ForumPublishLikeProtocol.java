/*
 * Sends a like for a forum topic: the client writes two ids and a type byte, the server reads them
 * in the same order, and neither reply method moves any bytes.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ForumPublishLikeProtocol extends AbstractProtocol {
	private static final long serialVersionUID = 5316789984043150340L;
	public long forumid;
	public long topicid;
	public byte type = 1;
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(forumid);
		dos.writeLong(topicid);
		// Unlike the comment protocol, the type byte is written whatever pv is, so
		// serverUnpackImpl always reads it too.
		dos.write(type);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.forumid = dis.readLong();
		this.topicid = dis.readLong();
		this.type = dis.readByte();
	}
}
