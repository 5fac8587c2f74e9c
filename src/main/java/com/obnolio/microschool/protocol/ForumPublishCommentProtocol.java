/*
 * Sends a forum comment from client to server and returns a comment id; the client writes forum,
 * topic and comment ids and the text, and the server reads them back in that same order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ForumPublishCommentProtocol extends AbstractProtocol {
	private static final long serialVersionUID = -7206846575757737760L;
	public long forumId;
	public long topicId;
	public long commentId;
	public String text;
	public byte type = 1;
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(forumId);
		dos.writeLong(topicId);
		dos.writeLong(commentId);
		dos.writeUTF(text == null ? "" : text);
		// The type byte goes out only when pv is at least 1.6, and serverUnpackImpl applies the
		// same test; otherwise the server's type keeps its default of 1.
		if (this.pv >= 1.6) {
			dos.write(this.type);
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		this.commentId = dis.readLong();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(commentId);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.forumId = dis.readLong();
		this.topicId = dis.readLong();
		this.commentId = dis.readLong();
		this.text = dis.readUTF();
		if (this.pv >= 1.6) {
			this.type = dis.readByte();
		}
	}
}
