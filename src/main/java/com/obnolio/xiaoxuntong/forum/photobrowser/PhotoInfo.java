package com.obnolio.xiaoxuntong.forum.photobrowser;

import java.io.Serializable;

/**
 * Serializable; the bucket field is serialized as well, so ThumbnailInfo must be Serializable too.
 */
public class PhotoInfo implements Serializable {
    private int id;
    private String name;
    private String path;
    private String thumbPath;
    private int width;
    private int height;
    private ThumbnailInfo bucket;
    private boolean checked = false;
    private String bucketId;

    public PhotoInfo(int id, String name, int width, int height, ThumbnailInfo bucket, String path, String thumbPath) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.bucket = bucket;
        this.path = path;
        this.thumbPath = thumbPath;
    }

    /**
     * A MediaStore image of a bucket; width and height are left as 0 when unknown.
     */
    public PhotoInfo(int id, String path, ThumbnailInfo thumbnail, String bucketId, String bucketName) {
        this(id, bucketName, 0, 0, thumbnail, path, thumbnail == null ? null : thumbnail.getPath());
        this.bucketId = bucketId;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return name;
    }

    public int getId() {
        return this.id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return this.name;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

}
