package com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class CreateCloudDocRsp extends BaseRsp {
    public com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo cloudCatalogInfo;

    public com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo getCatalogInfo() {
        return cloudCatalogInfo;
    }
}
