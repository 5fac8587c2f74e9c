package com.chinamobile.mcloud.sdk.base.data.qryResentChange;


public class McsQryResentChangeReq implements java.io.Serializable {
    public String account;
    public String dayNum;
    public String itemNum;
    public String startDate;
}
