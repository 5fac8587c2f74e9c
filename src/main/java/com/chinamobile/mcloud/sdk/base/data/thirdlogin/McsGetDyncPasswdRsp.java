package com.chinamobile.mcloud.sdk.base.data.thirdlogin;

public class McsGetDyncPasswdRsp {
    public String result;
}
