package com.chinamobile.mcloud.sdk.backup.bean.sms;

/** The page size and the current page number of a paged cloud message list. */
public class SMSPageModel {
    private int pageSize;
    private int pageNo;

    public SMSPageModel(int pageSize, int pageNo) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
