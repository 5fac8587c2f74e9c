package com.chinamobile.mcloud.sdk.trans.download.group.bean;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;

public class GroupDownloadBean {
    public String groupId;
    public String savePath;
    public String fileName;
    public String date;
    public McsContentInfo mcsContentInfo;
    public void setMcsContentInfo(McsContentInfo mcsContentInfo) { this.mcsContentInfo = mcsContentInfo; }
    public void setDate(String date) { this.date = date; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
}
