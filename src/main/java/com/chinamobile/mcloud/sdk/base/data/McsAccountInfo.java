package com.chinamobile.mcloud.sdk.base.data;


public class McsAccountInfo implements java.io.Serializable {
    public String accountName;
    public String accountType;
}
