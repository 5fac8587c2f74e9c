/*
 * Sends the forum list from server to client, and the request carries no body. The server writes
 * an int count and each Forum, then empties forums. The client reads the count and appends that
 * many Forum entries. Forum fields after role are gated by pv: commentLimit from 1.3, type and
 * schoolId from 1.6, and classId from 1.9. Both sides must apply the same thresholds, because a
 * mismatch shifts every later read.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForumListProtocol extends AbstractProtocol {
	private static final long serialVersionUID = -6065307382465358435L;
	public List<Forum> forums = new ArrayList<Forum>();

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		// Forums are appended, so a reused object keeps its earlier entries.
		int len = dis.readInt();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				Forum forum = new Forum();
				forum.unpack(dis);
				forums.add(forum);
			}
		}

	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		int count = forums.size();
		dos.writeInt(count);
		if (count > 0) {
			for (Forum forum : forums) {
				forum.pack(dos);
			}
			// Emptied after writing, so each filled object is packed once.
			forums.clear();
		}

	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
	}


	public class Forum implements Serializable {

		private static final long serialVersionUID = -4858831604686220939L;

		public long forumId;
		public String forumName;
		public long lastSpeaker;
		public String lastSpeakerName;
		public String lastSpeakerAvatarURL;
		public String lastContent;
		public String backgroundImage;
		public int role; //成员(0), 审核(-1) , 申请(1), 管理员(2)
		public int commentLimit = 0; //禁言标志位 0: 不允许禁言； 1：仅禁言部分成员； 2：全部禁言
		public int type; //小组(1), 动态(2)
		public long schoolId;
		public long classId;
		public void pack(DataOutputStream dos) throws IOException {
			dos.writeLong(forumId);
			// forumName has no null guard and must be set. The other strings go out as "" when
			// null.
			dos.writeUTF(forumName);
			dos.writeLong(lastSpeaker);
			dos.writeUTF(lastSpeakerName == null ? "" : lastSpeakerName);
			dos.writeUTF(lastSpeakerAvatarURL == null ? "" : lastSpeakerAvatarURL);
			dos.writeUTF(lastContent == null ? "" : lastContent);
			dos.writeUTF(backgroundImage == null ? "" : backgroundImage);
			dos.writeInt(role);
			// The gates are cumulative. With pv 1.6, commentLimit, type and schoolId are sent, but
			// classId is not.
			if(pv >= 1.3) {
				dos.writeInt(commentLimit);
			}
			if(pv >= 1.6){
				dos.writeInt(type);
				dos.writeLong(schoolId);				
			}
			if(pv >= 1.9){
				dos.writeLong(classId);
			}
		}

		public void unpack(DataInputStream dis) throws IOException {
			forumId = dis.readLong();
			forumName = dis.readUTF();
			lastSpeaker = dis.readLong();
			lastSpeakerName = dis.readUTF();
			lastSpeakerAvatarURL = dis.readUTF();
			lastContent = dis.readUTF();
			backgroundImage = dis.readUTF();
			role = dis.readInt();
			if(pv >= 1.3) {
				commentLimit = dis.readInt();
			}
			if(pv >= 1.6){
				type = dis.readInt();
				schoolId = dis.readLong();				
			}
			if(pv >= 1.9){
				classId = dis.readLong();
			}
		}


	}

}
