package com.chinamobile.mcloud.sdk.base.data;


public class CloudSdkZoomImageInfo implements java.io.Serializable {
    public String name;
    public String bigSizeText;
    public String contentID;
    public int type;
    public String cachePath;
    public String bigPah;
    public String smallPath;
}
