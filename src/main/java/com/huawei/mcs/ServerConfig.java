/*
 * Holds process-wide server endpoints and the selected cloud and marketing server environments as
 * mutable static fields.
 */
package com.huawei.mcs;

public class ServerConfig {
    public static String aasHttpUrl = "http://aas.cloud.example";
    public static String aasHttpsUrl = "https://aas.cloud.example";

    public static String oseHttpUrl = "http://ose.cloud.example";
    public static String oseHttpsUrl = "https://ose.cloud.example:443";

    /**
     * Both selectors start at Release; reassigning them changes the value every later reader sees.
     */
    public static Constant.mCloudServer cloudServer = Constant.mCloudServer.Release;
    public static Constant.MarketingServer marketingServer = Constant.MarketingServer.Release;

}
