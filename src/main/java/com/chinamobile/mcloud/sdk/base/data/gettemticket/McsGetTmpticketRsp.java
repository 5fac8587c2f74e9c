package com.chinamobile.mcloud.sdk.base.data.gettemticket;


public class McsGetTmpticketRsp implements java.io.Serializable {
    public int resultCode;
}
