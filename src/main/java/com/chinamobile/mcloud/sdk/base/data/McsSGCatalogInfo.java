package com.chinamobile.mcloud.sdk.base.data;


/** A share-group catalog: a catalog with who changed it last. */
public class McsSGCatalogInfo extends McsCatalogInfo {
    public String modifierNickName;
    public String modifier;
}
