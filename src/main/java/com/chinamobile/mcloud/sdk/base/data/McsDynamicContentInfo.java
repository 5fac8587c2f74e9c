package com.chinamobile.mcloud.sdk.base.data;


public class McsDynamicContentInfo implements java.io.Serializable {
    public String contentType;
    public String contentID;
    public String contentName;
    public String contentSize;
    public String thumbnailURL;
    public String bigthumbnailURL;
    public String presentURL;
    public int userContentType;
}
