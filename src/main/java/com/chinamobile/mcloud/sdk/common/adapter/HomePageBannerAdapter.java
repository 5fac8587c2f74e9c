package com.chinamobile.mcloud.sdk.common.adapter;

import com.chinamobile.mcloud.sdk.base.data.getAdvert.AdvertInfo;

public class HomePageBannerAdapter {
    public String data;
    public AdvertInfo getItem(int a0) { return null; }
    public void setData(String data) { this.data = data; }
    public void notifyDataSetChanged() {}
}
