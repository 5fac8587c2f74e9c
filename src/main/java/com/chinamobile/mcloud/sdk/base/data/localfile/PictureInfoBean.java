package com.chinamobile.mcloud.sdk.base.data.localfile;


public class PictureInfoBean {
    public String path;
    public String name;
    public boolean isSelected;
    public String date;
    public String size;
    public int titleBeanPosition;
    public String id;
}
