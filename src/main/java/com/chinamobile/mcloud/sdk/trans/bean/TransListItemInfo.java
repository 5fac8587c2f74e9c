package com.chinamobile.mcloud.sdk.trans.bean;

import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;
import com.chinamobile.mcloud.sdk.trans.upload.UploadTask;

public class TransListItemInfo {
    public DownloadTask downloadTask;
    public int count;
    public UploadTask uploadTask;
    public boolean transferFinish;
    public boolean header;
    public boolean isHeader() { return header; }
    public boolean isTransferFinish() { return transferFinish; }
    public UploadTask getUploadTask() { return uploadTask; }
    public int getCount() { return count; }
    public DownloadTask getDownloadTask() { return downloadTask; }
    public void setUploadTask(UploadTask uploadTask) { this.uploadTask = uploadTask; }
    public void setDownloadTask(DownloadTask downloadTask) { this.downloadTask = downloadTask; }
    public void setHeader(boolean header) { this.header = header; }
    public void setTransferFinish(boolean transferFinish) { this.transferFinish = transferFinish; }
    public void setCount(int count) { this.count = count; }
}
