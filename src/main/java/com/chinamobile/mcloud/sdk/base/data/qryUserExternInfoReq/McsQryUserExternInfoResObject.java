package com.chinamobile.mcloud.sdk.base.data.qryUserExternInfoReq;


public class McsQryUserExternInfoResObject implements java.io.Serializable {
    public String portraitUrl;
}
