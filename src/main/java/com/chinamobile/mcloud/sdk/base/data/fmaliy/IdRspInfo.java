package com.chinamobile.mcloud.sdk.base.data.fmaliy;


public class IdRspInfo implements java.io.Serializable {
    public String rstID;
}
