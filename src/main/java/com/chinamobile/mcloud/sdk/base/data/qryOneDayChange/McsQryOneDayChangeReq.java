package com.chinamobile.mcloud.sdk.base.data.qryOneDayChange;


public class McsQryOneDayChangeReq implements java.io.Serializable {
    public String body;
    public String account;
    public String startId;
    public String num;
    public String typeFilter;
    public String date;
    public String getBody() { return body; }
}
