/*
 * Runs as a short-lived started service that makes sure the shared AoeManager has a callback
 * registered, passes incoming intents and events on to it, and then stops itself for that start
 * id. On API 26 and later, onCreate first puts the service in the foreground. onStartCommand then
 * does the following in order: it rebinds when no callback exists or the intent carries REBIND,
 * and delivers any key_tp_msg payload. It then hands the intent to TpManager, sends a requested
 * event, and reports the stored openid and token. Finally it either rebinds again or sends the
 * default event. validateAndRebind reads the app id and callback class name from the manifest, and
 * rebindCallback instantiates that class by reflection to initialise AoeManager.
 */
package com.cmcc.aoe;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.cmcc.aoe.callback.AoeCallback;
import com.cmcc.aoe.callback.AoeManager;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.tp.TpManager;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.NotificationUtil;

@SuppressWarnings("deprecation")
public class BindAoeService extends Service {
	private final String tag = "BindAoeService";
	/**
	 * Event type sent at the end of onStartCommand when a callback is already registered and no
	 * REBIND extra is present.
	 */
	private final int defaultEventType = 22;
	public BindAoeService() {
		super();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding always returns null, so all work arrives through onStartCommand.
		return null;
	}

	@Override
	public void onCreate() {
		AoeLogger.init(getApplicationContext(), false);
		AoeLogger.logDebug(tag, "oncreate:"+getPackageName()+" ,pid="+android.os.Process.myPid());
		
		final Context context = getApplicationContext();
		// On API 26 and later the service posts a foreground notification before any other setup.
		// The notification id comes from stored preferences rather than a fixed constant.
		if (Build.VERSION.SDK_INT >= 26) { // O
			Notification.Builder b = NotificationUtil.createBuilder(context);
			int foregroundId = PushSettings.PrefsStore.getForegroundId(context);
			AoeLogger.writeLog(tag, "foregroundId " + foregroundId);
			startForeground(foregroundId, b.build());
		}
		
		
		long time = System.currentTimeMillis();
		 
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		AoeLogger.logDebug(tag, "ondestroy:"+getPackageName());
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent orginint, int flags, int startId) {
		final Context context = getApplicationContext();
		
		AoeLogger.logDebug(tag, "===onstartin======cur:"+getPackageName()+" ,pid="+android.os.Process.myPid());
		// With no intent there is nothing to route, so the method returns at once and does not
		// call stopSelf.
		if (orginint == null) {
			AoeLogger.writeLog(tag, "  onStartCommand  intent = null ");
			//当前服务退出
			return START_NOT_STICKY;
		}
		Intent intent = orginint;
		
		if (intent.hasExtra("debug_from")) {
			AoeLogger.writeLog(tag, "reqbindfrom:"+intent.getStringExtra("debug_from"));
		}
		
		final boolean callbackIsNull = (AoeManager.getCallback() == null);
		// Rebinds when no callback is registered yet, or when the sender forces it with the REBIND
		// extra. A rebind reason of reason_messenger_null first destroys the manager, so init
		// starts from a torn-down state.
		if (callbackIsNull || intent.hasExtra("REBIND")) {
			AoeLogger.writeLog(tag, "===onstart=bind======cur:"+getPackageName());
			
			String rebindReason = intent.getStringExtra("key_rebind_reason");
			if (rebindReason != null) {
				AoeLogger.logDebug(tag, "rebindReason = "+rebindReason);
				if ("reason_messenger_null".equals(rebindReason)) {
					AoeManager.getInstance().destroy();
				}
			}
			
			validateAndRebind(this);
			// Checked again after the rebind, because validateAndRebind may have installed a
			// callback. A key_tp_msg payload is delivered only if one now exists; otherwise the
			// payload is dropped.
			boolean callbackNotNull = (AoeManager.getCallback() != null);
			
			byte[] sysmsg = intent.getByteArrayExtra("key_tp_msg");
			if (sysmsg != null && callbackNotNull) {
				AoeManager.getCallback().onNotifyData(0, sysmsg);
			}
		}
		
		//处理tp action
		TpManager.getInstance().handleTpIntent(context, intent);
		
		String act = intent.getAction();
		
		
		// The isEmpty test guards against a null action before equals is called. For the event
		// action, the type falls back to 0 when the extra is missing.
		if ((!TextUtils.isEmpty(act))&&act.equals("com.cmcc.aoe.event")) {
			//发送event
			int eventType = intent.getIntExtra("com.cmcc.aoe.event.type", 0);
			AoeLogger.writeLog(tag, "sendev act:"+act);
			// If there is still no callback, the bind is retried. validateAndRebind returns 0
			// unless it throws, so the event is sent whenever no exception occurs. The service
			// then stops here and skips the token report below.
			if (AoeManager.getCallback() == null) {
				int ret = validateAndRebind(this);
				AoeLogger.writeLog(tag, "====bind:"+ret);
				if (ret == 0) {
					AoeManager.getInstance().sendEvent(eventType);
				}
				stopSelf(startId);
				return START_NOT_STICKY;
			}
			
			AoeLogger.writeLog(tag, "send event :" + eventType);
			AoeManager.getInstance().sendEvent(eventType);
		}
		
		
		// The openid and token are reported only when a callback exists and both stored values are
		// non-empty. The bundle also carries the app id, the package name and eventType 72.
		String openid  = PushSettings.PrefsStore.getPhoneInfo(context);
		String tokenid = PushSettings.PrefsStore.getToken(context);
		if (AoeManager.getCallback() != null && !TextUtils.isEmpty(openid) && !TextUtils.isEmpty(tokenid)){
			Bundle data = new Bundle();
			data.putString("appid",AoeUtil.getAppIdFromManifest(context));
			data.putString("packageName",context.getPackageName());
			data.putString("openid",openid);
			data.putString("token",tokenid);
			
			data.putInt("eventType", 72);
			AoeManager.getInstance().sendEventMsg(data);
		}
		
		
		// Final dispatch: with no callback or with REBIND set, the service binds once more and
		// stops; otherwise it sends defaultEventType. A REBIND intent therefore runs
		// validateAndRebind twice in one call.
		if ((AoeManager.getCallback() == null) || intent.hasExtra("REBIND")) {
			AoeLogger.writeLog(tag, "tobind130");
			validateAndRebind(this);
			stopSelf(startId);
			AoeLogger.writeLog(tag, "start end");
			return START_NOT_STICKY;
		} else {
			AoeLogger.writeLog(tag, "====flag132====");
			AoeManager.getInstance().sendEvent(defaultEventType);
		}
		AoeLogger.writeLog(tag, "====ingnore===startact:"+act);
		
		
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * 处理绑定逻辑
	 * 
	 * @param context
	 * @return
	 */
	private int validateAndRebind(Context context) {

		// 获取AppId
		int resultCode = 0;
		// Both the app id and the callback class name come from the manifest. If either is
		// missing, the RuntimeException escapes onStartCommand, so a misconfigured host app fails
		// on the first start instead of running without a callback.
		String appId = AoeUtil.getAppIdFromManifest(context);
		// 内部处理回调对象

		String innerData = AoeUtil.getAoiCallbackConfig(context);
		if (innerData == null || appId == null) {
			AoeLogger.logDebug(tag, "======Warn Config=====AndroidManifest config error，appid_with_aoe和aoicallback 必须配置");

			throw new RuntimeException("AndroidManifest配置中必须配置appid_with_aoe和aoicallback，请参考官方集成文档配置。");
		}
		rebindCallback(appId, innerData);
		return resultCode;
	}

	/**
	 * Loads the configured class by name and creates it with its no-arg constructor. If the
	 * manager already holds a callback, init gets null and true, so the existing callback is
	 * reused. Otherwise the new instance receives the application context and is passed in with
	 * false. A class that is missing, cannot be instantiated or is not an AoeCallback is only
	 * logged, and the manager is left unchanged.
	 */
	private void rebindCallback(String appId, String innerData) {
		try {
			AoeLogger.logDebug(tag, "rebindCallback enter :" + innerData + ".");
			Class<?> cls = Class.forName(innerData);
			AoeLogger.logDebug(tag, "beforeNew");
			Object obj = cls.newInstance();
			AoeLogger.logDebug(tag, obj != null ? "Reflection,found AoeCallback" : "Reflection,not found call back");
			if (obj instanceof AoeCallback) {
				AoeLogger.writeLog(tag, "rebind AoiSDK ");
				if (AoeManager.getCallback() != null) {
					// 如果回调对象不为空，则利用原来的回调对象
					AoeManager.getInstance().init(getApplicationContext(), appId, null, true,
							10001);
				} else {
					AoeCallback cb = (AoeCallback) obj;
					cb.setContext(getApplicationContext());
					// 否则重新传一个回调对象
					AoeManager.getInstance().init(getApplicationContext(), appId, cb, false,
							10001);
				}
			} else {
				AoeLogger.writeLog(tag, "====Warn config======callback Error!!!");
			}
		} catch (ClassNotFoundException e) {
			AoeLogger.writeLog(tag, "====Warn config======ClassNotFound:" + e.getMessage() + "," + e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			AoeLogger.writeLog(tag, "====Warn config======InstantiationException:" + e.getMessage() + "," + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			AoeLogger.writeLog(tag, "====Warn config======e:" + e.getMessage() + e.toString());
			e.printStackTrace();
		}
	}
}
