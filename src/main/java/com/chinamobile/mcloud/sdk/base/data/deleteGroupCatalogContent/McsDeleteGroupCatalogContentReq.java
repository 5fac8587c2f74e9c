package com.chinamobile.mcloud.sdk.base.data.deleteGroupCatalogContent;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsDeleteGroupCatalogContentReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public String path;
    public String contentID;
    public String contentName;
    public String modifyCatalogID;
    public String modifyCatalogName;
    public String catalogID;
    public int sortDirection;
    public int contentSortType;
    public int catalogType;
    public int startNumber;
    public int endNumber;
    public List<String> deleteCatalogIDList;
    public List<String> deleteContentIDList;
}
