package com.chinamobile.mcloud.sdk.base.data.fmaliy;


public class CloudContent {
    public String contentName;
    public String lastUpdateTime;
    public int contentType;
    public String modifier;
    public String bigthumbnailURL;
    public String contentSuffix;
    public String contentID;
    public String midthumbnailURL;
    public String extInfo;
    public String contentSize;
    public String thumbnailURL;
    public String presentURL;
    public String presentHURL;
    public String ETagOprType;
    public String parentCatalogID;
    public String createTime;
}
