/*
 * Finishes the activity after three minutes unless the countdown is restarted or cancelled first.
 * The countdown is an AsyncTask that sleeps in the background; restartTask cancels the current
 * task and starts another. Once startMonitoring registers for battery broadcasts, running on
 * battery restarts the countdown and external power cancels it. stopTimer cancels the countdown
 * and unregisters the receiver; changes to the task and the registration go through synchronized
 * methods.
 */
package com.obnolio.xiaoxuntong.screens.zxing.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

/**
 * 检测拍照扫码活动状态(和关闭活动相关)
 */
public class InactivityTimer {

	private static final String tag = "b";

	private Activity activity;
	private BroadcastReceiver powerReceiver;
	/**
	 * Ensures the receiver is registered at most once and unregistered only while registered;
	 * unregistering an unregistered receiver throws.
	 */
	private boolean registered;
	private AsyncTask<Object, Object, Object> inactivityTask;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		this.powerReceiver = new PowerStatusReceiver();
		this.registered = false;
		restartTask();
	}

	private synchronized void cancelTask() {
		if (inactivityTask != null) {
			// cancel(true) interrupts the sleeping thread; doInBackground swallows the
			// InterruptedException and skips finish().
			inactivityTask.cancel(true);
			inactivityTask = null;
		}
	}

	@SuppressLint("NewApi")
	public synchronized void restartTask() {
		cancelTask();
		inactivityTask = new InactivityTask();
		// From API 11 on, the thread-pool executor lets the countdown run alongside other
		// AsyncTasks instead of queueing behind them on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			inactivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			inactivityTask.execute();
		}
	}

	public synchronized void stopTimer() {
		cancelTask();
		if (registered) {
			activity.unregisterReceiver(powerReceiver);
			registered = false;
		}
	}

	public synchronized void startMonitoring() {
		if (!registered) {
			activity.registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			registered = true;
		}
		restartTask();
	}

	private class InactivityTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... objects) {
			try {
				// 3 * 60 * 1000 = 180000 ms, three minutes.
				Thread.sleep(3 * 60 * 1000L);
				Log.i(tag, "Finishing activity due to inactivity");
				activity.finish();
			} catch (InterruptedException e) {
			}
			return null;
		}

	}

	private class PowerStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 0 indicates that we're on battery
				boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
				// EXTRA_PLUGGED is 0 on battery, and the -1 default for a missing extra also
				// counts as battery, so the countdown restarts in both cases.
				if (onBatteryNow) {
					restartTask();
				} else {
					cancelTask();
				}
			}
		}
	}

	/**
	 * Cancels only the countdown; unlike stopTimer, it leaves the receiver registered.
	 */
	public void cancel() {
		cancelTask();
	}
}
