package com.chinamobile.mcloud.sdk.base.data.updateContentInfo;


public class McsUpdateContentInfoReq implements java.io.Serializable {
    public String parentcatalogID;
    public String newcatalogName;
    public String ownerMSISDN;
    public String msisdn;
    public String catalogID;
    public String catalogName;
    public String contentID;
    public String contentName;
    /** This request as the XML the service reads. */
    public String getBody() { return com.chinamobile.mcloud.sdk.base.util.XmlUtil.Object2XmlString(this); }
}
