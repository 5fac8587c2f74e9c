package com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;

public class DeleteContentsRsp extends BaseRsp {
    public static class Result {
        public String resultCode;
    }
}
