package com.chinamobile.mcloud.sdk.base.data.localfile;


public class VideoInfoBean {
    public boolean isSelected;
    public int titleBeanPosition;
    public String date;
    public String list;
    public boolean isSelectedAll;
    public String path;
    public String duration;
    public String selectVideoCount;
    public String videoCount;
}
