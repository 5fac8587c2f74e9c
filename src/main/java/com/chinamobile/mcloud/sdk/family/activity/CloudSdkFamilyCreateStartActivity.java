package com.chinamobile.mcloud.sdk.family.activity;


public class CloudSdkFamilyCreateStartActivity {
}
