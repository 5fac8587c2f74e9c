package com.chinamobile.mcloud.sdk.base.data.qryResentChange;


public class McsQryResentChangeRsp implements java.io.Serializable {
    public int resultCode;
    public QryResentChangeRspObject qryResentChangeRspObject;
    public static class QryResentChangeRspObject {
        public java.util.List<McsdayChangeInfo> items;
    }
}
