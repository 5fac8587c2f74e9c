package com.chinamobile.mcloud.sdk.file.move;


public class CloudSdkMoveFileAdapter {
    public void getItem(int a0) {}
}
