package com.chinamobile.mcloud.sdk.base.data;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;

/** Base of the JSON replies: {"result":{"resultCode":"0"}, ...}; "0" is success. */
public class McsNetRespone {
    public Result result;

    public boolean isSuccess() {
        return result != null && "0".equals(result.resultCode);
    }
}
