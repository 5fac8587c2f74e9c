package com.chinamobile.mcloud.sdk.common.itemdecoration;


public class Divider {
    public static Object Builder() { return null; }
}
