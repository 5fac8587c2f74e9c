package com.chinamobile.mcloud.sdk.base.data.localfile;


public class PictureTitleBean {
    public String date;
    public String isSelectedAll;
    public int picCount;
    public String firstPicPosition;
    public String endPicPosition;
    public String selectPicCount;
}
