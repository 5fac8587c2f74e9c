package com.chinamobile.mcloud.sdk.common.widget;

import java.util.List;

public class CloudSdkConfirmDialog {
    public String onClickBottomListener;
    public String title;
    public static Object OnClickBottomListener() { return null; }
    public void setTitle(String title) { this.title = title; }
    public void setOnClickBottomListener(String onClickBottomListener) { this.onClickBottomListener = onClickBottomListener; }
    public void show() {}
    public void setOnClickBottomListener(Object a0, List<String> a1, Object a2) {}
}
