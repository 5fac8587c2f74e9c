package com.huawei.mcs.cloud.trans.base.database.record;

/** One row of the upload-task table (HiCloudSdkUploadTask): an upload that can be resumed. */
public class TransTaskRecord {
    public int type;
    public String remotePath;
    public String remoteUrl;
    public String localPath;
    public String contentId;
    public String parentCatalogId;
    public String taskId;
    public String contentName;
    public String contentSuffix;
    public long size;
    public String etag;
    public String fileVersion;
    public String digest;
    public String createTime;
    public String clearTime;
    public String groupId;
    public String groupPath;
    public int state;
}
