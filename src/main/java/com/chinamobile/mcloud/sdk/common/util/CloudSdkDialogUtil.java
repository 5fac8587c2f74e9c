package com.chinamobile.mcloud.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;

/** The SDK's standard dialogs, built on CloudSdkBaseDialog, and the "don't ask again" flags. */
public class CloudSdkDialogUtil {
    private static final String KEY_DOWNLOAD = "flag_mcs_sdk_download_setting";
    private static final String KEY_BACKUP = "flag_mcs_sdk_backup_setting";

    /** Two buttons, and a tappable tip under the message. */
    public static CloudSdkBaseDialog createDownloadDialog(Context context, String message, String tips, String left,
                                                          CloudSdkBaseDialog.OnLeftClickListener leftListener, String right,
                                                          CloudSdkBaseDialog.OnRightClickListener rightListener,
                                                          CloudSdkBaseDialog.OnMessageTipsClickListener tipsListener) {
        return builder(context, "", message, left, leftListener, right, rightListener)
                .setMessagTips(tips).showMessageTips(!TextUtils.isEmpty(tips))
                .setOnMessageTipsClickListener(tipsListener).create();
    }

    public static CloudSdkBaseDialog createCustomDialog(Context context, String title, String message, String left,
                                                        CloudSdkBaseDialog.OnLeftClickListener leftListener, String right,
                                                        CloudSdkBaseDialog.OnRightClickListener rightListener) {
        return builder(context, title, message, left, leftListener, right, rightListener).create();
    }

    /** One button. */
    public static CloudSdkBaseDialog createSingleDialog(Context context, String title, String message, String button,
                                                        CloudSdkBaseDialog.OnLeftClickListener listener) {
        return new CloudSdkBaseDialog.Builder(context)
                .setTitle(title).showTitle(!TextUtils.isEmpty(title))
                .setMessage(message)
                .setLeft(TextUtils.isEmpty(button) ? "确定" : button).setOnLeftClickListener(listener)
                .showRight(false)
                .create();
    }

    private static CloudSdkBaseDialog.Builder builder(Context context, String title, String message, String left,
                                                      CloudSdkBaseDialog.OnLeftClickListener leftListener, String right,
                                                      CloudSdkBaseDialog.OnRightClickListener rightListener) {
        return new CloudSdkBaseDialog.Builder(context)
                .setTitle(title).showTitle(!TextUtils.isEmpty(title))
                .setMessage(message)
                .setLeft(TextUtils.isEmpty(left) ? "取消" : left).setOnLeftClickListener(leftListener)
                .setRight(TextUtils.isEmpty(right) ? "确定" : right).setOnRightClickListener(rightListener);
    }

    /** Whether to ask before downloading over the mobile network. */
    public static boolean isShowDownloadTips() {
        return !SharePreferencesUtil.getBoolean(KEY_DOWNLOAD, false);
    }

    public static boolean isShowBackupTips() {
        return !SharePreferencesUtil.getBoolean(KEY_BACKUP, false);
    }

    public static void setDownloadSetting() {
        SharePreferencesUtil.putBoolean(KEY_DOWNLOAD, true);
    }

    public static void setBackUpSetting() {
        SharePreferencesUtil.putBoolean(KEY_BACKUP, true);
    }
}
