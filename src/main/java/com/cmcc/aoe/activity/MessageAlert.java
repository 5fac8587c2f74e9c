/*
 * Shows a download confirmation dialog built from intent extras and, on confirm, queues the file
 * with the system DownloadManager and records a report entry. onCreate reads appId, taskId and
 * msgId into fields, fills the title, message and two button labels, and wires confirm to
 * startDownload and cancel to finish. startDownload closes the dialog, checks the url, limits the
 * download to Wi-Fi without roaming and saves into the public Downloads folder. After a successful
 * enqueue it calls saveUploadRecord, which writes a code 09 line through ReportLogWriter under the
 * app's stored token.
 */
package com.cmcc.aoe.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.aoe.business.ReportLogWriter;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.NetworkUtil2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageAlert extends Activity {

	private DownloadManager downloadManager;
	private String appId, taskId, msgId;

	/**
	 * Returns the token stored for appId, or an empty string when no AppInfo row exists.
	 */
	private String queryRecordValue(Context applicationContext,String appId){
		AppInfo appinfo=AppDao.getInstance(applicationContext).queryByAppId(appId);
		if(appinfo!=null){
			return appinfo.getToken();
		}
		return "";
	}
	
	
	/**
	 * 下载开始后写入上报记录
	 */
	private void saveUploadRecord() {
		String token=queryRecordValue(this, appId);
		String code, timestamp;

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		timestamp = dateFormat.format(new Date(System.currentTimeMillis()));

		// Code 09 marks a started download; with taskId 7 and no msgId the value becomes
		// 09|<stamp>|7|0, where the stamp is formatted yyyyMMddHHmmss.
		code = "09";
		// A missing msgId is written back into the field as 0 so the record keeps four fields.
		if (msgId == null)
			msgId = "0";
		String logValue = ReportLogWriter.joinFields(code,timestamp
				,taskId,msgId);

		if (!"".equals(logValue)) {
			ReportLogWriter.writeReportLog(appId,token, logValue);
		}

	}


	@SuppressLint("NewApi")
	private void startDownload(Intent intent) {
		// The dialog is finished first; the rest of the method still runs, so failures are
		// reported only by toast and log.
		this.finish();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("loadTitle");
		if(url == null){
			Toast.makeText(MessageAlert.this, "下载地址错误", Toast.LENGTH_LONG).show();
			return;
		}
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri uri;
		try {
			uri = Uri.parse(url);

		} catch (Exception e) {
			Toast.makeText(MessageAlert.this, "下载地址错误", Toast.LENGTH_LONG).show();
			AoeLogger.writeLog(tag, "ERROR >>> Download parse url Exception:"+ e.getMessage());
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(uri);

		if (title != null) {
			request.setTitle(title);
		}

		// From API level 11 the file is also offered to the media scanner and the notification
		// stays visible after completion.
		if (Build.VERSION.SDK_INT >= 11) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		
		//设置可在通知栏和下载程序界面显示
		request.setVisibleInDownloadsUi(true);
		// Only Wi-Fi is allowed, which matches onCreate prefixing the confirm label with WIFI when
		// the device is not on Wi-Fi.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);

		// When the parsed uri has no last path segment, the name falls back to the text after the
		// final slash of the raw url; with no slash at all, lastIndexOf gives -1 and the whole url
		// is used.
		String fileName = uri.getLastPathSegment();
		if (TextUtils.isEmpty(fileName)) {
			int idex = url.lastIndexOf('/');
			fileName = url.substring(idex + 1);
		}
		try {
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, fileName);
			long id = downloadManager.enqueue(request);
			Log.d("DownloadReceiver", "request id = " + id);
			
			// The report record is written only after enqueue succeeds; an exception while setting
			// the destination or enqueueing skips it and is logged.
			saveUploadRecord();
		} catch (Exception e) {
			AoeLogger.writeLog(tag, "ERROR >>> FileName cannot be null Exception:"+ e.getMessage());
		}

	}

	/**
	 * Holds the runtime simple class name used as the log tag.
	 */
	private final String tag = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name at runtime, so the host app must ship an
		// alert_message layout with message, confirm and cancle ids.
		this.setContentView(getResources().getIdentifier("alert_message",
				"layout", getPackageName()));

		final Intent intent = getIntent();
		appId = intent.getStringExtra("appId");
		taskId = intent.getStringExtra("taskId");
		msgId = intent.getStringExtra("msgId");

		String dialogTitle = intent.getStringExtra("dialogTitle");
		if (dialogTitle == null) {
			dialogTitle = "提示";
		}
		this.setTitle(dialogTitle);
		TextView message = (TextView) findViewById(getResources()
				.getIdentifier("message", "id", getPackageName()));
		String dialogMsg = intent.getStringExtra("dialogMsg");
		if (dialogMsg != null) {
			message.setText(dialogMsg);
		}

		Button confirm = (Button) findViewById(getResources().getIdentifier(
				"confirm", "id", getPackageName()));
		// The left button is the confirm action; its label comes from the leftButton extra and
		// otherwise keeps the layout's text.
		String title = intent.getStringExtra("leftButton");
		if (title != null) {
			if (!NetworkUtil2.isWifi(this)) {
				title = "WIFI" + title;
			}
			confirm.setText(title);
		}
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageAlert.this.startDownload(intent);
			}
		});

		Button cancle = (Button) findViewById(getResources().getIdentifier(
				"cancle", "id", getPackageName()));
		title = intent.getStringExtra("rightButton");
		if (title != null) {
			cancle.setText(title);

		}
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageAlert.this.finish();
			}
		});
	}

}
