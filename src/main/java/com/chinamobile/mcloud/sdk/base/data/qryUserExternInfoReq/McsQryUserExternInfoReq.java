package com.chinamobile.mcloud.sdk.base.data.qryUserExternInfoReq;


public class McsQryUserExternInfoReq implements java.io.Serializable {
    public String body;
    public String msisdn;
    public String account;
    public String getBody() { return body; }
}
