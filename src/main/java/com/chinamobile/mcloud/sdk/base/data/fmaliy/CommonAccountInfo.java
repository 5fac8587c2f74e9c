package com.chinamobile.mcloud.sdk.base.data.fmaliy;


public class CommonAccountInfo implements java.io.Serializable {
    public String account;
    public String accountType;
}
