package com.chinamobile.mcloud.sdk.base.data.createGroupCatalog;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsCreateGroupCatalogReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public String catalogName;
    public String parentCatalogID;
    public String path;
}
