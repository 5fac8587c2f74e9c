/*
 * Holds one comment on a forum topic: who wrote it, whom it answers, its text and its time. The
 * constructor leaves forumId and topicId at 0, so callers set them with setForumId and setTopicId
 * before ForumTopicStore.saveComment writes both to the database. Several getters are aliases over
 * the same fields: getFromNick, getUserName and getAuthorName all return authorName.
 */
package com.obnolio.xiaoxuntong.forum;

import java.util.Date;

public class ForumComment
{
	private long commentId;
	private long forumId;
	private long topicId;
	private long authorId;
	private String authorName;
	/**
	 * Id of the user this comment replies to. Together with replyName it is read back as the "to"
	 * side by getToUserId and getToNick.
	 */
	private long replyId;
	private String replyName;
	private String content;
	private Date createdDate;
	
	public ForumComment(long commentId, long authorId, String authorName, long replyId, String replyName, String commentContent, Date createdDate)
	{
		this.commentId = commentId;
		this.authorId = authorId;
		this.authorName = authorName;
		this.replyId = replyId;
		this.replyName = replyName;
		this.content = commentContent;
		this.createdDate = createdDate;
	}
	
	public long getCommentId()
	{
		return commentId;
	}
	
	public void setCommentId(long commentId)
	{
		this.commentId = commentId;
	}
	
	public void setContent(String commentContent)
	{
		this.content = commentContent;
	}
	
	public long getAuthorId()
	{
		return authorId;
	}

	public void setTopicId(long topicId)
	{
		this.topicId = topicId;
	}

	public long getReplyId()
	{
		return replyId;
	}
	
	public void setForumId(long forumId)
	{
		this.forumId = forumId;
	} 
	
	public String getContent()
	{
		return content;
	}
	
	public Date getCreatedDate()
	{
		return createdDate;
	}
	
	public String getAuthorName()
	{
		return authorName;
	}

	public String getReplyName()
	{
		return replyName;
	}

	public long getTopicId()
	{
		return topicId;
	}

	public long getForumId()
	{
		return forumId;
	}

	/**
	 * In the from/to aliases, "from" is the author and "to" is the replied-to user.
	 */
	public String getFromNick()
	{
		return authorName;
	}

	public long getFromUserId()
	{
		return authorId;
	}

	public String getToNick()
	{
		return replyName;
	}

	public long getToUserId()
	{
		return replyId;
	}

	public Date getTime()
	{
		return createdDate;
	}

	public long getId()
	{
		return commentId;
	}

	public void setId(long commentId)
	{
		this.commentId = commentId;
	}

	public long getUserId()
	{
		return authorId;
	}

	public String getUserName()
	{
		return authorName;
	}
}
