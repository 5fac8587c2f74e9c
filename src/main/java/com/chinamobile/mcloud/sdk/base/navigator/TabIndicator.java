package com.chinamobile.mcloud.sdk.base.navigator;


public class TabIndicator {
    public CommonNavigator navigator;
    public void onPageScrollStateChanged(int a0) {}
    public void onPageScrolled(int a0, float a1, int a2) {}
    public void onPageSelected(int a0) {}
    public void setNavigator(CommonNavigator navigator) { this.navigator = navigator; }
}
