package com.cmcc.aoe.socket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cmcc.aoe.db.MessageStore;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.util.AoeLogger;

/**
 * The long connection's alarms: the keep-alive alarm ("com.synolor.aoe.prod.wakeupsys", which
 * makes WakeUpSysReceiver send a heartbeat) and the answer timer of a registration
 * ("com.synolor.aoe.prod.wakeupsys.timeout", which makes AoeService reconnect).
 */
public class NotifyStore {

    private static final String KEEP_ALIVE = "com.synolor.aoe.prod.wakeupsys";
    private static final String TIMEOUT = "com.synolor.aoe.prod.wakeupsys.timeout";
    private static final long ANSWER_TIMEOUT_MS = 60 * 1000;
    /** Heartbeat period before the gateway gave one (HB), in seconds. */
    private static final int DEFAULT_HEARTBEAT_S = 590;

    private static NotifyStore instance;
    private final Context context;

    private NotifyStore(Context context) {
        this.context = context;
    }

    public static synchronized NotifyStore getInstance(Context context) {
        if (instance == null) instance = new NotifyStore(context.getApplicationContext());
        return instance;
    }

    private PendingIntent alarm(String action, String key) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(action, key);
        intent.putExtra("com.synolor.aoe.bundlekey.packname", context.getPackageName());
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Starts the answer timer of the registration just sent. */
    public void startTimer() {
        alarms().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ANSWER_TIMEOUT_MS,
                alarm(TIMEOUT, "reg"));
    }

    public void stopTimer() {
        alarms().cancel(alarm(TIMEOUT, "reg"));
    }

    /** The connection is gone: no heartbeat is due on it. */
    public void resetTimer() {
        stopKeepAlive();
    }

    public void stopKeepAlive() {
        alarms().cancel(alarm(KEEP_ALIVE, "heart"));
    }

    /**
     * Something came from the gateway: the connection lives, so no answer timer runs, and the next
     * heartbeat of pkg is due one period from now.
     */
    public void sendText(String pkg) {
        stopTimer();
        int period = PushSettings.getHeartbeatInterval(context);
        if (period <= 0) period = DEFAULT_HEARTBEAT_S;
        alarms().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + period * 1000L,
                alarm(KEEP_ALIVE, pkg));
    }

    /** Requests sent on a connection that is gone get no answer any more. */
    public void clearPending() {
        AoeGlobals.downQueue.getItems().clear();
    }

    /** The messages kept for appId were handed over. */
    public void clearPending(String appId) {
        MessageStore.getInstance(context).deleteByAppId(appId);
    }

    /** Asks BusinessReceiver to send the cached business logs now that the gateway is open. */
    public void reportCachedData() {
        Intent intent = new Intent("com.cmcc.aoe.business.report");
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", "report");
        context.sendBroadcast(intent);
        AoeLogger.writeLog("NotifyStore", "report cached business data");
    }

    /** Takes down the reminder shown while appId had unread pushes (reminders carry random ids). */
    public void cancelNotify(String appId) {
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }
}
