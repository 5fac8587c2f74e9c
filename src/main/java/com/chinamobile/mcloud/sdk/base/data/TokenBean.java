package com.chinamobile.mcloud.sdk.base.data;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;

public class TokenBean {
    public Result result;
    public static class Result {
        public String resultCode;
    }
}
