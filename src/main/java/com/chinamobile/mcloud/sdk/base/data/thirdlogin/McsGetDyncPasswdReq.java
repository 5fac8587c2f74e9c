package com.chinamobile.mcloud.sdk.base.data.thirdlogin;

public class McsGetDyncPasswdReq {
    public String account;
    public String random;
}
