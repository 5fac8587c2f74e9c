/*
 * Base screen for the share-group pages: it registers itself, including any subclass @Subscribe
 * methods, with the default EventBus in onCreate and unregisters in onDestroy. When a
 * TokenFailuerEvnet arrives, it shows a re-login dialog whose button closes all collected
 * activities and routes to the login screen. handleMessage is an empty default for subclasses to
 * override.
 */
package com.chinamobile.mcloud.sdk.sharegroup;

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

/**
 * Description 共享分组BaseActivity
 */
public class ShareGroupBaseActivity extends CloudSdkBaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void handleMessage(Message msg) {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenFailuerEvnet(TokenFailuerEvnet event){
        CloudSdkDialogUtil.createSingleDialog(this, "提示", "用户信息已失效，请重新登录"
                , "重新登录", v -> {
                    back();
                }).show();
    }

    private void back(){
        // Closes the collected activities first, then opens the login route.
        ActivityCollector.getInstance().removeAllActivity();
        ActivityUtil.startActivity("/main/cloudSdk/CloudSdkLoginActivity");
    }

}
