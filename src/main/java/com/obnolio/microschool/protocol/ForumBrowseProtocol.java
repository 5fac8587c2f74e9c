/*
 * Requests forum topics and returns each topic with its comments and an operation byte. The client
 * sends forum id, mode and topic id, plus school id and type when pv is at least 1.6. The server
 * echoes mode, then sends a byte-counted list of topics, each packing its own comments. Every pack
 * must branch on pv the same way as the matching unpack, or the stream falls out of step.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForumBrowseProtocol extends AbstractProtocol {

	private static final long serialVersionUID = -9110402685846791298L;
	// 请求
	public long forumId;
	public long schoolId;
	public byte mode;
	public byte type = 1;
	public long topicId;
	// 响应
	public List<Topic> topics = new ArrayList<Topic>();

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {

		dos.writeLong(forumId);
		dos.writeByte(mode);
		dos.writeLong(topicId);
		// write(int) emits only the low byte, which the server reads back with readByte.
		if (pv >= 1.6) {
			dos.writeLong(schoolId);
			dos.write(type);
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		mode = dis.readByte();
		int size = dis.readByte();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Topic t = new Topic();
				t.unpack(dis);
				topics.add(t);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(mode);
		if ((topics == null) || topics.size() == 0) {
			dos.writeByte(0);
		} else {
			int size = topics.size();
			dos.writeByte(size);
			for (Topic t : topics) {
				t.pack(dos);
			}
			// Clearing after writing means a second serverPack on the same instance sends an empty
			// list.
			topics.clear();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {

		forumId = dis.readLong();
		mode = dis.readByte();
		topicId = dis.readLong();

		if (pv >= 1.6) {
			schoolId = dis.readLong();
			type = dis.readByte();
		}

	}

	/**
	 * An inner, non-static class, so that pack and unpack can read the enclosing protocol's pv.
	 */
	public class Topic implements Serializable {

		private static final long serialVersionUID = 7574133038690616426L;
		public long id, forumId;
		public byte oper;
		public List<Comment> comments = new ArrayList<Comment>();

		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(id);
			dos.writeByte(oper);
			int size = comments.size();
			// The comment count is a full int here, unlike the byte count used for topics.
			dos.writeInt(size);
			if (size > 0) {
				for (Comment c : comments) {
					c.pack(dos);
				}
				comments.clear();
			}

			if (pv >= 1.6) {

				dos.writeLong(forumId);
			}
		}

		public void unpack(DataInputStream dis) throws IOException {
			id = dis.readLong();
			oper = dis.readByte();
			int size = dis.readInt();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Comment c = new Comment();
					c.unpack(dis);
					comments.add(c);
				}
			}

			if (pv >= 1.6) {

				forumId = dis.readLong();
			}
		}

	}

	public class Comment implements Serializable {

		private static final long serialVersionUID = 2533832354387448702L;
		public long id;
		public byte oper;

		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(id);
			dos.writeByte(oper);
		}

		public void unpack(DataInputStream dis) throws IOException {
			id = dis.readLong();
			oper = dis.readByte();
		}
	}

}
