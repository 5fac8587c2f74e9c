package com.chinamobile.mcloud.sdk.common.data;


public class SdkCardFunctionBean {
    public int type;
    public String imgUrl;
    public String iconResId;
    public String name;
    public String message;
    public boolean isRead;
    public String linkUrl;
    public String id;
}
