package com.chinamobile.mcloud.sdk.base.data.fmaliy;


public class CloudCatalogInfo implements java.io.Serializable {
    public String catalogName;
    public String lastUpdateTime;
    public String catalogID;
    public int cloudType;
    public String fullCatalogIdPath;
    public String cloudId;
    public String groupName;
}
