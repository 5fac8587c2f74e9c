/*
 * Plain holder for one photo folder (bucket) in the picker: its id, display name, cover image
 * path, folder path and photo count, set through setters without checks.
 */
package com.obnolio.xiaoxuntong.forum.photobrowser;

public class PhotoBucketInfo {
    private String bucketId;
    private String bucketName;
    private String coverPath;
    private String folderPath;
    /**
     * Stays 0 until setCount is called.
     */
    private int count;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String id) {
        this.bucketId = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return this.folderPath;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return this.bucketName;
    }
}
