/*
 * Parcelable description of one image chosen for upload: title, selection flag, thumbnail and
 * local paths, remote URL and image suffix, so it can pass between Android components. The Parcel
 * constructor and writeToParcel must read and write these six fields in the same order, or values
 * land in the wrong fields.
 */
package com.obnolio.xiaoxuntong.forum;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadImageInfo implements Parcelable {

	protected UploadImageInfo(Parcel in) {
		title = in.readString();
		// selected travels as an int: writeToParcel sends 1 or 0, and here only 1 reads back as
		// true.
		selected = in.readInt() == 1 ? true : false;
		thumbPath = in.readString();
		localPath = in.readString();
		remoteUrl = in.readString();
		imageSuffix = in.readString();
	}

	private String title;
	private boolean selected;
	private String thumbPath;
	private String localPath;
	// real path on storage server
	private String remoteUrl;
	// format sent with the picture, e.g. webp
	private String imageSuffix;

	public void setImageSuffix(String imageSuffix) {
		this.imageSuffix = imageSuffix;
	}

	public String getImageSuffix() {
		return imageSuffix;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(selected ? 1 : 0);
		dest.writeString(thumbPath);
		dest.writeString(localPath);
		dest.writeString(remoteUrl);
		dest.writeString(imageSuffix);
	}

	/**
	 * Android uses this creator to rebuild single instances and arrays from a Parcel; single
	 * instances go through the Parcel constructor.
	 */
	public static final Creator<UploadImageInfo> CREATOR = new Creator<UploadImageInfo>() {
		public UploadImageInfo createFromParcel(Parcel source) {
			return new UploadImageInfo(source);
		}

		public UploadImageInfo[] newArray(int size) {
			return new UploadImageInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public UploadImageInfo() {

	}

	/**
	 * Sets only the remote URL and local path; title, thumbnail path and suffix stay null and
	 * selected stays false.
	 */
	public UploadImageInfo(String url, String path) {
		remoteUrl = url;
		localPath = path;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setThumbPath(String path) {
		thumbPath = path;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public String getThumbPath() {
		return thumbPath;
	}
}
