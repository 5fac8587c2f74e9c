package com.chinamobile.mcloud.sdk.base.util.db;


public class CloudSQLiteManager {
    public static Object getInstance() { return null; }
}
