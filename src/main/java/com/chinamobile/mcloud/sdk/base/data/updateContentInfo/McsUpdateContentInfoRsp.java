package com.chinamobile.mcloud.sdk.base.data.updateContentInfo;


public class McsUpdateContentInfoRsp implements java.io.Serializable {
    public int resultCode;
}
