package com.chinamobile.mcloud.sdk.base.data.moveContentCatalog;


public class McsMoveContentCatalogRsp implements java.io.Serializable {
    public int resultCode;
}
