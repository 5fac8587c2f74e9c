package com.obnolio.xiaoxuntong.forum;

/**
 * The speaker whose homepage (ForumDetailScreen) is opened, pushed on ForumPageState's list.
 * fromPageType tells which page opened it.
 */
public class ForumAuthor {
	private long userId;
	private String name;
	private String avatarUrl;
	private int fromPageType;

	public ForumAuthor(long userId, String name, String avatarUrl, int fromPageType) {
		this.userId = userId;
		this.name = name;
		this.avatarUrl = avatarUrl;
		this.fromPageType = fromPageType;
	}

	public long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getFromPageType() {
		return fromPageType;
	}
}
