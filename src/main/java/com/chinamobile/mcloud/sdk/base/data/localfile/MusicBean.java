package com.chinamobile.mcloud.sdk.base.data.localfile;

/** A local audio file found by MediaUtil.getMusics; date is the modification time in ms. */
public class MusicBean {
    public boolean isSelected;
    public String name;
    public String path;
    public long size;
    public long date;
}
