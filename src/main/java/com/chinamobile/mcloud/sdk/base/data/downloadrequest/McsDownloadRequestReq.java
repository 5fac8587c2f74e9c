package com.chinamobile.mcloud.sdk.base.data.downloadrequest;


public class McsDownloadRequestReq implements java.io.Serializable {
    public String body;
    public String msisdn;
    public String contentID;
    public int downloadType;
    public String fileVersion;
    public String getBody() { return body; }
}
