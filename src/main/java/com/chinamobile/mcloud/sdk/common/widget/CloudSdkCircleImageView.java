package com.chinamobile.mcloud.sdk.common.widget;


public class CloudSdkCircleImageView {
}
