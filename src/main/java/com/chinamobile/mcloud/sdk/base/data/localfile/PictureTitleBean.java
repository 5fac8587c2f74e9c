package com.chinamobile.mcloud.sdk.base.data.localfile;

/** The date row above one day's pictures, with the adapter positions of those pictures. */
public class PictureTitleBean {
    public long date;
    public boolean isSelectedAll;
    public int picCount;
    public int firstPicPosition;
    public int endPicPosition;
    public int selectPicCount;
}
