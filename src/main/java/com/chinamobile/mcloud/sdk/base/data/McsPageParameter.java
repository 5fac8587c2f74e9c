package com.chinamobile.mcloud.sdk.base.data;


public class McsPageParameter implements java.io.Serializable {
    public long pageNum;
    public long pageSize;
    public String isReturnTotal;
}
