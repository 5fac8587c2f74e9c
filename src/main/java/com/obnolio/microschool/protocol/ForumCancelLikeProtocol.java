/*
 * Sends a request from client to server to cancel a like on a topic, as topic id, forum id and a
 * one-byte type. The reply carries no payload.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ForumCancelLikeProtocol extends AbstractProtocol {

	private static final long serialVersionUID = 3519878661541063754L;

	// 客户端发
	public long topicid;
	public long forumId;
	public byte type = 1;

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		topicid = dis.readLong();
		forumId = dis.readLong();
		type = dis.readByte();
	}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(topicid);
		dos.writeLong(forumId);
		// write(int) sends only the low byte, which serverUnpackImpl reads back with readByte.
		dos.write(type);
	}

}
