package com.chinamobile.mcloud.sdk.base.data.updateCatalogInfo;


public class McsUpdateCatalogInfoRsp implements java.io.Serializable {
    public int resultCode;
}
