/*
 * Holds one picked image's path, thumbnail path, id and integer state; it is Serializable so lists
 * of it can travel between the picker screens in Intent extras.
 */
package com.obnolio.xiaoxuntong.widget.photopicker;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private int id;
    private int state;
    private String path;
    private String thumbPath;

    public ImageItem(int id, String path, String thumbPath) {
        this.id = id;
        this.path = path;
        this.thumbPath = thumbPath;
    }

    /**
     * Uses the full path as the thumbnail too; id and state stay 0.
     */
    public ImageItem(String path) {
        this.path = path;
        this.thumbPath = path;
    }

    public ImageItem(String path, String thumbPath) {
        this.path = path;
        this.thumbPath = thumbPath;
    }

    public int getId() {
        return id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

}
