package com.chinamobile.mcloud.sdk.base.data.fmaliy.querydynamicinfolist;
import java.util.List;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class QueryDynamicInfoListRsp extends BaseRsp {
    public int totalCount;
    public List<String> dynamicInfoList;
}
