package com.chinamobile.mcloud.sdk.family.cache;


public class AlbumDetailCache {
    public static Object getInstance() { return null; }
}
