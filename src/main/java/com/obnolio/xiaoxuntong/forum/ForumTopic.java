/*
 * Serializable forum topic: title, summary, author, forum, update time, publish date, status,
 * counts, image, attachment, pinned flag and type, all fixed at construction. Only read and added
 * can change afterwards, and both start false. The same class also carries comment notices, with a
 * second set of getters that read the topic fields under other names.
 */
package com.obnolio.xiaoxuntong.forum;

import java.io.Serializable;
import java.util.Date;

public class ForumTopic implements Serializable {

	private long id;
	private String title = null;
	private String summary = null;
	private long authorId;
	private long forumId;
	private String authorName = null;
	private Date publishDate = null;
	/**
	 * The constructor always overwrites this default, so the value is whatever the caller passes,
	 * null included.
	 */
	private String status = "0";
	private long replyCount;
	private long viewCount;
	private String imageUrl = null;
	private long updateTime;
	private int type;

	private boolean pinned = false;
	private String attachmentUrl = null;
	private boolean read = false;

	public ForumTopic(long id, String title, String summary, long authorId,
			long forumId, long updateTime, String authorName, Date publishDate,
			String status, long replyCount, long viewCount, String imageUrl,
			boolean pinned, String attachmentUrl,int type) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.authorId = authorId;
		this.forumId = forumId;
		this.updateTime = updateTime;
		this.authorName = authorName;
		this.publishDate = publishDate;
		this.status = status;
		this.replyCount = replyCount;
		this.viewCount = viewCount;
		this.imageUrl = imageUrl;
		this.pinned = pinned;
		this.attachmentUrl = attachmentUrl;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	/**
	 * read is not a constructor argument, so it stays false until set here.
	 */
	public void setRead(boolean flag) {
		this.read = flag;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public long getAuthorId() {
		return authorId;
	}

	public long getForumId() {
		return forumId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public String getStatus() {
		return status;
	}

	public long getReplyCount() {
		return replyCount;
	}

	public long getViewCount() {
		return viewCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isPinned() {
		return pinned;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public boolean isRead() {
		return this.read;
	}

	public int getType() {
		return type;
	}

	// ForumNoticeCommentDao keeps a comment notice in these fields: the commenter in id and title,
	// the topic in authorId, the comment row in updateTime, the comment text in authorName, its
	// date in publishDate, the avatar in status and the replied-to user in viewCount and imageUrl.
	private boolean added = false;

	/**
	 * Each of these getters returns an existing topic field, so for one object getUserId equals
	 * getId and getContent equals getAuthorName; one object cannot hold a topic and a comment
	 * notice at once.
	 */
	public long getUserId() {
		return id;
	}

	public String getUserName() {
		return title;
	}

	public long getTopicId() {
		return authorId;
	}

	public long getCommentId() {
		return updateTime;
	}

	public String getContent() {
		return authorName;
	}

	public Date getDate() {
		return publishDate;
	}

	public String getAvatarUrl() {
		return status;
	}

	public long getReplyUserId() {
		return viewCount;
	}

	public String getReplyUserName() {
		return imageUrl;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}
}
