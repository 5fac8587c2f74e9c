package com.chinamobile.mcloud.sdk.base.data.createcatalogext;

import com.chinamobile.mcloud.sdk.base.data.updateContentInfo.McsUpdateContentInfoReq;

public class McsCreateCatalogExt implements java.io.Serializable {
    public McsUpdateContentInfoReq createCatalogExtReq;
}
