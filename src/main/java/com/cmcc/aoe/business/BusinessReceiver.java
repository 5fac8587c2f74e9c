/*
 * Turns report broadcasts into log records and forwards the collected logs to the push gateway.
 * onReceive accepts only the com.cmcc.aoe.business.report action: key report triggers an immediate
 * upload, and any other key is treated as an event code for uploadReportData. That method builds a
 * pipe-joined line, purges the log files once they reach 4096 bytes, and on AoeGlobals.executor
 * writes the line through ReportLogWriter and then calls uploadPendingLogs. Uploading needs a
 * network and an open gateway data connection; otherwise it waits on the state machine until the
 * connection opens.
 */
package com.cmcc.aoe.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.setting.MessageEntry;
import com.cmcc.aoe.message.MsgConverter;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.NetworkUtil2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BusinessReceiver extends BroadcastReceiver {

	static final String businessFilePath = Environment.getExternalStorageDirectory().getPath()+ "/business.txt";
	static String tag = "BusinessReceiver";
	/**
	 * Shared static formatter producing 14-digit yyyyMMddHHmmss stamps.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	private String queryRecordValue(Context applicationContext,String appId){
		AppInfo appinfo=AppDao.getInstance(applicationContext).queryByAppId(appId);
		if(appinfo!=null){
			return appinfo.getToken();
		}
		return "";
	}

	/**
	 * Does nothing when no network is available; an empty or missing log set also ends the call
	 * without sending.
	 */
	private void uploadPendingLogs(Context applicationContext) {
		if (NetworkUtil2.isNetworkAvailable(applicationContext)) {
			if (AoeGlobals.stateMachine.getState().getServiceStatus() == AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
				String allLog = ReportLogFile.readAllLogs();
				if (allLog == null || "".equals(allLog)) {
					return;
				}

				String pkgName = AoeUtil.getAppPackageName(applicationContext);
				// The text from readAllLogs is sent as one request of type 99 and category log,
				// addressed to a fixed destination.
				AoeRequest request = new AoeRequest();
				request.setType("99");
				request.setDestination("999999999998");
				request.setContent(allLog.getBytes());
				request.setCategory("log");

				String timestamp = AoeUtil.getDelayedTimestamp();

				request.setTimestamp(timestamp);
				request.setPkgName(pkgName);

				MessageEntry messageEntry = new MessageEntry();
				messageEntry.setId(request.getId());
				messageEntry.setTimestamp(request.getTimestamp());
				messageEntry.setRequest(request);
				messageEntry.setPacket(new MsgConverter().convert(request,applicationContext));

				// Offering the entry to AoeGlobals.upQueue is the only send step here; this method
				// does not delete the logs.
				AoeGlobals.upQueue.offer(messageEntry);
			} else {
				// Sends once the gateway connection is open.
				AoeGlobals.stateMachine.addObserver(new com.cmcc.aoe.setting.AoeStateMachine.StateListener() {
					@Override
					public void onStateChanged(com.cmcc.aoe.setting.ConnectionState state) {
						if (state.getServiceStatus() == AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
							AoeGlobals.stateMachine.removeObserver(this);
							uploadPendingLogs(applicationContext);
						}
					}
				});
			}
		}
	}

	public void uploadReportData(Context context, String appId, String code, String timeConsuming, String content, String aa) {
		final Context applicationContext = context.getApplicationContext();
			
		String logValue = "";
		String timestamp = dateFormat.format(new Date(System.currentTimeMillis()));

		// Codes 02 and 06 record only code and timestamp; the other codes in this group add
		// content and aa, which onReceive fills from the taskId and msgId extras, so code 01 with
		// taskId 7 and msgId 9 gives 01|<stamp>|7|9.
		if (code.equals("01") || code.equals("02") || code.equals("06") 
				|| code.equals("10") || code.equals("11") || code.equals("13") 
				|| code.equals("14") || code.equals("15") || code.equals("16")) {

			if(code.equals("02") || code.equals("06")){
				logValue = ReportLogWriter.joinFields(code, timestamp);
			}else{
				logValue = ReportLogWriter.joinFields(code, timestamp, content, aa);
			}
		} else if (code.equals("03")) {
			
			// Code 03 carries the value extra as a duration, e.g. 03|<stamp>|1500.
			logValue = ReportLogWriter.joinFields(code, timestamp, timeConsuming);
		} else if (code.equals("04")) {
		
			logValue = ReportLogWriter.joinFields(code, timestamp);
		} else if (code.equals("05")) {
		}

		// Code 05 and any unlisted code leave logValue empty, so nothing is written, but this
		// purge still runs on every call and deletes all log files once their total reaches 4096
		// bytes.
		ReportLogFile.purgeIfOversized();

		if (logValue != null && logValue.length() > 0) {
			final String param=logValue;
			final String applicationId=appId;
			// The token lookup, file write and upload all run on the executor rather than on the
			// broadcast thread.
			AoeGlobals.executor.execute(new Runnable() {

				@Override
				public void run() {
					String token=queryRecordValue(applicationContext,applicationId);
					ReportLogWriter.writeReportLog(applicationId,token, param);
					uploadPendingLogs(applicationContext);
				}

			});
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null)
			return;
		AoeLogger.writeLog(tag, "onRecieve:"+(intent.getAction()==null?"":intent.getAction()));
		if ("com.cmcc.aoe.business.report".equals(intent.getAction())) {
			// A missing key gives a null code, which makes uploadReportData throw on code.equals;
			// the catch below logs it.
			String code = intent.getStringExtra("key");
			if ("report".equals(code)) {
				uploadPendingLogs(context);
			} else {
				String timeConsuming = intent.getStringExtra("value");
				String appId = intent.getStringExtra("appId");
				String mUid = intent.getStringExtra("taskId");
				// A missing taskId becomes an empty string, while a missing msgId stays null.
				if (mUid == null) {
					mUid = "";
				}
				String exTime = intent.getStringExtra("msgId");

				try {
					uploadReportData(context, appId, code, timeConsuming, mUid, exTime);
				} catch (Exception e) {
					AoeLogger.writeLog(tag, "formatUploadData Exception:" + e.getMessage());
				}
			}
		} 
	}

}
