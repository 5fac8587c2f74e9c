package com.chinamobile.mcloud.sdk.base.data;


public class McsSGCatalogInfo implements java.io.Serializable {
    public String modifierNickName;
    public String modifier;
    public String catalogName;
    public String catalogID;
}
