package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.content.Context;

/** Base of the SMS/MMS backup and restore tasks; the notice flag is shared by all of them. */
public class BaseSMSTask {
    private static boolean showNoticy;

    protected Context mContext;
    protected SMSRcsCallback callback;

    public static boolean isShowNoticy() {
        return showNoticy;
    }

    public static void setShowNoticy(boolean show) {
        showNoticy = show;
    }
}
