package com.chinamobile.mcloud.sdk.base.data.createcatalogext;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;

public class McsCreateCatalogExtRsp implements java.io.Serializable {
    public int resultCode;
    public McsCatalogInfo catalogInfo;
}
