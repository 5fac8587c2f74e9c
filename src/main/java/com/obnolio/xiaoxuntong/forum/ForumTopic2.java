/*
 * Holds one forum topic for display: its post data (author, text, time, image count, video link,
 * preview and length), the comments, images and likes attached to it, and list-view state.
 * ForumTopicStore builds topics from database rows and then appends to the lists returned by
 * getComments, getImages and getLikes. Those getters therefore hand out the topic's own lists.
 * selectedIndex and scrollOffset are only stored here for whoever sets them.
 */
package com.obnolio.xiaoxuntong.forum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForumTopic2
{
	private long topicId;
	private long forumId;
	private long authorId;
	private String authorName;
	private String authorUrl;
	private String content;
	private Date createdDate;
	/**
	 * Stored as a byte, so it holds -128 to 127. ForumTopicStore parses the database text with
	 * Byte.parseByte, which throws for text outside that range.
	 */
	private byte imgCount;
	private String videoUrl;
	private String videoImage;
	private int videoLength;
	private List<ForumComment> comments;
	private List<ForumImage> images;
	/**
	 * -1 means no item is selected yet.
	 */
	private int selectedIndex = -1;
	private int scrollOffset = 0;
	private int likeState = 0;
	private List<ForumLike> likes = new ArrayList<ForumLike>();
	
	public ForumTopic2(long topicId, long forumId, 
			long authorId, String authorName, String authorUrl, 
			String content, Date createdDate, 
			byte imgCount, String videoUrl,String videoImage,int videoLength)
	{
		this.comments = new ArrayList<ForumComment>();
		this.images = new ArrayList<ForumImage>();
		this.topicId = topicId;
		this.forumId = forumId;
		this.authorId = authorId;
		this.authorName = authorName;
		this.authorUrl = authorUrl;
		this.content = content;
		this.createdDate = createdDate;
		this.imgCount = imgCount;
		this.videoUrl = videoUrl;
		this.videoImage = videoImage;
		this.videoLength= videoLength;
	}
	
	/**
	 * Same as the first constructor, but it keeps the given likes list as the topic's own list
	 * instead of creating an empty one. Passing null makes getLikes return null, which
	 * ForumTopicStore.hasLiked and findLike check for.
	 */
	public ForumTopic2(long topicId, long forumId, 
			long authorId, String authorName, String authorUrl, 
			String content, Date createdDate, 
			byte imgCount, String videoUrl,String videoImage,int videoLength,
			List<ForumLike> likes)
	{
		this.comments = new ArrayList<ForumComment>();
		this.images = new ArrayList<ForumImage>();
		this.topicId = topicId;
		this.forumId = forumId;
		this.authorId = authorId;
		this.authorName = authorName;
		this.authorUrl = authorUrl;
		this.content = content;
		this.createdDate = createdDate;
		this.imgCount = imgCount;
		this.videoUrl = videoUrl;
		this.videoImage = videoImage;
		this.videoLength= videoLength;
		this.likes = likes;
	}
	
	public long getTopicId()
	{
		return topicId;
	}
	
	public void setLikeState(int state)
	{
		this.likeState = state;
	}
	
	public long getAuthorId()
	{
		return authorId;
	}
	
	public void setSelectedIndex(int value)
	{
		this.selectedIndex =value;
	}
	
	public String getContent()
	{
		return content;
	}
	
	
	public void setScrollOffset(int value)
	{
		this.scrollOffset = value;
	}
	
	public Date getCreatedDate()
	{
		return createdDate;
	}
	
	public List<ForumComment> getComments()
	{
		return comments;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public String getAuthorUrl()
	{
		return authorUrl;
	}

	public List<ForumImage> getImages()
	{
		return images;
	}

	public long getForumId()
	{
		return forumId;
	}

	public int getLikeState()
	{
		return likeState;
	}

	public byte getImgCount()
	{
		return imgCount;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public int getScrollOffset()
	{
		return scrollOffset;
	}

	public List<ForumLike> getLikes()
	{
		return likes;
	}

	public String getVideoImage()
	{
		return videoImage;
	}

	public String getVideoUrl()
	{
		return videoUrl;
	}

	public int getVideoLength()
	{
		return videoLength;
	}

	// what was last done to the topic, e.g. 2 after a comment was published on it
	private int operation = 0;

	public long getId()
	{
		return topicId;
	}

	public void setOperation(int operation)
	{
		this.operation = operation;
	}
}
