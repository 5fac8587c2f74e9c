package com.chinamobile.mcloud.sdk.base.util.db;


public class CloudDBTable {
}
