package com.chinamobile.mcloud.sdk.base.data.getdiskinfo;

public class McsDiskInfo implements java.io.Serializable {
    public long diskSize;
    public long freeDiskSize;
}
