package com.chinamobile.mcloud.sdk.base.navigator;


public class CommonNavigator {
    public boolean adjustMode;
    public void setAdjustMode(boolean adjustMode) { this.adjustMode = adjustMode; }
    public void setAdapter(Object a0, Object a1, Object a2, Object a3) {}
}
