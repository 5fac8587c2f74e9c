package com.huawei.mcs.cloud.trans.base.database.model;

/** One row of the transfer list table (HiCloudSdkTransList), one field a column. */
public class TransInfo {
    public String transID;
    public String batchID;
    public int type;
    public String remotePath;
    public String remoteUrl;
    public String localPath;
    public String contentID;
    public String parentCatalogID;
    public String taskID;
    public String contentName;
    public String contentSuffix;
    public long size;
    public String etag;
    public String fileVersion;
    public String digest;
    public String createTime;
    public String clearTime;
    public int state;
    public String urlExpireTime;
    public long transSize;
    public String pauseTime;
    public String resumeTime;
    public String finishTime;
    public int queueOrder;
    public int mode;
    public String param;
    public String localThumbPath;
    public String fullPathInID;
    public String shareParentID;
    public String reserver1;
    public String reserver2;
    public String reserver3;
    public String reserver4;
}
