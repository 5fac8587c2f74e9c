package com.chinamobile.mcloud.sdk.base.config;


public class TokenFailuerEvnet {
    public String catalogId;
    public String getCatalogId() { return catalogId; }
}
