/*
 * Background service that watches the SMS content provider while it runs. It pulls a
 * four-character verification code from the newest inbox message of one fixed sender and passes it
 * to subclasses through onCodeReceived. Creation registers an SmsObserver built on smsHandler,
 * where message 1 triggers a read, and starts a countdown that stops the service after about 61
 * seconds. onDestroy undoes the observer, the timer and any pending handler messages.
 */
package com.obnolio.xiaoxuntong.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obnolio.xiaoxuntong.login.SmsObserver;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches incoming SMS for a verification code and hands it to subclasses.
 */
public abstract class SmsService extends Service {

	private SmsObserver smsObserver;
	private String verificationCode;

	private final String smsUri = "content://sms/";
	/**
	 * Message 1 rereads the newest message from the fixed sender; the bare marker is checked
	 * first, but only the marker followed by a colon gives a start index.
	 */
	private Handler smsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String messageStr = readLatestSmsBody(getApplicationContext(),
						"1065790910");
				if (messageStr != null && messageStr.contains("\u9a8c\u8bc1\u7801")) {
					// the code is the four characters after the marker
					String startFlag = "\u9a8c\u8bc1\u7801:";
					int startIndex = messageStr.indexOf(startFlag);
					if (startIndex >= 0) {
						startIndex += startFlag.length();
						// Takes exactly four characters after the marker and colon; substring
						// throws StringIndexOutOfBoundsException if fewer than four follow.
						verificationCode = messageStr.substring(startIndex,
								startIndex + 4);
						// Runs on every matching message 1, so a subclass may get the same code
						// more than once unless it stops the service, as SmsServiceTeacher does.
						onCodeReceived(verificationCode, 1);
					}
				}
				break;
			}

		}
	};

	/**
	 * Returns the body of the newest inbox message from the given sender, or
	 * an empty string if there is none.
	 */
	public static String readLatestSmsBody(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { "_id", "address", "body", "read" };
		String where = "address=? ";
		Cursor cur = cr.query(Uri.parse("content://sms/inbox"), projection,
				where, new String[] { phoneNumber }, "date desc");
		// Rows are sorted by date descending, so the first is the newest; a null cursor or an
		// empty result yields "", not null.
		if (cur != null && cur.moveToNext()) {
			String smsBody = cur
					.getString(cur.getColumnIndex("body"));
			cur.close();
			return smsBody;
		}
		if (cur != null) {
			cur.close();
		}
		return "";
	}

	private long countdown = 20;
	private Timer timer;
	private TimerTask countdownTask;
	private Handler stopHandler;

	/**
	 * Starts a countdown that stops the service once it runs out.
	 */
	private void startCountdown() {
		// Ticks start 1 s after this call, posted through smsHandler, then repeat every 3 s. The
		// stop message goes out when the counter reads 0, which is the 21st tick, at about 1 s +
		// 20 × 3 s = 61 s.
		countdown = 20;
		timer = new Timer();

		// Stopping goes through a Handler created here on the service's thread, so the unregister
		// and stopSelf run there rather than on the Timer thread.
		stopHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1001:
					if (smsObserver != null) {
						getContentResolver().unregisterContentObserver(
								smsObserver);
					}
					if (countdownTask != null) {
						countdownTask.cancel();
					}
					timer.cancel();
					SmsService.this.stopSelf();
					break;
				}

			}
		};
		// tick every 3 seconds and request a stop when the countdown reaches zero
		Runnable run = new Runnable() {

			@Override
			public void run() {
				countdownTask = new TimerTask() {

					@Override
					public void run() {
						if (countdown == 0) {
							Message message = new Message();
							message.what = 1001;
							stopHandler.sendMessage(message);

						}
						// The counter is decremented after the check, so once the stop message has
						// gone it turns negative and any later tick sends no second stop message.
						countdown--;
					}
				};
				timer.schedule(countdownTask, 0, 3000);
			}
		};
		smsHandler.postDelayed(run, 1000);

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.info("dcc", "sms service start");
		smsObserver = new SmsObserver(smsHandler);
		getContentResolver().registerContentObserver(Uri.parse(smsUri), true,
				smsObserver);
		startCountdown();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		if (countdownTask != null) {
			countdownTask.cancel();
		}
		// Clearing smsHandler also drops the delayed countdown start if the service is destroyed
		// within its first second.
		smsHandler.removeCallbacksAndMessages(null);
		if (stopHandler != null) {
			stopHandler.removeCallbacksAndMessages(null);
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Called with the verification code read from the SMS.
	 */
	protected abstract void onCodeReceived(String code, int flag);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
