package com.chinamobile.mcloud.sdk.family.bean;


public class PictureMimeType {
    public static int isPictureType(Object a0) { return 0; }
}
