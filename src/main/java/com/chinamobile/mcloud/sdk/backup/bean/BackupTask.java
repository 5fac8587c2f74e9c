/*
 * Plain mutable holder for one backup item: its name, type, sizes, local path, IDs, digest,
 * progress and the auto, success and finish flags. Nothing is validated. progress starts at 0 and
 * every flag starts false.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

public class BackupTask {
	private String name;
	private int type;
	private long size;
	private String contentId;
	private long completeSize;
	private float progress = 0.0f;
	private boolean isSucess = false;
	private boolean isFinish = false;
	private boolean isAuto = false;
	private String locatPath;
	private String fileBaseID;
	private String digest;

	public long getCompleteSize() {
		return completeSize;
	}

	public String getContentId() {
		return contentId;
	}

	public String getDigest() {
		return digest;
	}

	public String getFileBaseID() {
		return fileBaseID;
	}

	public String getLocatPath() {
		return locatPath;
	}

	public String getName() {
		return name;
	}

	/**
	 * Filters on read, since setProgress stores any value as given. A ratio worked out with size 0
	 * gives NaN (0/0) or Infinity (x/0), and both read back here as 0.
	 */
	public float getProgress() {
		if(Float.isInfinite(progress) || Float.isNaN(progress)){
			return 0f;
		}else{
			return progress;
		}
	}

	public long getSize() {
		return size;
	}

	public int getType() {
		return type;
	}

	public boolean isAuto() {
		return isAuto;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public boolean isSucess() {
		return isSucess;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public void setFileBaseID(String fileBaseID) {
		this.fileBaseID = fileBaseID;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public void setLocatPath(String locatPath) {
		this.locatPath = locatPath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}

	public void setType(int type) {
		this.type = type;
	}

}
