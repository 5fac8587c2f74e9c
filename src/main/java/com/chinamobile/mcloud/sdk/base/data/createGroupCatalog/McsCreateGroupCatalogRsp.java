package com.chinamobile.mcloud.sdk.base.data.createGroupCatalog;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;

public class McsCreateGroupCatalogRsp extends McsNetRespone {
    public String catalogName;
    public String catalogID;
}
