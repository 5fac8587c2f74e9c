package com.chinamobile.mcloud.sdk.backup.wechat.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

/** The help page of manual WeChat backup, opened from the WeChat backup screen's tip; back closes it. */
public class WeChatBackupManualTutorialActivity extends CloudSdkBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_backup_manual_tutorial);
        CloudSdkTitleBar titleBar = (CloudSdkTitleBar) findViewById(R.id.title_bar);
        titleBar.setBackClickListener(v -> finish());
    }

    @Override
    protected void handleMessage(Message msg) {
    }
}
