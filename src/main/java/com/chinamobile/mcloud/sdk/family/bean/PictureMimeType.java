package com.chinamobile.mcloud.sdk.family.bean;

/** Tells a picked item's MIME type apart: 1 image, 2 video, 3 audio, 0 anything else. */
public class PictureMimeType {

    public static int isPictureType(String pictureType) {
        if (pictureType == null) return 0;
        if (pictureType.startsWith("image")) return 1;
        if (pictureType.startsWith("video")) return 2;
        if (pictureType.startsWith("audio")) return 3;
        return 0;
    }
}
