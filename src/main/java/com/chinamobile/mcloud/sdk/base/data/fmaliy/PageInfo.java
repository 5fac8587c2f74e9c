package com.chinamobile.mcloud.sdk.base.data.fmaliy;


public class PageInfo implements java.io.Serializable {
    public int pageNum;
    public int pageSize;
    public PageInfo() {
    }
    public PageInfo(int pageSize, int pageNum) {
        this.pageSize = pageSize;
        this.pageNum = pageNum;
    }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }
}
