package com.chinamobile.mcloud.sdk.base.data.getAdvert;


public class McsGetAdvertReq implements java.io.Serializable {
    public String channel;
    public String account;
    public long startNumber;
    public String advertPos;
    public String version;
    public String areaCode;
    public String provCode;
}
