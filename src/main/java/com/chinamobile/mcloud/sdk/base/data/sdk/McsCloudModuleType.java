package com.chinamobile.mcloud.sdk.base.data.sdk;

/** The modules a host shows of the cloud SDK. */
public enum McsCloudModuleType {
    FILE, FAMILY, SHARE_GROUP, BACKUP, MEMBER, MINE, ALL
}
