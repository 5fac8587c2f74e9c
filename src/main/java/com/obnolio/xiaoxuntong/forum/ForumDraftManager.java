package com.obnolio.xiaoxuntong.forum;

/**
 * Holds the text that ForumTopicContentScreen shows read-only.
 */
public class ForumDraftManager {
	private static ForumDraftManager instance;
	private String draft = "";

	public static ForumDraftManager getInstance() {
		if (instance == null)
			instance = new ForumDraftManager();
		return instance;
	}

	public void setContent(String content) {
		draft = content;
	}

	public void saveDraft(String content) {
		draft = content;
	}

	public String getDraft() {
		return draft;
	}
}
