package com.chinamobile.mcloud.sdk.base.data;


/** A share-group file: a file with who changed it last. */
public class McsSGContentInfo extends McsContentInfo {
    public String modifierNickName;
    public String modifier;
}
