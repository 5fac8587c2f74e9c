package com.chinamobile.mcloud.sdk.trans.download.mcs.bean;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;

public class McsDownloadBean implements java.io.Serializable {
    public String savePath;
    public String fileName;
    public String date;
    public McsContentInfo mcsContentInfo;
    public String contentID;
    public String contentName;
    public String contentType;
    public String uploadTime;
    public String updateTime;
    public String bigthumbnailURL;
    public String parentCatalogId;
    public String contentSize;
    public void setMcsContentInfo(McsContentInfo mcsContentInfo) { this.mcsContentInfo = mcsContentInfo; }
    public void setDate(String date) { this.date = date; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public McsContentInfo getMcsContentInfo() { return mcsContentInfo; }
    public String getDate() { return date; }
    public String getSavePath() { return savePath; }
}
