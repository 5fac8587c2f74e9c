package com.chinamobile.mcloud.sdk.base.data.localfile;


public class VideoTitleBean {
    public boolean isSelectedAll;
    public int selectVideoCount;
    public String videoCount;
    public String date;
    public String firstVideoPosition;
    public String endVideoPosition;
}
