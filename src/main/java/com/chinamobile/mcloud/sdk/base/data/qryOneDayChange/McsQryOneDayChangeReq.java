package com.chinamobile.mcloud.sdk.base.data.qryOneDayChange;


public class McsQryOneDayChangeReq implements java.io.Serializable {
    public String account;
    public String startId;
    public String num;
    public String typeFilter;
    public String date;
    /** This request as the XML the service reads. */
    public String getBody() { return com.chinamobile.mcloud.sdk.base.util.XmlUtil.Object2XmlString(this); }
}
