/*
 * Shows a static card screen: it sets the activity_card layout and does nothing with handler
 * messages.
 */
package com.chinamobile.mcloud.sdk.common.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.R;

/**
 * Registered under this ARouter path so other modules can open it by route string rather than by
 * class.
 */
@Route(path= "/common/cloudSdk/CardActivity")
public class CardActivity extends CloudSdkBaseActivity {

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
    }
}
