package com.chinamobile.mcloud.sdk.base.data.localfile;

/** The date row above one day's videos, with the adapter positions of those videos. */
public class VideoTitleBean {
    public boolean isSelectedAll;
    public int selectVideoCount;
    public int videoCount;
    public long date;
    public int firstVideoPosition;
    public int endVideoPosition;
}
