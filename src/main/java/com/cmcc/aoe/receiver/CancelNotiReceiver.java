/*
 * Handles the cancel-notification broadcast. When the intent names this app's package and carries
 * a notification id, it cancels that notification and collapses the status bar by reflection. It
 * then launches the Intent stored under "intentKey" in the "AOE" bundle, but only if it resolves
 * to an exported activity. Failures are swallowed at each stage.
 */
package com.cmcc.aoe.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cmcc.aoe.util.AoeLogger;

import java.lang.reflect.Method;

/**
 * 
 *  取消消息推送
 */
@SuppressLint("NewApi")
public class CancelNotiReceiver extends BroadcastReceiver {
    
    private final String logTag = "CancelNotiReceiver";
    
    
    /**
     * 收起通知栏
     * @param context
     */
    public void collapseStatusBar(Context context) {
        try {
            // "statusbar" is a hidden system service, so it is reached reflectively; a missing
            // service or method lands in the catch, which only prints the stack trace.
            @SuppressLint("WrongConstant") Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusbarManager = statusBarService.getClass();
            Method collapse;
            // API 16 and below expose collapse(), while API 17 and above use collapsePanels().
            if (android.os.Build.VERSION.SDK_INT <= 16) {
                collapse = statusbarManager.getMethod("collapse");
            } else {
                collapse = statusbarManager.getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean isExportedActivity(Context context, Intent target) {
        if (target == null) {
            return false;
        }
        // All four URI grant flags are cleared before resolving, so the launched activity gets no
        // read, write, persistable or prefix URI permission through this intent.
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ActivityInfo info = target.resolveActivityInfo(context.getPackageManager(), 0);
        // Returns true only when the intent resolves to an activity marked exported; a null target
        // or no matching activity gives false.
        return info != null && info.exported;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.aoe.action.CANCEL_COMM_NOTI".equals(action)) {
            int notiId = intent.getIntExtra("notiClick", -1);
            String pkgname = intent.getStringExtra("packageName");
            AoeLogger.writeLog(logTag, "pkgnemae" + pkgname);
            // -1 is the default when "notiClick" is absent, so a missing id skips all handling.
            if (notiId != -1) {
                // Receivers in other packages that get the same broadcast do nothing.
                if ((context.getPackageName()).equals(pkgname)) {
                    try {
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(notiId);
                        collapseStatusBar(context);
                        Bundle bundle = intent.getBundleExtra("AOE");
                        // A missing "AOE" bundle throws here and is caught below, after the
                        // notification has already been cancelled.
                        Intent target = (Intent) bundle.get("intentKey");
                        if (isExportedActivity(context, target)) {
                            context.startActivity(target);
                        }
                    } catch (Exception e) {
                        // do noting.
                    }
                }
            }
        }
    }
}
