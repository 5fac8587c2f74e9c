package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;

/** One local video; date in ms, duration in ms. */
public class VideoInfoBean implements Serializable {
    public boolean isSelected;
    public int titleBeanPosition;
    public long date;
    public String path;
    public String name;
    public long duration;
}
