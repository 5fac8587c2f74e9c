package com.chinamobile.mcloud.sdk.base.data.updateCatalogInfo;


public class McsUpdateCatalogInfoReq implements java.io.Serializable {
    public String msisdn;
    public String catalogID;
    public String catalogName;
}
