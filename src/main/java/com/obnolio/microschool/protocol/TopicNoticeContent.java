/*
 * Holds a forum id and a topic id and serializes them as two longs, forum first and then topic.
 * read and write must keep that order to stay compatible.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class TopicNoticeContent implements Serializable{
	
	private static final long serialVersionUID = -8287370926221801792L;
	public long topicID;
	public long forumID;
	
	public void read(DataInputStream in) throws IOException {
		forumID = in.readLong();
		topicID = in.readLong();
	}
	
	public void write(DataOutputStream out) throws IOException {
		out.writeLong(forumID);
		out.writeLong(topicID);
	}
}
