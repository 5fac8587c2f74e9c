package com.chinamobile.mcloud.sdk.common.data;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;

public class CloudSdkFileInfoModel<T, K> {
    public McsCatalogInfo catalogInfo;
    public McsContentInfo contentInfo;
    public String catalogID;
    public String catalogName;
    public McsContentInfo getContentInfo() { return contentInfo; }
    public McsCatalogInfo getCatalogInfo() { return catalogInfo; }
    public void setContentInfo(McsContentInfo contentInfo) { this.contentInfo = contentInfo; }
    public void setCatalogInfo(McsCatalogInfo catalogInfo) { this.catalogInfo = catalogInfo; }
}
