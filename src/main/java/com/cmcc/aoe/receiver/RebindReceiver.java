/*
 * Handles two control broadcasts. WAKEUP_APP_REBIND starts BindAoeService and passes along every
 * extra of the incoming broadcast. TO_CLOSE_AOE kills the listed process IDs on a new thread and
 * asks AoeUtil to stop the AOE service for this package. Any other action is only logged.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

/**
 * 
 * <p>Title: 广播接收类</p>
 * <p>Description: 接收重新bind/关闭AOE的广播</p>
 */
public class RebindReceiver extends BroadcastReceiver {
    
    private final String logTag = "RebindReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        AoeLogger.init(context, false);
        AoeLogger.logDebug(logTag, "onReveive...to start BindAoeService");
        String action = intent.getAction();
        if ("com.aoe.action.WAKEUP_APP_REBIND".equals(action)) {
            try {
                Intent i = new Intent(context, BindAoeService.class);
                if (intent.hasExtra("REBIND")) {
                    AoeLogger.logDebug(logTag, "start BindAoeService rebind"+context.getPackageName());
                    // putExtras below copies the incoming REBIND extra over this value, so only
                    // the key's presence is certain to survive.
                    i.putExtra("REBIND", "REBIND");
                }
                i.putExtras(intent);
                
                if(intent.hasExtra("debug_from")) {
                	AoeLogger.writeLog(logTag, "debugfrom:"+intent.getStringExtra("debug_from"));
                }
                AoeLogger.logDebug(logTag, "start BindAoeService ===cur:"+context.getPackageName());
                // startService can throw, for example under background-start limits on newer
                // Android; the catch logs it.
                context.startService(i);
            } catch (Exception e) {
                AoeLogger.logDebug(logTag, "Error:"+e.getMessage());
                e.printStackTrace();
            }
        }else if("com.aoe.action.TO_CLOSE_AOE".equals(action)) {
        	AoeLogger.writeLog(logTag, "colosaoe");
        	if(intent.hasExtra("debug_from")) {
            	AoeLogger.writeLog(logTag, "debugfrom:"+intent.getStringExtra("debug_from"));
            }
        	// Process.killProcess only succeeds for processes this app's uid may signal, normally
        	// its own.
        	final int[] pids = intent.getIntArrayExtra("pidarray");
        	if(pids!=null) {
	        	// The kills run on a separate thread, so the stop request below goes out without
	        	// waiting for them.
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						for(int i=0; i<pids.length;i++) {
							AoeLogger.writeLog(logTag, "kill:"+pids[i]);
							android.os.Process.killProcess(pids[i]);
						}
					}
				}).start();
        	}
            Intent i = new Intent();
            // The target package tells the stop call which app's service to close, and
            // "debug-rebind" is passed along as the third argument.
            i.putExtra("aoe_close_target_package", context.getPackageName());
            AoeUtil.sendStopAoeService(context, i, "debug-rebind");
        } else { 
            AoeLogger.writeLog(logTag, "nohand"+action);
        }
    }
}
