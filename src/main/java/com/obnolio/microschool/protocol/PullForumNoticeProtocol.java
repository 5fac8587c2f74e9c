/*
 * Carries a two-part pull of forum notices: the client sends how many topic and comment notices it
 * wants, and the server answers with, for each part, a remaining count, a one-byte item count and
 * the items. serverPackImpl and clientUnpackImpl must walk the same order, topics before comments,
 * because the stream has no field tags. clientPackImpl and serverUnpackImpl must keep the same
 * order as well. Each item encodes itself through its own read and write.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PullForumNoticeProtocol extends DefaultProtocol{

	private static final long serialVersionUID = -1881663596244648616L;

	/**
	 * These are the requested page sizes, each sent as a single byte and 10 unless the caller
	 * changes them.
	 */
	public byte topicCount = 10;
	public int topicRemain = 0;
    public TopicNoticeContent[] topicNotices = null;
	
	public byte commentCount = 10;
	public int commentRemain = 0;
	public CommentNoticeContent[] commentNotices = null;
    
	
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(topicCount);
		dos.writeByte(commentCount);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		topicRemain = dis.readInt();
		// The count is a signed byte, so a null array (written as 0) or any count read as zero or
		// below leaves the field null rather than an empty array.
		int byte_length = dis.readByte();
		if(byte_length > 0){
			topicNotices = new TopicNoticeContent[byte_length];
			for(int i=0; i<byte_length;i++){
				topicNotices[i] = new TopicNoticeContent();
				topicNotices[i].read(dis);
			}
		}else
			topicNotices = null;
		
		commentRemain = dis.readInt();		
		byte_length = dis.readByte();
		if(byte_length > 0){
			commentNotices = new CommentNoticeContent[byte_length];
			for(int i=0; i<byte_length;i++){
				commentNotices[i] = new CommentNoticeContent();
				commentNotices[i].read(dis);
			}
		}else
			commentNotices = null;
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(topicRemain);
		if(topicNotices==null){
			dos.writeByte(0);
		}else{
			dos.writeByte(topicNotices.length);
			for(TopicNoticeContent item: topicNotices){
				item.write(dos);
			}
		}
		
		dos.writeInt(commentRemain);
		if(commentNotices==null){
			dos.writeByte(0);
		}else{
			dos.writeByte(commentNotices.length);
			for(CommentNoticeContent item: commentNotices){
				item.write(dos);
			}
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		topicCount = dis.readByte();
		commentCount = dis.readByte();
	}


}
