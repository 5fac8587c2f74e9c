/*
 * Test screen, reached through an ARouter path, with two entries: SMS/MMS backup and WeChat
 * backup. onCreate sets the layout and then initView styles the status bar and title bar, wires
 * the back button to finish, and registers both entries for the base class's no-double-click
 * handling. Taps arrive in onClickNoDouble, which picks the target activity by view id and starts
 * it.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.wechat.activity.WeChatBackupActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

@Route(path = "/backup/cloudSdk/BackupTestActivity")
public class BackupTestActivity extends CloudSdkBaseActivity {
    private void initView() {
        final CloudSdkTitleBar titleBar = (CloudSdkTitleBar) this.findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(titleBar);
        SystemUtil.refreshStatusBarTextColor(this, true);
        titleBar.setBackClickListener((v)->{
            finish();
        });

        // Clicks on these ids are delivered to onClickNoDouble instead of a plain OnClickListener.
        setOnNoDoubleClickListener(R.id.tvSMS);
        setOnNoDoubleClickListener(R.id.tvWeChat);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onClickNoDouble(View view) {
        super.onClickNoDouble(view);
        // 短彩信备份
        Intent intent = null;
        int id = view.getId();
        if (id == R.id.tvSMS) {
            showToast("短彩信备份");
            intent = new Intent(BackupTestActivity.this, MainSMSActivity.class);
        } else if (id == R.id.tvWeChat) {
            intent = new Intent(BackupTestActivity.this, WeChatBackupActivity.class);
        }
        // Stays null when the id matches neither entry, so other views start nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById returns null and the title bar
        // calls fail.
        setContentView(R.layout.activity_backup_test);
        initView();
    }
}
