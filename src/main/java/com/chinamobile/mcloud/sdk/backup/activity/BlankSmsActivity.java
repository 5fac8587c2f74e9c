/*
 * Activity with no title bar that drives an SMS restore around the default-SMS-app setting.
 * onCreate reads the restore extra: END_RESTORE shows a dialog whose only button opens the
 * default-app chooser with request 13, and any other value starts a restore. When this app is
 * already the default SMS package, starting a restore runs RestoreMsgOperation on a background
 * thread at once; otherwise the user is first sent to the chooser with request 12.
 * onActivityResult handles both request codes, posts a MessageCenter message on success and then
 * finishes the activity.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.huawei.mcs.cloud.msg.operation.RestoreMsgOperation;

public class BlankSmsActivity extends CloudSdkBaseActivity {
    /**
     * Value of the INTENT_FLAG extra that selects the end-of-restore dialog; a missing extra reads
     * as 0 and starts a restore.
     */
    public static final int END_RESTORE = 1;
    public static final String INTENT_FLAG = "restore";
    private static final String TAG = "BlankSmsActivity";

    @TargetApi(19)
    private void startRestore() {
        // Only launches the default-app chooser when this app is not already the default.
        // Otherwise the restore is started directly and this activity is finished.
        if (SMSUtil.isNotDefaultSmsPackage()) {
            // Request code 12 sends the chooser's result to the first case of onActivityResult.
            SMSUtil.jumpSelectDefaultSmsPackage(BlankSmsActivity.this, 12, true);
        } else {
            new Thread(() -> {
                // The null check only skips exec when no operation instance exists; getInstance is
                // called again to run it.
                if (RestoreMsgOperation.getInstance() != null) {
                    RestoreMsgOperation.getInstance().exec();
                }
            }).start();
            finish();
        }
    }

    // 结束还原
    @TargetApi(19)
    public void endRestore() {
        // Back and outside touches cannot dismiss the dialog, and the left button is hidden, so
        // the right button is the only way out.
        new CloudSdkBaseDialog.Builder(BlankSmsActivity.this)
                .canBack(false)
                .setTouchOutside(false)
                .setTitle(getResources().getString(R.string.sms_privilege_title))
                .setMessage(getResources().getString(R.string.sms_privilege_tips))
                .showLeft(false)
                .setRight(getResources().getString(R.string.sms_privilege_button))
                .setOnRightClickListener((v) -> {
                    // Request code 13 sends the result to the second case of onActivityResult.
                    SMSUtil.jumpSelectDefaultSmsPackage(BlankSmsActivity.this, 13, false);
                })
                .setWidthScale(0.7f)
                .create().show();
    }

    @Override
    protected void handleMessage(Message msg) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "menuactivity onActivityResult");
        switch (requestCode) {
            case 12:
                LogUtil.d(TAG, "paramInt2 = " + resultCode);
                // Only when the user accepted and this app is now the default SMS package does the
                // restore run, on a background thread that finish() below does not wait for.
                if (resultCode == RESULT_OK && SMSUtil.isDefaultSmsPackage()) {
                    new Thread(() -> {
                        if (RestoreMsgOperation.getInstance() != null) {
                            RestoreMsgOperation.getInstance().exec();
                        }
                    }).start();
                    // Posted as soon as the thread is started, so receivers learn that the restore
                    // began, not that it ended.
                    MessageCenter.getInstance().sendEmptyMessage(-2147483606);
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK posts this message; a cancelled chooser still reaches
                    // finish() with no message.
                    MessageCenter.getInstance().sendEmptyMessage(-2147483605);
                }
                break;
            default:
                // Unknown request codes return before finish(), so the activity stays open.
                return;
        }
        finish();
    }


    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any content is set, as requestWindowFeature requires; the activity shows
        // only the chooser or the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent().getIntExtra(INTENT_FLAG, 0) == END_RESTORE) {
            endRestore();
        } else {
            startRestore();
        }
    }
}
