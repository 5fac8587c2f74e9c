package com.chinamobile.mcloud.sdk.common.widget.btm;


public class BottomMenuItem {
    public static BottomMenuItem create(Object a0) { return null; }
}
