package com.chinamobile.mcloud.sdk.base.data.sdk;


public class McsLoginInfo implements java.io.Serializable {
    public String passid;
    public String ssoToken;
    public int pintype;
    public String channel;
    public String sdk_channel;
    public String versionCode;
    public String clientType;
    public String cpid;
    public String ssoKey;
    public String account;
    public String accountType;
    public String memberLinkUrl;
    public CloudModuleTypes cloudModuleTypes;
    public static class CloudModuleTypes {
        public int length;
    }
}
