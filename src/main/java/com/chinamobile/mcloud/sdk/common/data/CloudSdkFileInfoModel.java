package com.chinamobile.mcloud.sdk.common.data;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;

/** One row of a cloud file list: a catalog or a file (personal, or share group with T and K). */
public class CloudSdkFileInfoModel<T extends McsCatalogInfo, K extends McsContentInfo> {
    public T catalogInfo;
    public K contentInfo;
    public String catalogID;
    public String catalogName;
    public K getContentInfo() { return contentInfo; }
    public T getCatalogInfo() { return catalogInfo; }
    public void setContentInfo(K contentInfo) { this.contentInfo = contentInfo; }
    public void setCatalogInfo(T catalogInfo) { this.catalogInfo = catalogInfo; }
}
