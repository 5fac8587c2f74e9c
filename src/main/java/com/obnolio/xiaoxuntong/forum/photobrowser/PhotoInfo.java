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
     * Width and height are left as 0 when unknown. The pickers hand in a MediaStore image as (id,
     * file path, thumbnail, bucket id, bucket name), so name holds the file, path the bucket's id
     * and thumbPath the bucket's name: the grids read getName() as the file to show.
     */
    public PhotoInfo(int id, String name, ThumbnailInfo bucket, String path, String thumbPath) {
        this(id, name, 0, 0, bucket, path, thumbPath);
    }

    public String getBucketId() {
        return path;
    }

    public String getBucketName() {
        return thumbPath;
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
