package com.chinamobile.mcloud.sdk.sharegroup.move;


public class CloudSdkSGMoveFileAdapter {
    public void notifyDataSetChanged() {}
}
