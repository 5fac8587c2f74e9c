/*
 * Exchanges forum homepage state. The client sends an int count of forumIds with the IDs, then
 * mode, topicId and userId, and the server reads them back in that order. The reply is mode, a
 * one-byte topic count read back unsigned (0 to 255), and each Topic. A Topic carries its id, an
 * oper code, an int-counted list of Comment entries and, when pv is at least 1.6, forumId.
 * readLongs grows its array as values arrive rather than allocating the full declared count up
 * front.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumHomepageProtocol extends AbstractProtocol {
	private static final long serialVersionUID = -2491265589801957503L;
	public List<Topic> topics = new ArrayList<Topic>();

	public long[] forumIds;
	public byte mode;
	public long topicId;
	public long userId;
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// A null forumIds is sent as count 0 with no IDs.
		int len = forumIds == null ? 0 : forumIds.length;
		dos.writeInt(len);
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				dos.writeLong(forumIds[i]);
			}
		}
		dos.writeByte(mode);
		dos.writeLong(topicId);
		dos.writeLong(userId);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		mode = dis.readByte();
		// Read unsigned, so counts from 128 to 255 written by serverPackImpl come back positive.
		int len = dis.readUnsignedByte();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				Topic topic = new Topic();
				topic.unpack(dis);
				topics.add(topic);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(mode);
		// Both a null list and an empty list send count 0.
		if (topics != null && topics.size() != 0) {
			dos.writeByte(topics.size());
			for (Topic topic : topics) {
				topic.pack(dos);
			}
			topics.clear();
		} else {
			dos.writeByte(0);
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		int len = dis.readInt();
		if (len > 0) {
			// When the count is zero or negative, forumIds keeps its earlier value.
			forumIds = readLongs(dis, len);
		}
		mode = dis.readByte();
		topicId = dis.readLong();
		userId = dis.readLong();
	}

	/**
	 * Allocates at most 1024 slots at first and doubles, capped at len, each time the array fills.
	 * For len 3000, the array starts at 1024, grows to 2048 at index 1024, and grows to 3000 at
	 * index 2048, so memory only grows as longs are actually read.
	 */
	private static long[] readLongs(DataInputStream dis, int len) throws IOException {
		long[] values = new long[Math.min(len, 1024)];
		for (int i = 0; i < len; i++) {
			if (i == values.length) {
				values = Arrays.copyOf(values, (int) Math.min(len, 2L * values.length));
			}
			values[i] = dis.readLong();
		}
		return values;
	}


	public class Topic implements Serializable {

		private static final long serialVersionUID = 7574133038690616426L;
		public long id;
		public byte oper; //1:赞过;2:赞  4:评论过;5:取消评论;6-评论
		public long forumId;
		public List<Comment> comments = new ArrayList<Comment>();

		/**
		 * Unlike the protocol's topics list, comments is not cleared after packing.
		 */
		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(id);
			dos.writeByte(oper);
			int commentSize = comments.size();
			dos.writeInt(commentSize);
			if (commentSize > 0) {
				for (Comment comment : comments) {
					comment.pack(dos);
				}
			}
			// forumId goes last and only when pv is at least 1.6. unpack applies the same check.
			if(pv >= 1.6){
				dos.writeLong(forumId);
			}
		}

		public void unpack(DataInputStream dis) throws IOException {
			id = dis.readLong();
			oper = dis.readByte();
			int commentCount = dis.readInt();
			if (commentCount > 0) {
				for (int i = 0; i < commentCount; i++) {
					Comment comment = new Comment();
					comment.unpack(dis);
					comments.add(comment);
				}
			}
			if(pv >= 1.6){
				forumId = dis.readLong();
			}
		}

	}

	public class Comment implements Serializable {

		private static final long serialVersionUID = 2533832354387448702L;

		public long id;
		public byte oper; //1:赞;4:保留;7-评论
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
