/*
 * Receives an intent whose active_type extra names an event, hands it to the matching SDK entry
 * point, and then closes itself. onCreate first pins the window to the top-left corner at a fixed
 * size, then switches on the type. A self-open sends a sync message, and a push result calls
 * AoeManager.start3. A payload goes to the registered TpCallback or to TpUtil, and a custom
 * notification click is decoded from the key_bundle extra and dispatched by PushTypeHandler.
 * onStart calls finish, so each launch does its work in onCreate and is torn down right after.
 */
package com.cmcc.aoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cmcc.aoe.callback.AoeManager;
import com.cmcc.aoe.codec.PushTypeHandler;
import com.cmcc.aoe.tp.TpCallback;
import com.cmcc.aoe.tp.TpUtil;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

/**
 * 推送之后的业务处理，例如自己打开的时候，系统内部通知业务，例如同步业务
 */
public class AoePushActivity extends Activity {
	
	final String tag = "AoePushActivity";
	final String activeTypeKey = "active_type";
	final String activeEventKey = "active_event";
	
	/** 推送结果 */
	final int pushResultType = 1;
	/** 自己打开:本类 */
	final int selfOpenType = 2;
	/**
	 * Codes 2003 and 2004 share one switch with the small codes 1 and 2, so every value must stay
	 * distinct or the case labels will not compile.
	 */
	final int payloadType = 2003;
	final int customNotiType = 2004;

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle saveinstance) {
		super.onCreate(saveinstance);
		int x=0;
		int y=0;
		// The window is placed at x=0, y=0 with a fixed 900 by 1000 pixel size; the top-left
		// gravity set below makes the offsets count from that corner.
		int width=900;
		int height=1000;
		Window window = getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = x;
		params.y = y;
		params.height = height;
		params.width = width;
		window.setAttributes(params);
		
		Intent intent = getIntent();
		if (null != intent) {
			// A missing active_type yields -1, which falls to the default branch and does nothing.
			int eventType = intent.getIntExtra(activeTypeKey, -1);
			String eventName = intent.getStringExtra(activeEventKey);
			// 记录启动事件信息
			AoeLogger.writeLog(tag, "===> activity intent type = " + eventType + " ,event = " + eventName);
			switch (eventType) {
			case selfOpenType:// 自己打开
				AoeManager.sendSyncMessage(this);
				break;
			case pushResultType:// 推送结果
				AoeManager.start3(getApplicationContext());
				AoeLogger.writeLog(tag, "===> PUSH_RESULT");
				break;
			case payloadType:// 透传
				//透传有自定义观察者的情况下，这里不为空
				TpCallback tpCallback=AoeManager.getInstance().getTpCallback();
				if (tpCallback!=null) {
					tpCallback.initWithActivity(this, intent.getBundleExtra("key_bundle"));
					
				}else{
					TpUtil.getInstance().initTpPush(this, false);
				}
				break;
			case customNotiType:
				Bundle bundle = intent.getBundleExtra("key_bundle");
				// A click without key_bundle is dropped before any dispatch or log.
				if (null == bundle) {
					return;
				}
				String mseq = bundle.getString("mseq");
				String taskId = bundle.getString("taskId");
				String msgId = bundle.getString("msgId");
				String pushProperty = bundle.getString("pushProperty");
				// Bundle.getInt returns 0 when pushType is absent.
				int pushType = bundle.getInt("pushType");
				String activateValue=bundle.getString("key_activate");
				PushTypeHandler.dispatchNotification(this, pushType, pushProperty, AoeUtil.getAppIdFromManifest(this),msgId,taskId,activateValue);
				String info = "custom noti clicked taskId=" + taskId + " ,msgId=" 
						+ msgId + " ,pushType=" + pushType + " ,property=" + pushProperty;	
				AoeLogger.writeLog(tag, info);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		AoeLogger.logInfo(tag, "===> activity onDestroy");
		super.onDestroy();

	}

	
	@Override
	protected void onStart() {
		super.onStart();
		AoeLogger.logInfo(tag, "===> activity onStart");
		// Finishing here closes the activity as soon as it starts; the dispatch in onCreate has
		// already run synchronously.
		finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		AoeLogger.logInfo(tag, "===> activity hasFocus"+hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}


}
