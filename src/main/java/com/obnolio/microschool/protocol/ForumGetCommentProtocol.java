/*
 * Fetches full comment records by id. The client sends a byte count and the ids, and the server
 * returns a byte-counted list of comments with author, reply target, content and a timestamp.
 * Times travel as text in yyyy-MM-dd HH:mm:ss form, so seconds are the finest unit that survives,
 * and each end formats in its own default time zone.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForumGetCommentProtocol extends AbstractProtocol {

	private static final long serialVersionUID = -6629248760448124766L;

	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own instance. DATE_FORMAT is a
	 * compile-time constant, so the initializer can use it even though it is declared later.
	 */
	private static final ThreadLocal<SimpleDateFormat> THREAD_LOCAL = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(DATE_FORMAT);
		}
	};
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public long[] commentIds;
	public List<Comment> comments = new ArrayList<Comment>();

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(commentIds.length);
		for (int i = 0; i < commentIds.length; i++) {
			dos.writeLong(commentIds[i]);
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		int size = dis.readByte();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Comment c = new Comment();
				c.unpack(dis);
				comments.add(c);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		int size = comments.size();
		dos.writeByte(size);
		if (size > 0) {
			for (Comment c : comments) {
				c.pack(dos);
			}
			// The list is emptied after sending, so packing the same instance again sends a count
			// of 0.
			comments.clear();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		byte size = dis.readByte();
		// A count of zero or less leaves commentIds as it was, which is null on a fresh instance.
		if (size > 0) {
			commentIds = new long[size];
			for (int i = 0; i < commentIds.length; i++) {
				commentIds[i] = dis.readLong();
			}
		}
	}

	public class Comment implements Serializable {
		private static final long serialVersionUID = 3063547556225609579L;

		public long id;
		public long topicId;
		public long author;
		public String authorName;
		public long replyID;
		public long replier;
		public String replyName;
		public String content;
		public Date time;

		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(id);
			dos.writeLong(topicId);
			dos.writeLong(author);
			dos.writeUTF(authorName);
			dos.writeLong(replyID);
			dos.writeLong(replier);
			dos.writeUTF(replyName);
			dos.writeUTF(content);
			dos.writeUTF(THREAD_LOCAL.get().format(time));
		}

		public void unpack(DataInputStream dis) throws IOException {
			id = dis.readLong();
			topicId = dis.readLong();
			author = dis.readLong();
			authorName = dis.readUTF();
			replyID = dis.readLong();
			replier = dis.readLong();
			replyName = dis.readUTF();
			content = dis.readUTF();
			String timeStr = dis.readUTF();
			// A timestamp that fails to parse is printed and skipped rather than failing the whole
			// read. time is left as it was, which is null for a new Comment.
			try {
				time = THREAD_LOCAL.get().parse(timeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

}
