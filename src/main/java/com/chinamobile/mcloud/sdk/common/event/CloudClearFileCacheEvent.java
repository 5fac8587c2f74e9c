package com.chinamobile.mcloud.sdk.common.event;

/** A catalog whose cached file list is out of date (after a move, for instance). */
public class CloudClearFileCacheEvent {
    private final String catalogId;

    public CloudClearFileCacheEvent(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogId() {
        return catalogId;
    }
}
