package com.chinamobile.mcloud.sdk.base.data.getdisk;

/** getDisk: one page of a personal catalog. */
public class McsGetDiskReq {
    public String msisdn;
    public String catalogID;
    public int startNumber;
    public int endNumber;
    public int sortDirection;
    public int contentSortType;
    public int catalogType;
}
