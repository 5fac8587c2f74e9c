/*
 * Records one like on a topic: the liker's id and name and the like time. topicId stays 0 until
 * setTopicId is called, and ForumTopicStore.saveLike stores that value as the topic key.
 */
package com.obnolio.xiaoxuntong.forum;

import java.util.Date;

public class ForumLike
{
	private long authorId;
	private String authorName;
	private Date likeTime;
	private long topicId;
	
	public ForumLike(long authorId,String authorName, Date likeTime)
	{
		this.authorId = authorId;
		this.authorName = authorName;
		this.likeTime = likeTime;
	}
	
	public long getAuthorId()
	{
		return authorId;
	}
	
	public void setTopicId(long topicId)
	{
		this.topicId = topicId;
	}
	
	public String getAuthorName()
	{
		return authorName;
	}

	public long getTopicId()
	{
		return topicId;
	}
}
