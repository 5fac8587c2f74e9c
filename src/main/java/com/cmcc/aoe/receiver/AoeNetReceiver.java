/*
 * Reacts to connectivity-change broadcasts by moving the work onto the shared executor. There the
 * cached network state is refreshed and then the keep-alive/rebind routine runs with the
 * triggering action string. Any other action is only logged.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.NetworkUtil2;

/**
 * 
 * <p>Title: 广播接收类</p>
 * <p>Description: 用来接收网络变化的广播</p>
 */
public class AoeNetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The logger is initialised before the first writeLog, because a receiver can be the first
        // component started in its process.
        AoeLogger.init(context, false);
        // The application context is captured for the background task because a receiver's own
        // context is only meant to be used during onReceive.
        final Context appContext = context.getApplicationContext();
        final String action = intent.getAction();
        AoeLogger.writeLog("AoeNetReceiver","on Receive network change,action is: " + action+","+context.getPackageName());
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        	AoeGlobals.executor.execute(new Runnable() {

				@Override
				public void run() {
					AoeLogger.writeLog("AoeNetReceiver", "on Receive network change,action is " + action);
					// The network state is refreshed first and the keep-alive step runs after it,
					// both off the main thread.
					NetworkUtil2.refreshNetwork(appContext);
					AoeUtil.keepAliveAndRebind(appContext, action);
				}
			});
        }
    }
}
