package com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars;

/** A group portrait: its image, its type and whether it is chosen. */
public class CloudSdkGroupPortrait {
    public String url;
    public int portraitType;
    public boolean selected;
    public transient int resId;

    /** A built-in portrait: its local image, its type and the address the server knows it by. */
    public static CloudSdkGroupPortrait create(int resId, int portraitType, String url) {
        CloudSdkGroupPortrait portrait = new CloudSdkGroupPortrait();
        portrait.resId = resId;
        portrait.portraitType = portraitType;
        portrait.url = url;
        return portrait;
    }
}
