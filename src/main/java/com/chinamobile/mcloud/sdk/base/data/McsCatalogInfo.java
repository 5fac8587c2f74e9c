package com.chinamobile.mcloud.sdk.base.data;


public class McsCatalogInfo implements java.io.Serializable {
    public String catalogID;
    public String catalogName;
    public String updateTime;
}
