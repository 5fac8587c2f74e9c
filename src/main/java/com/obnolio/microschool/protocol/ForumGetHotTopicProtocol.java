/*
 * Carries a forum hot-topic reply. Neither request half has a body. The server's reply is two
 * topic lists, school-wide topics first and class topics second, each preceded by a one-byte
 * count. Each Topic serializes its fields in a fixed order and nests its Comment and Like entries
 * behind int counts, so pack and unpack must keep exactly the same sequence of writes and reads.
 * Topic and comment dates travel as text in the shared per-thread format, while like dates travel
 * as epoch milliseconds. Server packing empties each list it writes, so a filled object is meant
 * to be packed once.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ForumGetHotTopicProtocol extends AbstractProtocol {
	private static final long serialVersionUID = -3301014248071517615L;
	/**
	 * Written first in the reply, ahead of classHottopics.
	 */
	public List<Topic> schoolHotTopics = new ArrayList<Topic>();
	public List<Topic> classHottopics = new ArrayList<Topic>();

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		// The count is a signed byte and the loop runs only for positive values. Topics are
		// appended, so unpacking into an already used object keeps its earlier entries.
		byte len = dis.readByte();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				Topic topic = new Topic();
				topic.unpack(dis);
				schoolHotTopics.add(topic);
			}
		}

		len = dis.readByte();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				Topic topic = new Topic();
				topic.unpack(dis);
				classHottopics.add(topic);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		int len = schoolHotTopics.size();
		// The count goes out as a single byte to match the readByte in clientUnpackImpl.
		dos.writeByte(len);
		if (len > 0) {
			for (Topic topic : schoolHotTopics) {
				topic.pack(dos);
			}
			// After a pack, a second pack of the same object would send a zero count, because the
			// list has been emptied.
			schoolHotTopics.clear();
		}

		len = classHottopics.size();
		dos.writeByte(len);
		if (len > 0) {
			for (Topic topic : classHottopics) {
				topic.pack(dos);
			}
			classHottopics.clear();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
	}

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * SimpleDateFormat holds mutable parsing state, so each thread gets its own instance. Topic
	 * and Comment use it to both format and parse the same "yyyy-MM-dd HH:mm:ss" pattern.
	 */
	private static final ThreadLocal<SimpleDateFormat> local = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(DATE_FORMAT);
		};
	};

	/**
	 * One hot topic. pack and unpack are field-for-field mirrors, so adding a field means changing
	 * both at the same position.
	 */
	public class Topic implements Serializable {
		private static final long serialVersionUID = -1290594332783986831L;
		public long id;
		public byte type;
		public long forumId;
		public long author;
		public String authorName;
		public String authorURL;
		public String content;
		/**
		 * Sets how many thumbUrl/imgUrl pairs pack writes, so both arrays need at least imgCount
		 * entries. It travels as one byte.
		 */
		public int imgCount;
		public String[] thumbUrl;
		public String[] imgUrl;
		public Date time;
		/**
		 * Written as the count in place of comments.size(), and the reader loops exactly this many
		 * times. It must equal the number of comments or every later field is misread. likesCount
		 * has the same rule for likes.
		 */
		public int commentsCount;
		public List<Comment> comments = new ArrayList<Comment>();
		public int likesCount;
		public List<Like> likes = new ArrayList<Like>();
		public String videoImage;
		public String video;
		public int videoLength;
		public String className;

		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(id);
			dos.writeByte(type);
			dos.writeLong(forumId);
			dos.writeLong(author);
			dos.writeUTF(authorName);
			// Optional strings are sent as "" when null, because writeUTF needs a non-null string,
			// and they read back as "". authorName and content are written unguarded, so they must
			// be non-null.
			dos.writeUTF(authorURL == null ? "" : authorURL);
			dos.writeUTF(content);
			dos.writeByte(imgCount);
			if (imgCount > 0) {
				// Each index is written as a thumbnail URL followed by its image URL, and unpack
				// reads them back in that interleaved order.
				for (int i = 0; i < imgCount; i++) {
					dos.writeUTF(thumbUrl[i]);
					dos.writeUTF(imgUrl[i]);
				}
			}
			// time must be set, because formatting a null Date fails.
			dos.writeUTF(local.get().format(time));

			dos.writeInt(commentsCount);
			if (commentsCount > 0) {
				for (Comment comment : comments) {
					comment.pack(dos);
				}
				// Only the list is emptied. commentsCount keeps its value, and the same applies to
				// likes below.
				comments.clear();
			}

			dos.writeInt(likesCount);
			if (likesCount > 0) {
				for (Like like : likes) {
					like.pack(dos);
				}
				likes.clear();
			}
			dos.writeUTF(videoImage == null ? "" : videoImage);
			dos.writeUTF(video == null ? "" : video);
			dos.writeInt(videoLength);
			dos.writeUTF(className == null ? "" : className);
		}

		@Override
		public String toString() {
			return "Topic [id=" + id + ", type=" + type + ", forumId="
					+ forumId + ", author=" + author + ", authorName="
					+ authorName + ", authorURL=" + authorURL + ", content="
					+ content + ", imgCount=" + imgCount + ", thumbUrl="
					+ Arrays.toString(thumbUrl) + ", imgUrl="
					+ Arrays.toString(imgUrl) + ", time=" + time
					+ ", commentsCount=" + commentsCount + ", comments="
					+ comments + ", likesCount=" + likesCount + ", likes="
					+ likes + ", videoImage=" + videoImage + ", video=" + video
					+ ", videoLength=" + videoLength + ", className="
					+ className + "]";
		}

		/**
		 * Reads in the exact order pack writes. Lists are appended to, and fields that are not
		 * read keep their earlier values.
		 */
		public void unpack(DataInputStream dis) throws IOException {
			id = dis.readLong();
			type = dis.readByte();
			forumId = dis.readLong();
			author = dis.readLong();
			authorName = dis.readUTF();
			authorURL = dis.readUTF();
			content = dis.readUTF();

			// When the count is zero or negative, thumbUrl and imgUrl are left as they were, which
			// is null on a fresh Topic.
			imgCount = dis.readByte();
			if (imgCount > 0) {
				thumbUrl = new String[imgCount];
				imgUrl = new String[imgCount];
				for (int i = 0; i < imgCount; i++) {
					thumbUrl[i] = dis.readUTF();
					imgUrl[i] = dis.readUTF();
				}
			}
			String timeStr = dis.readUTF();
			// A date that fails to parse is only printed, and time keeps its previous value. The
			// string has already been consumed, so the rest of the stream stays aligned.
			try {
				time = local.get().parse(timeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			commentsCount = dis.readInt();
			if (commentsCount > 0) {
				for (int i = 0; i < commentsCount; i++) {
					Comment comment = new Comment();
					comment.unpack(dis);
					comments.add(comment);
				}
			}
			likesCount = dis.readInt();
			if (likesCount > 0) {
				for (int i = 0; i < likesCount; i++) {
					Like like = new Like();
					like.unpack(dis);
					likes.add(like);
				}
			}
			videoImage = dis.readUTF();
			video = dis.readUTF();
			videoLength = dis.readInt();
			className = dis.readUTF();
		}
	}

	/**
	 * One comment on a topic, with its date sent as formatted text like Topic's date.
	 */
	public class Comment implements Serializable {

		private static final long serialVersionUID = 4261241862788895696L;
		public long id;
		public long author;
		public String authorName;
		public long replyID;
		public long replier;
		public String replyName;
		public String content;
		public Date time;

		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(id);
			dos.writeLong(author);
			dos.writeUTF(authorName == null ? "" : authorName);
			dos.writeLong(replyID);
			dos.writeLong(replier);
			dos.writeUTF(replyName == null ? "" : replyName);
			// content is written without a null guard and must be set. time must be set too, for
			// the format call.
			dos.writeUTF(content);
			dos.writeUTF(local.get().format(time));
		}

		public void unpack(DataInputStream dis) throws IOException {
			id = dis.readLong();
			author = dis.readLong();
			authorName = dis.readUTF();
			replyID = dis.readLong();
			replier = dis.readLong();
			replyName = dis.readUTF();
			content = dis.readUTF();
			String timeStr = dis.readUTF();
			try {
				time = local.get().parse(timeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public class Like implements Serializable {

		private static final long serialVersionUID = -6254966386717040613L;
		public long author;
		public String authorName;
		public Date time;

		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(author);
			dos.writeUTF(authorName == null ? "" : authorName);
			// The like date travels as epoch milliseconds, with null sent as 0. unpack turns 0
			// back into null, so a date exactly at the epoch also reads back as null.
			dos.writeLong(time == null ? 0 : time.getTime());
		}

		public void unpack(DataInputStream dis) throws IOException {
			author = dis.readLong();
			authorName = dis.readUTF();
			long millis = dis.readLong();
			time = millis == 0 ? null : new Date(millis);
		}

	}

}
