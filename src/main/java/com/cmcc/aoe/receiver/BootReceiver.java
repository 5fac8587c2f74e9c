/*
 * On boot completion, user unlock (USER_PRESENT) or an incoming SMS, schedules
 * AoeUtil.keepAliveAndRebind on the shared executor and passes it the triggering action. Every
 * other action is ignored.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

/**
 * 
 * <p>Title: 广播接收类</p>
 * <p>Description: 用于接收系统启动或用户解锁等广播</p>
 * 
 */
public class BootReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        AoeLogger.init(context, false);
        // The application context is kept for the executor task, which can outlive this onReceive
        // call.
        final Context appContext = context.getApplicationContext();
        final String action = intent.getAction();
        //BOOT_COMPLETED :系统启动完成后(开机)会接收到这条广播
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) 
        || Intent.ACTION_USER_PRESENT.equals(action) 
        || Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
        	// The work is handed to the executor so onReceive returns quickly, and the action
        	// string goes along so the rebind routine gets the trigger.
        	AoeGlobals.executor.execute(new Runnable() {
				
				@Override
				public void run() {
					AoeLogger.writeLog("BootReceiver", "on receive BroadcastReceiver is " + action+","+appContext.getPackageName());
					AoeUtil.keepAliveAndRebind(appContext, action);
				}
			});
        }
    }
}
