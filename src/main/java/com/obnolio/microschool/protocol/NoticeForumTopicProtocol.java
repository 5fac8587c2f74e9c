/*
 * Notifies the client of a class forum topic by sending the forum ID and topic ID as two longs,
 * written by the server and read by the client in the same order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NoticeForumTopicProtocol extends DefaultProtocol {

	private static final long serialVersionUID = -7757339570353969830L;
	
	/** 班级论坛ID */
	public long forumID;
	/**
	 * 班级论坛帖子ID
	 */
	public long topicID;
	
	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		forumID = in.readLong();
		topicID = in.readLong();
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(forumID);
		out.writeLong(topicID);
	}

}
