/*
 * Id and name of a forum with reply and view counts that start at 0 and are only filled in later
 * through their setters.
 */
package com.obnolio.xiaoxuntong.forum;

public class ForumSummary {

	private long id;
	private String name;
	private int replyCount = 0;
	private int viewCount = 0;

	public ForumSummary(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setReplyCount(int count) {
		this.replyCount = count;
	}

	public String getName() {
		return name;
	}

	public void setViewCount(int count) {
		this.viewCount = count;
	}

	public int getReplyCount() {
		return this.replyCount;
	}

	public int getViewCount() {
		return this.viewCount;
	}
}
