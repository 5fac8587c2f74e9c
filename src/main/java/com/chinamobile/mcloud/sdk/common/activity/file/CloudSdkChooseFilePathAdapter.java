package com.chinamobile.mcloud.sdk.common.activity.file;


public class CloudSdkChooseFilePathAdapter {
    public void getItem(int a0) {}
}
