package com.chinamobile.mcloud.sdk.base.data;


public class McsContentInfo implements java.io.Serializable {
    public String catalogInfo;
    public int contentType;
    public String contentID;
    public String contentName;
    public String contentSize;
    public String thumbnailURL;
    public String bigthumbnailURL;
    public String presentURL;
    public String userContentType;
    public String contentSuffix;
    public String uploadTime;
    public String presentHURL;
    public String parentCatalogId;
    public String updateTime;
    public String name;
    public String bigSizeText;
    public int type;
    public String cachePath;
    public String presentLURL;
    public String getCatalogInfo() { return catalogInfo; }
}
