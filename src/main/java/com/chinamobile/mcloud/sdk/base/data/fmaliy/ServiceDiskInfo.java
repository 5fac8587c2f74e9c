package com.chinamobile.mcloud.sdk.base.data.fmaliy;

public class ServiceDiskInfo implements java.io.Serializable {
    public long totalSize;
    public long usedSize;
}
