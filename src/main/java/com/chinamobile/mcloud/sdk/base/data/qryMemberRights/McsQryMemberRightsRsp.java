package com.chinamobile.mcloud.sdk.base.data.qryMemberRights;


public class McsQryMemberRightsRsp implements java.io.Serializable {
}
