/*
 * Base screen for the family pages. Each instance registers itself with the default EventBus in
 * onCreate and unregisters in onDestroy. While registered, a token-failure event is handled on the
 * main thread by showing a one-button dialog. Pressing that button clears the collected activities
 * and routes to the login screen.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.TokenFailuerEvnet;
import com.chinamobile.mcloud.sdk.base.util.ActivityCollector;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class FamilyBaseActivity extends CloudSdkBaseActivity {

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册
        EventBus.getDefault().register(this);
    }

    //注销eventBus
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so a destroyed screen no
        // longer gets events or shows the dialog.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 登录失效事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenFailuerEvnet(TokenFailuerEvnet event){
        CloudSdkDialogUtil.createSingleDialog(
                this,
                "提示",
                "用户信息已失效，请重新登录",
                "重新登录",
                v -> back()
        ).show();
    }

    private void back(){
        // The collected activities are cleared before routing, so the login screen is not opened
        // on top of pages that need a valid session.
        ActivityCollector.getInstance().removeAllActivity();
        ActivityUtil.startActivity("/main/cloudSdk/CloudSdkLoginActivity");
    }
}
