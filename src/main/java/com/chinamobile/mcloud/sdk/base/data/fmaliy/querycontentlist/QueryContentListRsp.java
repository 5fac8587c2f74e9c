package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;

public class QueryContentListRsp extends BaseRsp {
    public String path;
    public List<CloudCatalogInfo> cloudCatalogList;
    public List<CloudContent> cloudContentList;
}
