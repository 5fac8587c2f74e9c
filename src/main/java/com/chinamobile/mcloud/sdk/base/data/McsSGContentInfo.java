package com.chinamobile.mcloud.sdk.base.data;


public class McsSGContentInfo implements java.io.Serializable {
    public String modifierNickName;
    public String contentName;
    public String contentSuffix;
    public String contentID;
}
