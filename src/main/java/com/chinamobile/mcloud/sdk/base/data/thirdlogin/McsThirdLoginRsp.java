package com.chinamobile.mcloud.sdk.base.data.thirdlogin;

public class McsThirdLoginRsp implements java.io.Serializable {
    public long resultCode;
    public String desc;
    public String account;
    public String token;
    public String userid;
    public String areaCode;
    public String provCode;
    public Serverinfo serverinfo;

    public static class Serverinfo implements java.io.Serializable {
        public String isboUrl;
        public String chargeUrl;
    }
}
