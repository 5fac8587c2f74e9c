/*
 * Plain holder for one local photo or video entry, whose fields parallel the columns of the
 * local_file table that DatabaseHelper creates.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean;

/**
 * 照片/视频
 * 
 */
public class LocalFileInfo {
	private String digest;
	/**
	 * fileState and fileStatus are separate values, each kept in its own local_file column, where
	 * both default to 0.
	 */
	private int fileState;// 文件状态
	private int fileStatus;
	private int fileType;
	private long id;
	/**
	 * Kept as a long, where the table's lastModifyTime column is an integer.
	 */
	private long modifyTime;
	private String path;
	private String rootCatalogId;
	private String shotDate;

	public String getDigest() {
		return digest;
	}

	public int getFileState() {
		return fileState;
	}

	public int getFileStatus() {
		return fileStatus;
	}

	public int getFileType() {
		return fileType;
	}

	public long getId() {
		return id;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public String getPath() {
		return path;
	}

	public String getRootCatalogId() {
		return rootCatalogId;
	}

	public String getShotDate() {
		return shotDate;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public void setFileState(int fileState) {
		this.fileState = fileState;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRootCatalogId(String rootCatalogId) {
		this.rootCatalogId = rootCatalogId;
	}

	public void setShotDate(String shotDate) {
		this.shotDate = shotDate;
	}

	@Override
	public String toString() {
		// The shot date is printed under the label "shotTime".
		return "LocalFileInfo [digest=" + digest + ", fileState=" + fileState + ", fileType=" + fileType + ", fileStatus=" + fileStatus + ", id=" + id
				+ ", modifyTime=" + modifyTime + ", path=" + path + ", rootCatalogId=" + rootCatalogId + ", shotTime=" + shotDate + "]";
	}

}
