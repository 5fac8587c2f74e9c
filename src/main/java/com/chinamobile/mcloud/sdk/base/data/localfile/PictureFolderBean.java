package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;
import java.util.List;

/** A local picture folder: its name, path, picture count and pictures grouped by date. */
public class PictureFolderBean implements Serializable {
    public String name;
    public String path;
    public int count;
    public boolean isChoose;
    public List<PictureBean> list;
}
