package com.chinamobile.mcloud.sdk.common.widget;


public class CloudSdkPullRefreshLayout {
    public String visibility;
    public boolean pullDownEnable;
    public CloudSdkPullRefreshLayout.onRefreshListener onRefresh;
    public boolean pullUpEnable;
    public static String onRefreshListener;
    public static Object onRefreshListener() { return null; }
    public void setPullUpEnable(boolean pullUpEnable) { this.pullUpEnable = pullUpEnable; }
    public void setOnRefresh(CloudSdkPullRefreshLayout.onRefreshListener onRefresh) { this.onRefresh = onRefresh; }
    public void stopRefresh(int a0) {}
    public void setPullDownEnable(boolean pullDownEnable) { this.pullDownEnable = pullDownEnable; }
    public void setVisibility(String visibility) { this.visibility = visibility; }
    public void setOnRefresh(Object a0, Object a1, Object a2) {}
}
