package com.chinamobile.mcloud.sdk.base.data.thirdlogin;


public class McsThirdLoginReq implements java.io.Serializable {
    public String pinType;
    public String dycpwd;
    public String secInfo;
    public String clientkey_decrypt;
    public String msisdn;
    public String version;
    public String clientType;
    public String cpid;
    public String loginMode;
    public String ifOpenAccount;
}
