package com.chinamobile.mcloud.sdk.base.data.localfile;


public class FileBean {
    public boolean isSelected;
    public String name;
    public String path;
    public long size;
    public String date;
}
