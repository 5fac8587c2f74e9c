package com.chinamobile.mcloud.sdk.family.cache;


public class FamilyCloudCache {
    public static Object getFamilyCloudList() { return null; }
}
