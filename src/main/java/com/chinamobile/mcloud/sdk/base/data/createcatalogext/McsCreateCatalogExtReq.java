package com.chinamobile.mcloud.sdk.base.data.createcatalogext;


public class McsCreateCatalogExtReq implements java.io.Serializable {
    public String parentcatalogID;
    public String newcatalogName;
    public String ownerMSISDN;
    public String account;
    public String dayNum;
    public String itemNum;
    public String startDate;
    /** This request as the XML the service reads. */
    public String getBody() { return com.chinamobile.mcloud.sdk.base.util.XmlUtil.Object2XmlString(this); }
}
