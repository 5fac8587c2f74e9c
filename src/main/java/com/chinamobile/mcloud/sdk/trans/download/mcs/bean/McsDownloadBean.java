package com.chinamobile.mcloud.sdk.trans.download.mcs.bean;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;

/** A personal cloud file to download, and where to. */
public class McsDownloadBean {
    private McsContentInfo mcsContentInfo;
    private String date;
    private String fileName;
    private String savePath;

    public void setMcsContentInfo(McsContentInfo mcsContentInfo) { this.mcsContentInfo = mcsContentInfo; }
    public void setDate(String date) { this.date = date; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public McsContentInfo getMcsContentInfo() { return mcsContentInfo; }
    public String getDate() { return date; }
    public String getSavePath() { return savePath; }
}
