/*
 * Shows a file preview screen by inflating its layout; it loads no data and ignores handler
 * messages.
 */
package com.chinamobile.mcloud.sdk.common.activity.file;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.R;

public class CloudSdkFilePreviewActivity extends CloudSdkBaseActivity {

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_sdk_file_preview_activity);
    }
}
