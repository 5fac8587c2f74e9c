package com.chinamobile.mcloud.sdk.base.data.moveGroupContentCatalog;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsMoveGroupContentCatalogReq implements java.io.Serializable {
    public String catalogID;
    public McsAccountInfo accountInfo;
    public String groupID;
    public int sortDirection;
    public int contentSortType;
    public int catalogType;
    public int filterType;
    public String path;
    public int startNumber;
    public int endNumber;
    public String catalogName;
    public String parentCatalogID;
    public List<String> moveSrcCatalogIDList;
    public List<String> moveSrcContentIDList;
    public String moveDestCatalogID;
}
