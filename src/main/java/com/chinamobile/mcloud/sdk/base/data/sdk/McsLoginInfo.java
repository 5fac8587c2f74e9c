package com.chinamobile.mcloud.sdk.base.data.sdk;

/** What the host hands the SDK to log in: its single-sign-on identity and the client's settings. */
public class McsLoginInfo implements java.io.Serializable {
    public String passid;
    public String ssoToken;
    public String versionCode;
    public String clientType;
    public long pintype;
    public String cpid;
    public String ssoKey;
    public String channel;
    public String sdk_channel;
    public String memberLinkUrl;
    public McsCloudModuleType[] cloudModuleTypes;
}
