package com.chinamobile.mcloud.sdk.base.data.qryMemberRights;


public class McsQryMemberRightsReq implements java.io.Serializable {
    public McsQryMemberRightsReqObject qryMemberRightsReq;
}
