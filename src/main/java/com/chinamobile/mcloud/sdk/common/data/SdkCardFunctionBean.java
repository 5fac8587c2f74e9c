package com.chinamobile.mcloud.sdk.common.data;


public class SdkCardFunctionBean {
    public int type;
    public String imgUrl;
    public int iconResId;
    public String name;
    public String message;
    public boolean isRead;
    public String linkUrl;
    public String id;

    public SdkCardFunctionBean() {
    }

    public SdkCardFunctionBean(int type, String name, String message, int iconResId) {
        this.type = type;
        this.name = name;
        this.message = message;
        this.iconResId = iconResId;
    }
}
