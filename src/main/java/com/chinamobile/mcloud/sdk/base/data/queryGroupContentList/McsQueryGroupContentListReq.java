package com.chinamobile.mcloud.sdk.base.data.queryGroupContentList;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsQueryGroupContentListReq implements java.io.Serializable {
    public int filterType;
    public McsAccountInfo accountInfo;
    public String groupID;
    public String catalogName;
    public String parentCatalogID;
    public String path;
    public String catalogID;
    public int sortDirection;
    public int contentSortType;
    public int catalogType;
    public int startNumber;
    public int endNumber;
}
