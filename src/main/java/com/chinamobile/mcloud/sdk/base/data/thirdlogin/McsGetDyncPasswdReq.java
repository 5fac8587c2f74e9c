package com.chinamobile.mcloud.sdk.base.data.thirdlogin;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;

import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;

public class McsGetDyncPasswdReq implements java.io.Serializable {
    public String account;
    public String random;
    public CommonAccountInfo commonAccountInfo;
    public String token;
}
