/*
 * Serializable record of one forum as listed and stored by ForumDbManager: name, last speaker and
 * content, background image, role and commit limit. The longer constructor also takes the local
 * background path and follows the column order ForumDbManager reads; the shorter one leaves that
 * path null until setBackgroundLocalPath is called. Apart from the public forumType, schoolId and
 * classId fields, only backgroundLocalPath and joined can change after construction.
 */
package com.obnolio.xiaoxuntong.forum;

import java.io.Serializable;

public class ForumInfo implements Serializable {

	/**
	 * Database row id passed in from the cursor; no getter exposes it and saveToDatabase does not
	 * write it back.
	 */
	private long rowId;
	private long forumId;
	private String forumName;
	private long lastSpeakerId;
	private String lastSpeakerName;
	private String lastSpeakerUrl;
	private String lastContent;
	private String background;
	private int role;
	private int commitLimit;
	/**
	 * Starts false and is neither loaded nor saved by ForumDbManager, so it lives only in this
	 * object and its serialized form.
	 */
	private boolean joined = false;
	private String backgroundLocalPath;

	/**
	 * Public as well as returned by getters, so direct writes here are what getForumType,
	 * getSchoolId and getClassId report.
	 */
	public int forumType;//班级圈类型
	public long schoolId;//班级圈学校id
	public long classId; //班级id

	public ForumInfo(long rowId, long forumId, String name, long lastSpeakerId, String lastSpeakerName, String lastSpeakerUrl,
					 String lastContent, String background, int role, int commitLimit,int forumType,long schoolId,long classId) {
		this.rowId = rowId;
		this.forumId = forumId;
		this.forumName = name;
		this.lastSpeakerId = lastSpeakerId;
		this.lastSpeakerName = lastSpeakerName;
		this.lastSpeakerUrl = lastSpeakerUrl;
		this.lastContent = lastContent;
		this.background = background;
		this.role = role;
		this.commitLimit = commitLimit;
		this.forumType = forumType;
		this.schoolId = schoolId;
		this.classId = classId;
	}

	public ForumInfo(long rowId, long forumId, String name, long lastSpeakerId, String lastSpeakerName, String lastSpeakerUrl,
					 String lastContent, String background, String backgroundLocalPath, int role, int commitLimit,int forumType,long schoolId,long classId) {
		this.rowId = rowId;
		this.forumId = forumId;
		this.forumName = name;
		this.lastSpeakerId = lastSpeakerId;
		this.lastSpeakerName = lastSpeakerName;
		this.lastSpeakerUrl = lastSpeakerUrl;
		this.lastContent = lastContent;
		this.background = background;
		this.backgroundLocalPath = backgroundLocalPath;
		this.role = role;
		this.commitLimit = commitLimit;
		this.forumType = forumType;
		this.schoolId = schoolId;
		this.classId = classId;
	}

	public long getForumId() {
		return forumId;
	}

	public void setBackgroundLocalPath(String path) {
		backgroundLocalPath = path;
	}

	public void setJoined(boolean flag) {
		joined = flag;
	}

	public String getForumName() {
		return forumName;
	}

	public String getLastContent() {
		return lastContent;
	}

	public String getBackground() {
		return background;
	}

	public int getRole() {
		return role;
	}

	public int getCommitLimit() {
		return commitLimit;
	}

	public long getLastSpeakerId() {
		return lastSpeakerId;
	}

	public String getLastSpeakerName() {
		return lastSpeakerName;
	}

	public String getLastSpeakerUrl() {
		return lastSpeakerUrl;
	}

	public String getBackgroundLocalPath() {
		return backgroundLocalPath;
	}

	public boolean isJoined() {
		return joined;
	}

	public int getForumType() {
		return forumType;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public long getClassId() {
		return classId;
	}


}
