package com.chinamobile.mcloud.sdk.base.data.gettemticket;


public class McsGetTmpticketReq implements java.io.Serializable {
    public String token;
    public String msisdn;
}
