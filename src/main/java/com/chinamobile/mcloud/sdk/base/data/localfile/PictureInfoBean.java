package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;

/** One local picture; date is the time taken (or modified) in ms. */
public class PictureInfoBean implements Serializable {
    public String path;
    public String name;
    public boolean isSelected;
    public long date;
    public long size;
    public int titleBeanPosition;
    public String id;
}
