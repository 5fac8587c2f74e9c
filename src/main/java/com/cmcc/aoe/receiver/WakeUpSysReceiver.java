/*
 * Reacts to two broadcast actions. The wakeupsys action sends a heartbeat over the current gateway
 * connection on the shared executor. The no-card sleep action resets the shared state machine to
 * match network availability and answers with a closed broadcast to this package, unless a data
 * connection is open.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.connection.AoiGwConnection;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.NetworkUtil2;

public class WakeUpSysReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final AoiGwConnection conn;
		// The app id extra is read only for logging.
		String appId = intent.getStringExtra("com.synolor.aoe.prod.wakeupsys");
		String action = intent.getAction();
		String packName = intent.getStringExtra("com.synolor.aoe.bundlekey.packname");
		AoeLogger.writeLog("WakeUpSysReceiver", "onReceive action :" + action + ",appid:" + appId + ",cur" + context.getPackageName());
		// A mismatched package name is logged, but handling continues.
		if (!context.getPackageName().equals(packName)) {
			AoeLogger.writeLog("WakeUpSysReceiver", "warn packError:" + packName);
		}
		if ("com.synolor.aoe.prod.wakeupsys".equals(action)) {
			conn = AoiGwConnection.getInstance();
			if (conn != null) {
				AoeLogger.writeLog("WakeUpSysReceiver", "onReceive send heart");
				// The heartbeat runs on the executor instead of the receiver thread.
				AoeGlobals.executor.execute(new Runnable() {
					@Override
					public void run() {
						conn.sendHeartbeat();
					}
				});
			} else {
				AoeLogger.writeLog("WakeUpSysReceiver", "onReceive send heart===error gw null");
			}
		} else if ("com.synolor.aoe.nocard.sleep".equals(action)) {
			AoeLogger.writeLog("WakeUpSysReceiver", "onReceive nocard sleep" + context.getPackageName());
			Intent closedIntent;
			// While the data connection is open, the state is left unchanged and no closed
			// broadcast is sent.
			if (AoeGlobals.stateMachine.getStatus().getState() != AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
				if (NetworkUtil2.isNetworkAvailable(context)) {
					AoeGlobals.stateMachine.setState(AoeState.NETWORK_AVAILABLE);
					AoeLogger.writeLog("WakeUpSysReceiver", "setstate netyes=======");
				} else {
					AoeLogger.writeLog("WakeUpSysReceiver", "setstate netno=======");
					AoeGlobals.stateMachine.setState(AoeState.NETWORK_NOT_AVAILABLE);
				}
				AoeLogger.writeLog("WakeUpSysReceiver", "onReceive sendbroadto=======" + context.getPackageName());
				closedIntent = new Intent("com.synolor.aoe.nocard.sleep.closed");
				// setPackage limits the reply to receivers in this app.
				closedIntent.setPackage(context.getPackageName());
				context.sendBroadcast(closedIntent);
				return;
			}
			AoeLogger.writeLog("WakeUpSysReceiver", "state conopen=======");
		}
	}
}
