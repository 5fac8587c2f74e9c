package com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class QueryFamilyCloudReq {
    public String CloudID;
    public CommonAccountInfo commonAccountInfo;
    public PageInfo pageInfo;
}
