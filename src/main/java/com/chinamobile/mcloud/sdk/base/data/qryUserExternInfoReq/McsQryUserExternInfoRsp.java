package com.chinamobile.mcloud.sdk.base.data.qryUserExternInfoReq;


public class McsQryUserExternInfoRsp implements java.io.Serializable {
    public int resultCode;
    public McsQryUserExternInfoResObject qryUserExternInfoRsp;
}
