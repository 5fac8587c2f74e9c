package com.chinamobile.mcloud.sdk.base.data.getAdvert;


public class AdvertInfo implements java.io.Serializable {
    public String id;
    public int type;
    public String linkUrl;
    public String functionId;
    public String linkType;
    public String title;
    public String imgUrl;
}
