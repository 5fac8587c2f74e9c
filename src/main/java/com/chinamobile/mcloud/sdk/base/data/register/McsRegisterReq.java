package com.chinamobile.mcloud.sdk.base.data.register;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;

public class McsRegisterReq {
    public CommonAccountInfo commonAccountInfo;
    public String token;
}
