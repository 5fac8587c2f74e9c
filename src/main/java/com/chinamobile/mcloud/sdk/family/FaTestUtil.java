package com.chinamobile.mcloud.sdk.family;


public class FaTestUtil {
    public static String mExecutor;
}
