package com.chinamobile.mcloud.sdk.base.data.fmaliy.querydynamicinfolist;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class QueryDynamicInfoListReq {
    public CommonAccountInfo commonAccountInfo;
    public int sort;
    public PageInfo pageInfo;
}
