package com.chinamobile.mcloud.sdk.base.data.getoutLink;


public class getOutLinkResOne {
    public static String linkID;
    public static String linkUrl;
    public static String linkUrlMin;
    public static String objID;
    public static String passwd;
}
