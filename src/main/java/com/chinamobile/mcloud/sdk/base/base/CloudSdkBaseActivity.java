/*
 * Base for the SDK's activities: each lifecycle callback is logged with the concrete subclass
 * name, and onCreate registers the activity with ActivityCollector. Messages sent to mHandler
 * reach the subclass's handleMessage only through a weak reference, and only while
 * SystemUtil.isValidContext accepts the activity. Progress dialogs exist only after
 * initDefaultProgress or initTranslucenceProgress runs; until then, showProgress, showGrayProgress
 * and hideProgress do nothing. Once the dialogs exist, every show and dismiss is posted to
 * mHandler. Views registered through setOnNoDoubleClickListener share one listener whose clicks
 * end in onClickNoDouble.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.chinamobile.mcloud.sdk.base.util.ActivityCollector;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.widget.CloudSdkProgressDialog;

import java.lang.ref.WeakReference;

/**
 * 显示Activity的基类代码，将Activity中一些通用事情放在一起处理
 *
 */
public abstract class CloudSdkBaseActivity extends AppCompatActivity {

    private String						LOG_TAG				= "BaseActivity";
    /**
     * getClass() returns the runtime subclass, so a subclass named HomeActivity logs "HomeActivity
     * => onCreate" under the fixed tag "BaseActivity".
     */
    private String						LOG_MESSAGE			= this.getClass().getSimpleName() + " => ";
    /**需要主动调用或子类重写的私有对象或函数*/
    protected CloudSdkProgressDialog mProgressDialog;
    protected CloudSdkProgressDialog mGrayProgressDialog;
    /**
     * Built during construction with Handler's no-argument constructor, so it uses the looper of
     * the thread that constructs the activity, normally the main thread, and the posted dialog
     * calls run there.
     */
    protected BaseActivityHandler mHandler = new BaseActivityHandler(this);

    /**
     * One instance serves every view passed to either setOnNoDoubleClickListener overload; the
     * clicks it lets through are forwarded to onClickNoDouble.
     */
    protected NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            onClickNoDouble(v);
        }
    };
    /**
     * Empty by default; override it to react to the registered views, telling them apart by
     * v.getId().
     */
    public void onClickNoDouble(View v) {
    }

    /**在handler中调用，handler在复杂的设计中只参与内部分发，客户可以不去关注，在本页面需要处理消息的时候重写本函数处理消息。*/
    protected abstract void handleMessage(Message msg);
    /**获取当前Activity的对象*/
    public Activity getActivity() {
        return this;
    }

    /**获取当前Context的对象*/
    public Context getContext() {
        return this;
    }

    /**防止内部类mHandler持有外部类引用造成内存泄露*/
    public static class BaseActivityHandler extends Handler {
        /**
         * Holding the activity weakly lets it be garbage collected while messages are still
         * queued, after which get() returns null.
         */
        private WeakReference<CloudSdkBaseActivity > mActivity;
        BaseActivityHandler(CloudSdkBaseActivity  activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (mActivity == null) {
                return;
            }
            CloudSdkBaseActivity  act = mActivity.get();
            // Delivery depends on SystemUtil.isValidContext accepting act, which is null once the
            // activity has been collected; rejected messages are dropped.
            if (SystemUtil.isValidContext(act)) {
                act.handleMessage(msg);
            }
        }
    }

    /**获取当前Activity的对象，用于防止内部类中无法调用外部类对象*/
    protected CloudSdkBaseActivity getBaseActivity() {
        return this;
    }

    /**生成显示进度的对象*/
    public void initDefaultProgress() {
        mProgressDialog = new CloudSdkProgressDialog(getContext(), "加载中...", true,false);
        // Both fields refer to one dialog, so showProgress and showGrayProgress show the same
        // dialog, and hideProgress posts two dismiss calls on it.
        mGrayProgressDialog = mProgressDialog;
    }

    public void initTranslucenceProgress() {
        // Unlike initDefaultProgress, this builds two separate dialogs that differ only in the
        // last constructor argument: true for mProgressDialog and false for mGrayProgressDialog.
        mProgressDialog = new CloudSdkProgressDialog(getContext(), "加载中...", true,true);
        mGrayProgressDialog = new CloudSdkProgressDialog(getContext(), "加载中...", true,false);
    }

    /**显示加载进度框*/
    public void showGrayProgress() {
        // isShowing is read when the method is called, while show runs later from mHandler's
        // queue; posting lets callers on other threads use this method.
        if( null != mGrayProgressDialog && !mGrayProgressDialog.isShowing()) {
            mHandler.post(() -> mGrayProgressDialog.show());
        }
    }

    /**显示加载进度框*/
    public void showProgress() {
        if( null != mProgressDialog && !mProgressDialog.isShowing()) {
            mHandler.post(() -> mProgressDialog.show());
        }
    }

    /**隐藏加载进度框*/
    public void hideProgress() {
        // Dismiss is posted for each dialog that exists, without checking isShowing.
        if( null != mGrayProgressDialog ) {
            mHandler.post(() -> mGrayProgressDialog.dismiss());
        }
        if( null != mProgressDialog ) {
            mHandler.post(() -> mProgressDialog.dismiss());
        }
    }

    /**toast*/
    public void showToast(String msg) {
        // Null or empty text shows no toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        CloudSdkBaseActivity activity = CloudSdkBaseActivity.this;
        // runOnUiThread runs the lambda at once when already on the UI thread and otherwise posts
        // it, so this method may be called from any thread.
        runOnUiThread(() -> Toast.makeText(activity.getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    /**系统函数*/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(LOG_TAG, LOG_MESSAGE + "onCreate");
        // Runs after super.onCreate, so every subclass that calls super.onCreate is added to
        // ActivityCollector.
        ActivityCollector.getInstance().addActivity(this);
    }

    /**系统函数*/
    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onStart");
    }

    /**系统函数*/
    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onResume");
    }

    /**系统函数*/
    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onPause");
    }

    /**系统函数*/
    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onStop");
    }

    /**系统函数*/
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onRestart");
    }

    /**系统函数*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onDestroy");
    }

    /**系统函数*/
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onResumeFragments");
    }

    /**工具函数 设置visibility*/
    public void setVisibility(int visiblilty, View... args) {
        for (View view : args) {
            // Every argument must be non-null; a null view throws NullPointerException and leaves
            // the views after it unchanged.
            view.setVisibility(visiblilty);
        }
    }
    /**屏蔽重复点击事件的监听器*/
    public void setOnNoDoubleClickListener(View... args) {
        for(View view : args) {
            view.setOnClickListener(mNoDoubleClickListener);
        }
    }
    /**工具函数 屏蔽重复点击事件的监听器*/
    public void setOnNoDoubleClickListener(int... args) {
        for(int id : args) {
            // findViewById returns null for an id that is not in this activity's layout, which
            // makes this line throw, so call it after setContentView.
            this.findViewById(id).setOnClickListener(mNoDoubleClickListener);
        }
    }
}
