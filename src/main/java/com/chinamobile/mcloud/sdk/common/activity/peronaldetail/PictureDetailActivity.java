/*
 * Sets up a personal picture detail screen. After inflating its layout, it hands the title bar to
 * SystemUtil so the status bar becomes translucent, the title bar is resized to fit under it, and
 * the status-bar text colour is refreshed with a false flag.
 */
package com.chinamobile.mcloud.sdk.common.activity.peronaldetail;

import android.os.Bundle;
import android.os.Message;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

public class PictureDetailActivity extends CloudSdkBaseActivity {


    private CloudSdkTitleBar mTitleBar;


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_personal_picture_detail);
        // The title bar is looked up after setContentView because findViewById only sees the
        // inflated layout, and resizeTitleBar below needs this reference.
        mTitleBar = findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.refreshStatusBarTextColor(this, false);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    private void initView() {
        GridView gridView = findViewById(R.id.gridView);
    }
}
