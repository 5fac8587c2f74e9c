/*
 * Base activity for screens that supply a layout id. onCreate sets that layout, subscribes to
 * EventBus, then runs initView and initData in that order, and onDestroy unsubscribes. While
 * subscribed, a token-failure event shows a single-button dialog whose button clears every tracked
 * activity and opens the login screen. Small helpers attach the shared no-double-click listener to
 * views and toggle their visibility.
 */
package com.chinamobile.mcloud.sdk.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.TokenFailuerEvnet;
import com.chinamobile.mcloud.sdk.base.util.ActivityCollector;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CloudSdkBaseActivity1 extends CloudSdkBaseActivity {

    /**
     * Clears the tracked activities first, so the login screen opens with nothing behind it.
     */
    private void back() {
        ActivityCollector.getInstance().removeAllActivity();
        ActivityUtil.startActivity("/main/cloudSdk/CloudSdkLoginActivity");
    }

    public abstract int getLayoutId();

    @Override
    protected void handleMessage(Message msg) {

    }

    public void initData() {
    }

    /**
     * Subclasses that override this should call super to keep the progress setup.
     */
    public void initView() {
        initTranslucenceProgress();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initView, which looks up views in it.
        setContentView(getLayoutId());
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, which building and showing a dialog requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenFailuerEvnet(TokenFailuerEvnet event) {
        CloudSdkDialogUtil.createSingleDialog(this, "提示", "用户信息已失效，请重新登录",
                "重新登录", view -> back()).show();
    }

    /**
     * 设置点击事件
     * @param ids
     */
    public void setOnClick(int... ids){
        // Each id must exist in the current layout, because the result of findViewById is used
        // directly.
        for (int id : ids){
            findViewById(id).setOnClickListener(mNoDoubleClickListener);
        }
    }

    public void setOnClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(mNoDoubleClickListener);
        }
    }

    /**
     * 设置是否可见
     * @param visible
     * @param views
     */
    public void setVisibile(boolean visible,View... views){
        for (View view : views){
            // Hidden views use GONE, so they also give up their layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }



}
