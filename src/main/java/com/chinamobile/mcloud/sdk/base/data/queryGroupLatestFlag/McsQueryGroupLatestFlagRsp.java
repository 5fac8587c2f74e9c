package com.chinamobile.mcloud.sdk.base.data.queryGroupLatestFlag;


public class McsQueryGroupLatestFlagRsp implements java.io.Serializable {
    public String totalAmount;
    public String groupList;
    public String isNewRemind;
}
