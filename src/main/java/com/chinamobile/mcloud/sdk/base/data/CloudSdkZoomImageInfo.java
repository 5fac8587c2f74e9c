package com.chinamobile.mcloud.sdk.base.data;


public class CloudSdkZoomImageInfo implements java.io.Serializable {
    public String name;
    public String bigSizeText;
    public String contentID;
    public int type;
    public String cachePath;
    public String bigPah;
    public String smallPath;
    public String date;
    public int width;
    public int height;

    public CloudSdkZoomImageInfo() {
    }

    public CloudSdkZoomImageInfo(String contentID, String cachePath, String name, String smallPath, String bigPah, String date,
                                 int width, int height, String bigSizeText, int type) {
        this.contentID = contentID;
        this.cachePath = cachePath;
        this.name = name;
        this.smallPath = smallPath;
        this.bigPah = bigPah;
        this.date = date;
        this.width = width;
        this.height = height;
        this.bigSizeText = bigSizeText;
        this.type = type;
    }
}
