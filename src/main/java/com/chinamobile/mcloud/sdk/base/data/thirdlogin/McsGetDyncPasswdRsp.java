package com.chinamobile.mcloud.sdk.base.data.thirdlogin;


public class McsGetDyncPasswdRsp implements java.io.Serializable {
    public Serverinfo serverinfo;
    public String result;
    public static class Serverinfo {
        public String isboUrl;
        public String chargeUrl;
    }
}
