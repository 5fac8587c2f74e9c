package com.chinamobile.mcloud.sdk.common.event;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;

/** A folder was made in the family files. */
public class CreateFamilyCatalogExtEvent {
    public CloudCatalogInfo cloudCatalogInfo;

    public CreateFamilyCatalogExtEvent(CloudCatalogInfo cloudCatalogInfo) {
        this.cloudCatalogInfo = cloudCatalogInfo;
    }
}
