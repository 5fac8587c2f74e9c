/*
 * Looks up the device's mobile number from an authentication endpoint and caches it in
 * preferences, keyed by the SIM's IMSI. fetchMobileKey checks the network, the SIM and the APN.
 * Only when nothing is stored for that IMSI does it save the IMSI and call requestMobileKey.
 * requestMobileKey runs an AsyncHttpRequest carrying an AuthHeaderRequest on a new thread, and
 * MobileKeyCallback parses the JSON reply and writes the number under the same IMSI key. The class
 * is a process-wide singleton holding the application context.
 */
package com.cmcc.aoe.http;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.NetworkUtil2;
import com.cmcc.aoe.util.SimUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AoeHttpApi {
	private static AoeHttpApi instance;
	private final String tag = "AOEHttpApi";
	private Context appContext;

	private AoeHttpApi(Context context) {
		super();
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Double-checked lazy creation: the context from the first call sets appContext, and context
	 * arguments on later calls are ignored.
	 */
	public static AoeHttpApi getInstance(Context context) {
		if (instance == null) {
			synchronized (AoeHttpApi.class) {
				if (instance == null) {
					instance = new AoeHttpApi(context);
				}
			}
		}
		return instance;
	}

	private class MobileKeyCallback implements ResponseListener {
		/**
		 * A weak reference, so a pending request does not keep the context alive. If it has been
		 * cleared, get() yields null and that null is what saveKeyValue receives.
		 */
		private final WeakReference<Context> contextRef;
		private final String session;

		public MobileKeyCallback(Context context, String session) {
			this.contextRef = new WeakReference<Context>(context);
			this.session = session;
		}

		@Override
		public void onSuccess(Object obj) {
			// Only a String reply whose resultcode is "000" is stored, with its mobilenumber value
			// saved under the session key. Other codes are logged, a reply without resultcode is
			// ignored, and malformed JSON only prints a stack trace.
			if (obj != null && obj instanceof String) {
				try {
					JSONObject json = new JSONObject((String) obj);
					if (json.has("resultcode")) {
						String code = json.getString("resultcode");
						if ("000".equals(code)) {
							String result = json.getString("mobilenumber");
							PushSettings.saveKeyValue(contextRef.get(), session, result);
							AoeLogger.writeLog(tag, "getMobileKey result = " + result + "    json = " + code);
						} else {
							AoeLogger.writeLog(tag, "error result is :" + json.toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(int code, String summary) {
			AoeLogger.writeLog(tag, "code :" + code + ",summary :" + summary);
		}
	}

	/**
	 * <p>
	 * desc: sdk向移动pass获取密钥信息<br/>
	 * 
	 */
	@Deprecated
	public void fetchMobileKey() {
		if (!NetworkUtil2.isNetworkAvailable(appContext)) {
			AoeLogger.writeLog(tag, "getMobileKey Network is No");
			return;
		}
		String imsi = SimUtil.getSubscriberId(appContext);
		// phoneinfo is the number previously cached under this IMSI. A non-empty value means an
		// earlier lookup succeeded, and no request is made.
		String phoneinfo = PushSettings.getValue(appContext, imsi);
		String apnName = AoeUtil.getActiveNetworkExtra(appContext);
		boolean matchRightApn = false;
		// The active network's extra info must equal one of two accepted APN names; anything else
		// blocks the request.
		if ("cmnet".equals(apnName) || "cmwap".equals(apnName)) {
			matchRightApn = true;
		}
		if ((!TextUtils.isEmpty(imsi)) && SimUtil.isCmccImsi(imsi, appContext) && matchRightApn) {
			if (TextUtils.isEmpty(phoneinfo)) {
				PushSettings.saveImsi(appContext, imsi);
				requestMobileKey(imsi);
			}
		} else {
			AoeLogger.writeLog(tag, "getMobileKey imsi is null or not cmcc or norightapn");
			AoeLogger.writeLog(tag,
					"imsi = " + imsi + " ,isrightApn = " + matchRightApn + " ,isCMCCSim = " + SimUtil.isCmccImsi(imsi, appContext));
		}
	}

	/**
	 * The session string is the IMSI. It is used in the log and as the preference key that the
	 * callback writes to.
	 */
	private void requestMobileKey(String session) {
		AuthHeaderRequest authHeaderReq = new AuthHeaderRequest(appContext);
		String imsi = session;
		ResponseListener respListener = new MobileKeyCallback(appContext, imsi);
		SimpleHttpClient simpleClient = new SimpleHttpClient();

		AsyncHttpRequest asyncReq = new AsyncHttpRequest(simpleClient, authHeaderReq, respListener);

		AoeLogger.writeLog(tag, "getMobileKey sendRequest = " + session);
		// Each call starts a new thread, so listener callbacks run off the caller's thread.
		new Thread(asyncReq).start();
	}

}
