package com.chinamobile.mcloud.sdk.common.widget;

import com.chinamobile.mcloud.sdk.common.adapter.HomePageBannerAdapter;

public class CloudSdkBannerView {
    public HomePageBannerAdapter adapter;
    public void addOnPageChangeListener(Object a0) {}
    public void removeAllViews() {}
    public void setAdapter(HomePageBannerAdapter adapter) { this.adapter = adapter; }
    public void onPause() {}
    public void onResume() {}
}
