/*
 * Exchanges forum topics. The client sends a one-byte count of topicIds, followed by mode and the
 * IDs only when the count is positive, and then forumId and type when pv is at least 1.6. The
 * server reads that same sequence and replies with a one-byte topic count, mode only when topics
 * exist, and then each Topic. Topic is an inner class, so its pv checks read the enclosing
 * protocol's pv. Both peers must agree on that value or every later field is misread. Topic and
 * comment dates travel as formatted text, and like dates as epoch milliseconds.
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

//添加了v1.6的两个字段forumId, type
public class ForumGetTopicProtocol extends AbstractProtocol {
	private static final long serialVersionUID = -7492009155788011214L;
	/**
	 * Filled by clientUnpackImpl and emptied by serverPackImpl after writing.
	 */
	public List<Topic> topics = new ArrayList<Topic>();

	// 0：什么时候更新都可以，但是不超过1000条；
	//1：只更新最新的，至少要达到1000条；
	//2：只要更新，就必须全量更新
	public byte mode;
	/**
	 * Sent with dos.write, which emits the low 8 bits as a single byte to match the server's
	 * readByte.
	 */
	public byte type = 1; //1取前N条，2取第N条之后
	public long forumId;
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// A null topicIds counts as zero. With zero IDs, neither mode nor any ID is sent.
		int len = topicIds == null ? 0 : topicIds.length;
		dos.writeByte(len);
		if (len > 0) {
			dos.writeByte(mode);
			for (int i = 0; i < topicIds.length; i++) {
				dos.writeLong(topicIds[i]);
			}
		}
		// forumId and type always come after the IDs and are present only when pv is at least 1.6.
		// The server applies the same check.
		if(pv >= 1.6){
			dos.writeLong(forumId);
			dos.write(type);
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		// mode sits right after the count and is only present when the count is positive. After an
		// empty reply, mode keeps its prior value.
		byte len = dis.readByte();
		if (len > 0) {
			mode = dis.readByte();
			for (int i = 0; i < len; i++) {
				Topic topic = new Topic();
				topic.unpack(dis);
				topics.add(topic);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		// The topic count is one byte, mirroring the readByte in clientUnpackImpl.
		int len = topics.size();
		dos.writeByte(len);
		if (len > 0) {
			dos.writeByte(mode);
			for (Topic topic : topics) {
				topic.pack(dos);
			}
			topics.clear();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		byte len = dis.readByte();
		if (len > 0) {
			mode = dis.readByte();
			// The array is sized straight from the received byte count, which is positive here, so
			// it holds at most 127 IDs.
			topicIds = new long[len];
			for (int i = 0; i < topicIds.length; i++) {
				topicIds[i] = dis.readLong();
			}
		}
		if(pv >= 1.6){
			forumId = dis.readLong();
			type = dis.readByte();
		}
	}

	/**
	 * Set by the client before packing and filled on the server by serverUnpackImpl. It stays
	 * untouched when the received count is zero.
	 */
	public long[] topicIds;

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final ThreadLocal<SimpleDateFormat> local = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(DATE_FORMAT);
		};
	};

	public class Topic implements Serializable {
		private static final long serialVersionUID = -5493059886486514484L;
		public long id;
		public byte type;
		public long author;
		public String authorName;
		public String authorURL;
		public String content;
		/**
		 * Sent as one byte. thumbUrl and imgUrl each need at least this many entries when packing.
		 */
		public byte imgCount;
		public String[] thumbUrl;
		public String[] imgUrl;
		public Date time;
		public List<Comment> comments = new ArrayList<Comment>();
		public List<Like> likes = new ArrayList<Like>();
		public long forumId;
		public String videoImage;
		public String video;
		public int videoLength;
		public String className;

		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(id);
			dos.writeByte(type);
			dos.writeLong(author);
			dos.writeUTF(authorName);
			dos.writeUTF(authorURL == null ? "" : authorURL);
			dos.writeUTF(content);
			dos.writeByte(imgCount);
			if (imgCount > 0) {
				for (int i = 0; i < imgCount; i++) {
					dos.writeUTF(thumbUrl[i]);
					dos.writeUTF(imgUrl[i]);
				}
			}
			dos.writeUTF(local.get().format(time));
			// Counts come from the list sizes themselves, so no separate count field has to agree
			// with the lists.
			int commentSize = comments.size();
			dos.writeInt(commentSize);
			if (commentSize > 0) {
				for (Comment comment : comments) {
					comment.pack(dos);
				}
				comments.clear();
			}
			// Likes are on the wire only when pv is at least 1.6, while forumId is always written.
			// With pv 1.5, comments are followed directly by forumId and the topic ends there.
			// With pv 1.6, the sequence is likes, forumId, then the video fields and className.
			if(pv >= 1.6){
				int likeSize = likes.size();
				dos.writeInt(likeSize);
				if (likeSize > 0) {
					for (Like like : likes) {
						like.pack(dos);
					}
					likes.clear();
				}
			}
			dos.writeLong(forumId);
			if(pv >= 1.6){
				dos.writeUTF(videoImage == null ? "" : videoImage);
				dos.writeUTF(video == null ? "" : video);
				dos.writeInt(videoLength);
				dos.writeUTF(className == null ? "" : className);
			}
		}

		/**
		 * Mirrors pack, including its two pv checks. The unpacking side must use the same pv as
		 * the packing side.
		 */
		public void unpack(DataInputStream dis) throws IOException {
			id = dis.readLong();
			type = dis.readByte();
			author = dis.readLong();
			authorName = dis.readUTF();
			authorURL = dis.readUTF();
			content = dis.readUTF();

			imgCount = dis.readByte();
			if (imgCount > 0) {
				thumbUrl = new String[imgCount];
				imgUrl = new String[imgCount];
				for (int i = 0; i < imgCount; i++) {
					thumbUrl[i] = dis.readUTF();
					imgUrl[i] = dis.readUTF();
				}
			}
			// A parse failure is only printed, and time keeps its previous value. Reading
			// continues in step because the string was fully consumed.
			String timeStr = dis.readUTF();
			try {
				time = local.get().parse(timeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int commentCount = dis.readInt();
			if (commentCount > 0) {
				for (int i = 0; i < commentCount; i++) {
					Comment comment = new Comment();
					comment.unpack(dis);
					comments.add(comment);
				}
			}
			if(pv >= 1.6){
				int likeCount = dis.readInt();
				if (likeCount > 0) {
					for (int i = 0; i < likeCount; i++) {
						Like like = new Like();
						like.unpack(dis);
						likes.add(like);
					}
				}	
			}
			forumId = dis.readLong();
			if(pv >= 1.6){
				videoImage = dis.readUTF();
				video = dis.readUTF();
				videoLength = dis.readInt();
				className = dis.readUTF();
			}
			
		}
	}

	/**
	 * One comment on a topic. content and time must be non-null when packing, since only the two
	 * name strings are guarded.
	 */
	public class Comment implements Serializable {
		private static final long serialVersionUID = -6393095635687288829L;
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

		private static final long serialVersionUID = 1520635962120220391L;
		public long author;
		public String authorName;
		public Date time;

		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(author);
			dos.writeUTF(authorName == null ? "" : authorName);
			// null is sent as 0 epoch milliseconds and read back as null.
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
