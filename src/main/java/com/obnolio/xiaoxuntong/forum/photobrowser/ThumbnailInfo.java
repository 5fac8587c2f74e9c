package com.obnolio.xiaoxuntong.forum.photobrowser;

import java.io.Serializable;

/**
 * A MediaStore thumbnail row: its id, the id of the image it belongs to and its file.
 */
public class ThumbnailInfo implements Serializable {
    private int id;
    private int imageId;
    private String path;

    public ThumbnailInfo(int id, int imageId, String path) {
        this.id = id;
        this.imageId = imageId;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public int getImageId() {
        return imageId;
    }

    public String getPath() {
        return path;
    }
}
