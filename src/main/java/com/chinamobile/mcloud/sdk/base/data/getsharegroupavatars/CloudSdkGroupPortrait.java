package com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars;


public class CloudSdkGroupPortrait {
    public String url;
    public int portraitType;
    public boolean selected;
    public static Object create(Object a0, Object a1, Object a2) { return null; }
}
