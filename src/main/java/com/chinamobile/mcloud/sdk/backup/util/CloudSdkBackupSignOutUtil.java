package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

import com.huawei.mcs.base.config.McsConfig;

/** Signs the backup module out: the MCS layer forgets the user's account and token. */
public class CloudSdkBackupSignOutUtil {

    public static void onSignOut(Context context) {
        McsConfig.setString("user_account", null);
        McsConfig.setString("user_token", null);
        McsConfig.setString("user_author_key", null);
    }
}
