package com.chinamobile.mcloud.sdk.base.data.downloadrequest;


public class McsDownloadRequestRsp implements java.io.Serializable {
    public int resultCode;
    public String downloadURL;
}
