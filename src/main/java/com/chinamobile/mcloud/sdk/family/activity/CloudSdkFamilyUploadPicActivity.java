/*
 * An activity whose code only runs the base class's onCreate; it sets no content view, and its
 * handleMessage body is empty.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;

public class CloudSdkFamilyUploadPicActivity extends CloudSdkBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage(Message msg) {

    }
}
