package com.chinamobile.mcloud.sdk.common.util;


public class OnSuccessListener {
    public void onSuccess() {}
}
