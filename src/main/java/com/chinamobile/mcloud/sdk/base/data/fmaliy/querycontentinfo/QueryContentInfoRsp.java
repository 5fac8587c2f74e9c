package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class QueryContentInfoRsp extends BaseRsp {
    public String getDiskResult;
    public String getGetDiskResult() { return getDiskResult; }
}
