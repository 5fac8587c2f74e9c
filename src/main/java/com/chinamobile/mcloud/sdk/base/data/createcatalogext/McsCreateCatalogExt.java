package com.chinamobile.mcloud.sdk.base.data.createcatalogext;


public class McsCreateCatalogExt implements java.io.Serializable {
    public McsCreateCatalogExtReq createCatalogExtReq;
}
