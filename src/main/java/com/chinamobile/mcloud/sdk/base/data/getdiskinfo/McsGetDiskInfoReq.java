package com.chinamobile.mcloud.sdk.base.data.getdiskinfo;


public class McsGetDiskInfoReq implements java.io.Serializable {
    public String msisdn;
}
