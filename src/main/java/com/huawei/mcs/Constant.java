package com.huawei.mcs;

/** The server sets ServerConfig selects. */
public class Constant {
    public enum mCloudServer { Release }

    public enum MarketingServer { Release }
}
