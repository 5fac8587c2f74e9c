package com.chinamobile.mcloud.sdk.common.data;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;

public class CloudSdkFamilyFileInfoModel {
    public CloudContent contentInfo;
    public CloudCatalogInfo catalogInfo;
    public void setCatalogInfo(CloudCatalogInfo catalogInfo) { this.catalogInfo = catalogInfo; }
    public void setContentInfo(CloudContent contentInfo) { this.contentInfo = contentInfo; }
    public CloudCatalogInfo getCatalogInfo() { return catalogInfo; }
    public CloudContent getContentInfo() { return contentInfo; }
}
