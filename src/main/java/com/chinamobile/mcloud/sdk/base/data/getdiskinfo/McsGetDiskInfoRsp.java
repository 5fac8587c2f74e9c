package com.chinamobile.mcloud.sdk.base.data.getdiskinfo;


public class McsGetDiskInfoRsp implements java.io.Serializable {
    public int resultCode;
    public McsDiskInfo diskInfo;
}
