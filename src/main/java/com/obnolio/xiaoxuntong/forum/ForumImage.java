package com.obnolio.xiaoxuntong.forum;

import java.io.Serializable;

/**
 * One picture of a topic: the address of its thumbnail and of the full picture.
 */
public class ForumImage implements Serializable {
	private String thumbnail;
	private String path;

	public ForumImage(String thumbnail, String path) {
		this.thumbnail = thumbnail;
		this.path = path;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getPath() {
		return path;
	}
}
