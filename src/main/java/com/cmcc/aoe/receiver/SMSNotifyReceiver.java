/*
 * Handles the tap on notifications posted by SMSDataReceiver. Type "3" opens the URL in a viewer;
 * any other type launches this app's launcher activity. After a successful launch it queues a "08"
 * report on the executor, with the current time and msgId, written through ReportLogWriter using
 * the token stored in AppDao. Exceptions are only logged.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cmcc.aoe.business.ReportLogWriter;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.util.AoeLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * <p>Title: 广播接收类</p>
 * <p>Description: 用于接收短信指令数据类型广播</p>
 */
public class SMSNotifyReceiver extends BroadcastReceiver {
    
	/**
	 * The report time is formatted as yyyyMMddHHmmss in the default time zone.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
    @Override
    public void onReceive(Context context, Intent intent) {
        AoeLogger.init(context, false);
        final Context appContext  = context.getApplicationContext();
        try {
        	
            String action = intent.getAction();
            if("com.aoe.action.SMSNotify".equals(action)){
                AoeLogger.writeLog("SMSWakeupReciever", "on Receive SMSNotify action"+context.getPackageName());
                String appid = intent.getStringExtra("appid");
                final String msgId = intent.getStringExtra("msgid");
                String type = intent.getStringExtra("type");
                String uri = intent.getStringExtra("url");
                // "3" is the type field carried in the SMS payload; a null url makes Uri.parse
                // throw, and the catch then skips the report.
                if("3".equals(type)){
                    Uri uriUrl = Uri.parse(uri);
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(urlIntent);
                }else{
                    PackageManager lanch=context.getPackageManager();
                    String packageName=context.getPackageName();
                    Intent i=lanch.getLaunchIntentForPackage(packageName);
                    // A null launch intent fails in startActivity and is caught, which also skips
                    // the report.
                    context.startActivity(i);
                }
                // The report is queued only after the launch succeeded, because any earlier
                // exception jumps straight to the catch.
                AoeGlobals.executor.execute(new Runnable() {
					
					 @Override
					 public void run() {
						 String token = getBoundValue(appContext,appid);
			             String key = "08";
			             String midStr = SMSNotifyReceiver.timeFormat.format(new Date(System.currentTimeMillis()));
			             String reportLog = ReportLogWriter.joinFields(new String[] {key, midStr, msgId});
			             // An empty joined line means nothing is written.
			             if("".equals(reportLog)){
			             }else{
			                ReportLogWriter.writeReportLog(appid, token, reportLog);
			             }
					}
				});
              
            }
        } catch (Exception e) {
            AoeLogger.writeLog("SMSWakeupReciever", "Exception:" + e.getMessage());
        }
    }

    /**
     * 获取数据库中的Token
     * 
     * @return
     */
    private String getBoundValue(Context context,String appid) {
        // Returns the stored token for the appId, or "" when no row exists.
        AppInfo appinfo = AppDao.getInstance(context).queryByAppId(appid);
        if(null != appinfo){
            return appinfo.getToken();
        }
        return "";
    }
    
}
