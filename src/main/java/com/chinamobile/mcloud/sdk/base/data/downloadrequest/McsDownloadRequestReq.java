package com.chinamobile.mcloud.sdk.base.data.downloadrequest;


public class McsDownloadRequestReq implements java.io.Serializable {
    public String msisdn;
    public String contentID;
    public int downloadType;
    public String fileVersion;
    /** This request as the XML the service reads. */
    public String getBody() { return com.chinamobile.mcloud.sdk.base.util.XmlUtil.Object2XmlString(this); }
}
