/*
 * Hosts a two-step SMS login in which a phone-number fragment and a verification-code fragment
 * share one container and are swapped by showing and hiding rather than replacing. On creation it
 * reuses any fragments the fragment manager already holds and adds only the missing ones, so a
 * recreated activity does not stack duplicates. The login callback arrives as a sticky EventBus
 * event; the subscription is registered in onCreate and removed in onDestroy. Back from the title
 * bar or the system first returns from the code step to the number step, and only finishes the
 * page from the number step.
 */
package com.chinamobile.mcloud.community.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.community.fragment.CloudSdkInputNumFragment;
import com.chinamobile.mcloud.community.fragment.CloudSdkInputVerifyCodeFragment;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

@Route(path = "/community/cloudSdk/CloudSdkSmsLoginActivity")
public class CloudSdkSmsLoginActivity extends CloudSdkBaseActivity {
    private CloudSdkInputVerifyCodeFragment mVerifyCodeFragment;
    private CloudSdkInputNumFragment mNumFragment;
    /**
     * Null until the sticky event is delivered; the doLogin methods silently do nothing while it
     * is null.
     */
    private CloudSdkLoginManager.CloudSdkLoginCallback mLoginCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering delivers the latest sticky CloudSdkLoginCallback straight away if one was
        // posted before this page opened.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_cloud_sdk_sms_login);

        CloudSdkTitleBar titleBar = findViewById(R.id.title_bar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(titleBar);
        SystemUtil.refreshStatusBarTextColor(this, true);

        setBackClickListener(titleBar);
        // After a configuration change the manager still holds the earlier fragments, so they are
        // picked up here instead of being created again.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudSdkInputVerifyCodeFragment) {
                mVerifyCodeFragment = (CloudSdkInputVerifyCodeFragment) fragment;
            } else if (fragment instanceof CloudSdkInputNumFragment) {
                mNumFragment = (CloudSdkInputNumFragment) fragment;
            }
        }
        if (mVerifyCodeFragment == null) {
            addVerifyFragment();
        }
        if (mNumFragment == null) {
            addInputNumFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Being sticky, this also receives a callback posted before registration; a later post
     * replaces the stored one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getLoginCallback(CloudSdkLoginManager.CloudSdkLoginCallback loginCallback){
        mLoginCallback = loginCallback;
    }

    private void setBackClickListener(CloudSdkTitleBar titleBar){
        titleBar.setBackClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                back();
            }
        });
    }

    private void addInputNumFragment(){
        mNumFragment = new CloudSdkInputNumFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, mNumFragment);
        transaction.commit();
    }

    /**
     * Added already hidden, so on first launch only the number fragment is visible.
     */
    private void addVerifyFragment(){
        mVerifyCodeFragment = new CloudSdkInputVerifyCodeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, mVerifyCodeFragment);
        transaction.hide(mVerifyCodeFragment);
        transaction.commit();
    }

    /**
     * Assumes both fragments exist, which onCreate guarantees; commit() only schedules the swap,
     * so showFragment runs before the visibility change is applied.
     */
    public void showVerifyFragment(String phoneNumber){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(mVerifyCodeFragment);
        transaction.hide(mNumFragment);
        transaction.commit();
        mVerifyCodeFragment.showFragment(phoneNumber);
    }

    /**
     * These three methods forward the login lifecycle to whichever callback arrived by event, and
     * do nothing when none has arrived.
     */
    public void doLogin(){
        if(mLoginCallback!=null){
            mLoginCallback.onLogin();
        }
    }

    public void doLoginSuccess() {
        if(mLoginCallback!=null){
            mLoginCallback.onLoginSuccess();
        }
    }

    public void doLoginFailed(int code, String mErrorDescription) {
        if(mLoginCallback!=null){
            mLoginCallback.onLoginFailed(code, mErrorDescription);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // A visible code fragment means the user is on step two, so back returns to the number
        // step instead of closing the page.
        if(mVerifyCodeFragment!=null&&!mVerifyCodeFragment.isHidden()){
            hideVerifyFragment();
        }else{
            finish();
        }
    }

    /**
     * Lets the code fragment run hideFragment before the swap, then moves focus back to the number
     * input.
     */
    private void hideVerifyFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mVerifyCodeFragment.hideFragment();
        transaction.hide(mVerifyCodeFragment);
        transaction.show(mNumFragment);
        transaction.commit();
        mNumFragment.getFocus();
    }

    @Override
    protected void handleMessage(Message msg) {

    }
}
