package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class QueryContentListReq {
    public CommonAccountInfo commonAccountInfo;
    public int catalogType;
    public String path;
    public String cloudID;
    public int sortDirection;
    public int contentSortType;
    public PageInfo pageInfo;
}
