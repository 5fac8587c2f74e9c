package com.huawei.mcs.cloud.trans.base.database.entity;

/** A row of the transfer list's own table (HiCloudSdkTransListCust): what a task carries beside its transfer state. */
public class TransRecord {
    public String transID;
    public String batchID;
    public int type;
    public String contentId;
    public String contentName;
    public String contentType;
    public int mode;
    public String space;
    public int autoFlag;
    public String extInfo;
    /** The event the upload reports under (column Reserver2). */
    public String eventId;
}
