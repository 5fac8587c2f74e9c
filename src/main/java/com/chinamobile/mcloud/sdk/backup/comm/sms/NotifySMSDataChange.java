package com.chinamobile.mcloud.sdk.backup.comm.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

/**
 * Watches the phone's messages (content://sms) while SMS auto sync is on; each change asks for an
 * auto backup pass. The pass itself (widget.sms.AutoUploadSMSTask) is not in the build yet: it
 * waits for the transfer list (bean.sms.TransferTaskManager), so a change is only logged.
 */
public class NotifySMSDataChange extends ContentObserver {
    private static NotifySMSDataChange observer;
    private static String activityName;

    private NotifySMSDataChange() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean selfChange) {
        sentToAuto();
    }

    public static synchronized void registerContentObserver(Context context, boolean notifyForDescendants, String curActivity) {
        activityName = curActivity;
        if (observer == null) {
            observer = new NotifySMSDataChange();
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), notifyForDescendants, observer);
        }
    }

    public static synchronized void unregisterContentObserver(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** Asks for an auto backup pass for the screen that registered the observer. */
    public static void sentToAuto() {
        LogUtil.d("NotifySMSDataChange", "messages changed, auto backup asked for by " + activityName);
    }
}
