package com.chinamobile.mcloud.sdk.base.data.localfile;

/** A local document found by MediaUtil.getFilesByMime; date is the modification time in ms. */
public class FileBean {
    public boolean isSelected;
    public String name;
    public String path;
    public long size;
    public long date;
}
