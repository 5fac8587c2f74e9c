/*
 * Describes one sync directory, which pairs a cloud catalog with a local folder and carries its
 * enabled flag, sync token and start time. A new instance, with catalog "root" and sync disabled,
 * is what AutoSyncSetting returns when a lookup finds nothing.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean;

/**
 * 同步目录
 * 
 */
public class SyncDirInfo {
	private String catalogID;
	private String catalogName;
	private boolean enabled;
	private long id;
	private String localPath;
	/**
	 * Has no syncdir column and is left out of toString; AutoSyncSetting fills it during path
	 * lookups.
	 */
	private String localSecondPath;
	private long startTime;
	private long syncToken;

	/**
	 * These defaults mark a record that was not found, so callers see sync as off.
	 */
	public SyncDirInfo() {
		this.catalogID = "root";
		this.enabled = false;
	}

	public String getCatalogID() {
		return catalogID;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public long getId() {
		return id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getSyncToken() {
		return syncToken;
	}
	
	/**
	 * 获取二级目录
	 * @return
	 */
	public String getlocalSecondPath() {
		return localSecondPath;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 是否是增量同步
	 * 
	 * @return
	 */
	public boolean isIncrement() {
		// True only when the token is exactly 1, so the default 0 or any other value counts as a
		// full sync.
		return syncToken == 1;
	}

	public void setCatalogID(String catalogID) {
		this.catalogID = catalogID;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setSyncToken(long syncToken) {
		this.syncToken = syncToken;
	}
	public void setlocalSecondPath(String localSecondPath) {
		this.localSecondPath = localSecondPath;
	}
	
	@Override
	public String toString() {
		// localSecondPath is not printed.
		return "SyncDirInfo [id=" + id + ", catalogID=" + catalogID + ", catalogName=" + catalogName + ", localPath=" + localPath + ", syncToken="
				+ syncToken + ", enabled=" + enabled + ", startTime=" + startTime + "]";
	}

}
