/*
 * Starts MessageServiceParent on any broadcast it receives, unless a running service with that
 * class name is already listed. isServiceRunning scans the services that ActivityManager reports
 * and compares each one's class name with the given name.
 */
package com.obnolio.xiaoxuntong.broadcastreceiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnolio.xiaoxuntong.service.MessageServiceParent;

import java.util.List;

public class StartParentServiceReceiver extends BroadcastReceiver {
	/**
	 * Returns true only for an exact class name match; an empty list gives false.
	 */
	public boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry; on newer Android versions this call lists only
		// the caller's own services.
		List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The string must equal the service's full class name exactly, or it is never found and a
    	// start is requested every time.
    	if (!isServiceRunning(context, "com.obnolio.xiaoxuntong.service.MessageServiceParent")) {
  			Intent parentServiceIntent = new Intent(context, MessageServiceParent.class);
  			context.startService(parentServiceIntent);
  		}
    }
}
