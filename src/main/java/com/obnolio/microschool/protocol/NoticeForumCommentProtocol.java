/*
 * Notifies the client of a comment on a class forum topic. serverPackImpl and clientUnpackImpl
 * must keep the same field order. Nullable strings travel as empty strings and most are turned
 * back into null on reading, and a time of 0 means no date. topicType is sent only when the
 * inherited pv is at least 1.6.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NoticeForumCommentProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 3115109678467914860L;

	/**
	 * 评论者ID
	 */
	public long followerID;
	/**
	 * 评论者昵称（前台只需要知道评论者是别人还是我自己）
	 */
	public String followerName;
	/**
	 * 评论者的下载URL
	 * */
	public String followerAvatarURL;
	/** 班级论坛ID */
	public long forumID;
	/**
	 * 班级论坛帖子ID
	 */
	public long topicID;
	/**
	 * 班级论坛帖子是否是带图片的类型
	 */
	public boolean topicWithGfx;
	/**
	 * 班级论坛帖子内容
	 */
	public String topicContent;
	/**
	 * 评论ID
	 */
	public long commentID;
	/**
	 * 评论的用户ID，用户可以以此ID判断评论是否来自自己。
	 */
	public long commentAuthorID;
	/**
	 * 评论者昵称（前台只需要知道评论者是别人还是我自己）
	 */
	public String commentAuthorName;
	/**
	 * 引用评论ID
	 */
	public long replyID;
	/**
	 * 评论正文内容
	 */
	public String content;
	/**
	 * 发布时间
	 */
	public java.util.Date date;
	
	public byte topicType;
	
	public NoticeForumCommentProtocol(){
		followerName = null;
		followerAvatarURL = null;
		topicWithGfx = false;
		topicContent = null;
		commentAuthorName = null;
		content = null;
		date = null;
	}
	
	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		followerID = in.readLong();
		followerName = in.readUTF();
		if(followerName.equals("")){
			followerName = null;
		}
		followerAvatarURL = in.readUTF();
		if(followerAvatarURL.equals("")){
			followerAvatarURL = null;
		}
		forumID = in.readLong();
		topicID = in.readLong();
		topicWithGfx = in.readBoolean();
		// Unlike the other strings, topicContent is not mapped back, so a null topic text packed
		// by the server arrives as an empty string.
		topicContent = in.readUTF();
		commentID = in.readLong();
		commentAuthorID = in.readLong();
		commentAuthorName = in.readUTF();
		if(commentAuthorName.equals("")){
			commentAuthorName = null;
		}
		replyID = in.readLong();
		content = in.readUTF();
		if(content.equals("")){
			content = null;
		}
		long time = in.readLong();
		date = time == 0 ? null : new java.util.Date(time);
		// Inclusive test: pv 1.6 carries topicType, while pv 1.5 leaves it at its default of 0.
		// serverPackImpl uses the same test.
		if(pv >= 1.6){
			topicType = in.readByte();
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(followerID);
		// Null strings are written as "" because writeUTF cannot encode null. Each string must
		// also encode to at most 65535 bytes.
		out.writeUTF(followerName == null ? "" : followerName);
		out.writeUTF(followerAvatarURL == null ? "" : followerAvatarURL);
		out.writeLong(forumID);
		out.writeLong(topicID);
		out.writeBoolean(topicWithGfx);
		out.writeUTF(topicContent == null ? "" : topicContent);
		out.writeLong(commentID);
		out.writeLong(commentAuthorID);
		out.writeUTF(commentAuthorName == null ? "" : commentAuthorName);
		out.writeLong(replyID);
		out.writeUTF(content == null ? "" : content);
		out.writeLong(date == null ? 0 : date.getTime());
		if(pv >= 1.6){
			out.writeByte(topicType);
		}
	}

}
