package com.chinamobile.mcloud.sdk.base.data.qryUserExternInfoReq;


public class McsQryUserExternInfoReq implements java.io.Serializable {
    public String msisdn;
    public String account;
    /** This request as the XML the service reads. */
    public String getBody() { return com.chinamobile.mcloud.sdk.base.util.XmlUtil.Object2XmlString(this); }
}
