package com.chinamobile.mcloud.sdk.base.data.sdk;


public class McsCloudModuleType implements java.io.Serializable {
    public static final int ALL = 0;
    public static final int BACKUP = 1;
    public static final int FAMILY = 2;
    public static final int FILE = 3;
    public static final int MEMBER = 4;
    public static final int SHARE_GROUP = 5;
}
