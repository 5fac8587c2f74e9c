/*
 * Describes one file for upload: local path, digest, modification time, remote id, parent id and a
 * task type. Two instances are equal when path and modification time match, and the digest, ids
 * and type play no part in this.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image;

import java.io.Serializable;

public class UploadFile implements Serializable {

	private String path;
	private String digest;
	private long modifytime;
	private String id;
	private String parentId;
	private int type;

	@Override
	public boolean equals(Object o) {
		if (o instanceof UploadFile) {
			UploadFile empt = (UploadFile) o;
			if (empt.getModifytime() == modifytime
					&& empt.getPath().equals(path)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = path == null ? 0 : path.hashCode();
		// Hashes the same two fields that equals compares, so equal objects hash alike; the long
		// time is folded into an int by XOR of its upper and lower halves.
		return 31 * result + (int) (modifytime ^ (modifytime >>> 32));
	}

	public String getDigest() {
		return digest;
	}

	public String getId() {
		return id;
	}

	public long getModifytime() {
		return modifytime;
	}

	public String getParentId() {
		return parentId;
	}

	public String getPath() {
		return path;
	}

	public int getTaskType() {
		return type;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setModifytime(long modifytime) {
		this.modifytime = modifytime;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTaskType(int type) {
		this.type = type;
	}

}
