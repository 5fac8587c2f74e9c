package com.chinamobile.mcloud.sdk.base.data.qryResentChange;


public class McsQryResentChangeReq implements java.io.Serializable {
    public String account;
    public String dayNum;
    public String itemNum;
    public String startDate;
    public String getBody() { return com.chinamobile.mcloud.sdk.base.util.XmlUtil.Object2XmlString(this); }
}
