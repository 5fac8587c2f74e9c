package com.chinamobile.mcloud.sdk.base.data.createcatalogext;


public class McsCreateCatalogExtReq implements java.io.Serializable {
    public String body;
    public String parentcatalogID;
    public String newcatalogName;
    public String ownerMSISDN;
    public String account;
    public String dayNum;
    public String itemNum;
    public String startDate;
    public String getBody() { return body; }
}
