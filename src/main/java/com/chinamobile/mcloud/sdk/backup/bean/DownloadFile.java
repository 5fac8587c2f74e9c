/*
 * A plain holder for one downloaded item: content id, local path, digest, parent id, preview path
 * and an integer task type, with getters and setters that do no checks. DownloadPathDao maps each
 * instance to one row of its download path table, keyed by content id.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

public class DownloadFile{
	/**
	 * 信息id
	 */
    private String contentId;
	/**
	 * 本地存储路径
	 */
    private String downloadPath;
    private String digest;
    /**
     * 父级id
     */
    private String parentId;
    /**
     * 预缩略图地址
     */
    private String previewPath;
    /**
     * Saved to the tasktype column as given; nothing here limits its range.
     */
    private int taskType; 
    
	public String getContentId() {
		return contentId;
	}
	public String getDigest() {
		return digest;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public String getParentId() {
		return parentId;
	}
	public String getPreviewPath() {
		return previewPath;
	}
	public int getTaskType() {
		return taskType;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	
	/**
	 * previewPath and taskType are left out of this text, which DownloadPathDao logs before
	 * inserting a row.
	 */
	@Override
	public String toString() {
		return "DownloadFile [contentId=" + contentId + ", downloadPath=" + downloadPath + ", digest=" + digest
				+ ", parentId=" + parentId + "]";
	}
    
}
