package com.chinamobile.mcloud.sdk.backup.comm.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.widget.sms.AutoUploadSMSTask;

/**
 * Watches the phone's messages (content://sms) while SMS auto sync is on; each change asks the
 * registered screen's auto backup pass (widget.sms.AutoUploadSMSTask) to run.
 */
public class NotifySMSDataChange extends ContentObserver {
    /** How long a pass that could not run (a restore or transfer under way) waits before it tries again. */
    private static final long RETRY_DELAY_MS = 10_000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable retry = NotifySMSDataChange::startPass;
    private static NotifySMSDataChange observer;
    private static String activityName;
    private static AutoUploadSMSTask task;

    private NotifySMSDataChange() {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        startPass();
    }

    private static synchronized void startPass() {
        if (task != null) {
            task.startAutoUploadSMS(false);
        }
    }

    public static synchronized void registerContentObserver(Context context, boolean notifyForDescendants, String curActivity) {
        activityName = curActivity;
        if (observer == null) {
            observer = new NotifySMSDataChange();
            task = new AutoUploadSMSTask(context.getApplicationContext(), curActivity);
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), notifyForDescendants, observer);
        }
    }

    public static synchronized void unregisterContentObserver(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            task = null;
        }
    }

    /** Asks for an auto backup pass for the screen that registered the observer, once the running operation has had time to end. */
    public static void sentToAuto() {
        LogUtil.d("NotifySMSDataChange", "auto backup asked for again by " + activityName);
        handler.removeCallbacks(retry);
        handler.postDelayed(retry, RETRY_DELAY_MS);
    }
}
