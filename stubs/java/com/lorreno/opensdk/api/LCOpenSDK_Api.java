/*
 * Stand-in for the camera vendor's LCOpenSDK (a device SDK that can't be had): keeps the host the
 * app points it at; nothing is contacted.
 */
package com.lorreno.opensdk.api;

public class LCOpenSDK_Api {
    private static String host;

    public static void setHost(String address) {
        host = address;
    }

    public static String getHost() {
        return host;
    }
}
