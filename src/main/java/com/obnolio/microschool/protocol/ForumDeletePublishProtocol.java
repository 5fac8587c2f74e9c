/*
 * Sends a request to delete a published topic from client to server. It carries the topic id, then
 * forum id and a type byte only when pv is at least 1.6, and the reply has no payload.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ForumDeletePublishProtocol extends AbstractProtocol {
	
	private static final long serialVersionUID = 1794177645955154863L;
	public long topicId;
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
		topicId = dis.readLong();
		// With an older pv, forumId stays 0 and type keeps its initial value of 1.
		if (pv >= 1.6) {
			forumId = dis.readLong();
			type = dis.readByte();
		}
	}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(topicId);
		if (pv >= 1.6) {

			dos.writeLong(forumId);
			dos.write(type);
		}
	}

}
