package com.chinamobile.mcloud.sdk.base.data.updateContentInfo;


public class McsUpdateContentInfoReq implements java.io.Serializable {
    public String body;
    public String parentcatalogID;
    public String newcatalogName;
    public String ownerMSISDN;
    public String msisdn;
    public String catalogID;
    public String catalogName;
    public String contentID;
    public String contentName;
    public String getBody() { return body; }
}
