/*
 * Builds JSON-RPC 2.0 request bodies for the sync service from an Auth and call-specific values.
 * The token-login, error-code and generic request builders share one path. createJSONHeader
 * supplies the jsonrpc marker and an id from HttpUtils.generateString(2). createJSONParams fills a
 * params object with session, channel, version, client id, device id and alternating key/value
 * extras. Method and params are then attached. create and createLoginJSONObject assemble their
 * objects inline instead. The single instance is created lazily and holds no fields, so calls
 * share no state.
 */
package com.chinamobile.icloud.im.sync.model;

import android.text.TextUtils;

import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.icloud.im.sync.util.HttpUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectFactory {
	private static JSONObjectFactory _instance;

	private JSONObjectFactory() {
	}

	public static void appendJsonItem(JSONObject jsonObject, String header,
			Object value) throws JSONException {
		jsonObject.put(header, value);
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static JSONObjectFactory getInstance() {
		if (_instance == null) {
			_instance = new JSONObjectFactory();
		}
		return _instance;
	}

	/**
	 * Type codes understood by create(Auth, int).
	 */
	public static final int JSON_RPC_SYNC_ACK = 3;
	public static final int JSON_RPC_SYNC_CHECK = 2;

	private final static int FIRST = 1;

	public JSONObject create(Auth auth, int type) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		String method = "";
		jsonObject.put("jsonrpc", "2.0");
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("device_id", auth.getDeviceId());
		jsonParams.put("from", auth.getChannelId());
		// fall back to the default version when the apk version is empty
		jsonParams.put("version", TextUtils.isEmpty(auth.getApkVersion())?ContactManager.getVersion(null):auth.getApkVersion());
		jsonParams.put("sdk_version", ContactManager.getSdkVersion());
		switch (type) {
		case JSON_RPC_SYNC_CHECK:
			method = "contact/sync/check";
			break;
		case JSON_RPC_SYNC_ACK:
			method = "contact/sync/ack";
			break;
		// An unrecognised type returns only jsonrpc and id. The params built above are dropped and
		// no method is set.
		default:
			jsonObject.put("id", HttpUtils.generateString(2));
			return jsonObject;
		}
		jsonObject.put("method", method);
		// Only the check and ack requests get session, sync token and client id. They are added
		// after the switch, so the default branch never reaches them.
		jsonParams.put("session", auth.getSession());
		jsonParams.put("sync_token", auth.getToken());
		jsonParams.put("client_id", "4");
		jsonObject.put("params", jsonParams);
		jsonObject.put("id", HttpUtils.generateString(2));
		return jsonObject;
	}

	public JSONObject createAuthTokenLogin(Auth auth, String accessToken,
			String type, String org, String imsiCode,
			List<String> extraColumns) {

		try {
			JSONObject jsonObject = createJSONHeader();

			JSONObject jsonParams = null;
			// With an IMSI code an extra "imsi" pair is appended; without one the params stop at
			// token, token_type and sourceid.
			if (imsiCode != null) {
				jsonParams = createJSONParams(auth, auth.getApkVersion(),
						"token", accessToken, "token_type", type, "sourceid",
						org, "imsi", imsiCode);
			} else {
				jsonParams = createJSONParams(auth, auth.getApkVersion(),
						"token", accessToken, "token_type", type, "sourceid",
						org);
			}
			// extra_keys is written only for a non-empty list; a null or empty list leaves the key
			// out.
			if (extraColumns != null && extraColumns.size() > 0) {
				JSONArray jsonArray = new JSONArray(extraColumns);
				appendJsonItem(jsonParams, "extra_keys", jsonArray);
			}
			appendJsonItem(jsonObject, "method", "auth/token/login");
			appendJsonItem(jsonObject, "params", jsonParams);
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject createErroCodeCollect(Auth auth, String appVersion,
			Object... params) {
		return createRequestJson(auth, appVersion, "log/errorcode", params);
	}

	public JSONObject createJSONHeader() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("jsonrpc", "2.0");
		jsonObject.put("id", HttpUtils.generateString(2));
		return jsonObject;
	}

	/**
	 * The fixed fields are written first, so a caller pair with the same key, for example
	 * "version", overwrites them. session is omitted when the Auth has none.
	 */
	public JSONObject createJSONParams(Auth auth, String version,
			Object... params) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (auth.getSession() != null) {
				jsonObject.put("session", auth.getSession());
			}
			jsonObject.put("from", auth.getChannelId());
			jsonObject.put("version", version);
			jsonObject.put("client_id", "4");
			jsonObject.put("device_id", auth.getDeviceId());
			
			// params are key/value pairs
			if (params != null) {
				// Even positions are keys, converted with toString, so they must not be null; odd
				// positions are their values. For ("token", "t1", "sourceid", "s") this writes
				// token=t1 and sourceid=s. A trailing key with no value after it is never written.
				Object key = null;
				for (int i = 0; i < params.length; i++) {
					if (i % 2 == 0) {
						key = params[i].toString();
					} else {
						jsonObject.put(key.toString(), params[i]);
					}
				}
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The type picks the method and params: 1 SMS code, 2 and 3 mobile with password, 4 session, 5
	 * sms/get, 6 username login. Any other type leaves only jsonrpc and id.
	 */
	public JSONObject createLoginJSONObject(int type, String username,
			String code, String deviceId, String from, String version) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jsonrpc", "2.0");
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("device_id", deviceId);
			jsonParams.put("from", from);
			jsonParams.put("version", version);
			// client_id goes in as the number 4 here, whereas the other builders put the string
			// "4".
			jsonParams.put("client_id", 4);
			switch (type) {
			case 1:
				jsonObject.put("method", "auth/sms");
				jsonParams.put("mobile", username);
				jsonParams.put("code", code);
				jsonObject.put("params", jsonParams);
				break;
			case 2:
				jsonObject.put("method", "auth/weibo");
				jsonParams.put("mobile", username);
				// Type 2 sends two derived passwords: HttpUtils.Sha1 over a fixed prefix plus the
				// code, and HttpUtils.MD5 of the code.
				jsonParams.put("umc_password",
						HttpUtils.Sha1("fetion.com.cn:" + code));
				jsonParams.put("password", HttpUtils.MD5(code));
				jsonObject.put("params", jsonParams);
				break;
			case 3:
				jsonObject.put("method", "auth/feixin");
				jsonParams.put("mobile", username);
				jsonParams.put("password", code);
				jsonObject.put("params", jsonParams);
				break;
			case 4:
				jsonObject.put("method", "auth/session");
				jsonParams.put("session", username);
				jsonObject.put("params", jsonParams);
				break;
			case 5:
				(jsonObject).put("method", "sms/get");
				(jsonParams).put("device_id", deviceId);
				(jsonParams).put("mobile", username);
				(jsonObject).put("params", jsonParams);
				break;
			// Type 6 sends the uppercased HttpUtils.Sha1 of the fixed prefix plus the code, with
			// pwd_type 2.
			case 6:
				(jsonObject).put("method", "auth/login");
				(jsonParams).put("device_id", deviceId);
				(jsonParams).put("username", username);
				(jsonParams).put("pim_password", "");
				(jsonParams).put("password",
						HttpUtils.Sha1("fetion.com.cn:" + code).toUpperCase());
				(jsonParams).put("pwd_type", 2);
				(jsonObject).put("params", jsonParams);
				break;
			}

			jsonObject.put("id", HttpUtils.generateString(2));
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the other builders, a JSONException here yields the partly filled object rather
		// than null.
		return jsonObject;
	}

	/**
	 * Shared path used by createErroCodeCollect: header first, then params from createJSONParams,
	 * then method and params. Returns null on JSONException.
	 */
	public JSONObject createRequestJson(Auth auth, String appVersion,
			String method, Object... params) {
		try {
			JSONObject jsonObject = createJSONHeader();
			JSONObject jsonParams = createJSONParams(auth, appVersion, params);
			appendJsonItem(jsonObject, "method", method);
			appendJsonItem(jsonObject, "params", jsonParams);
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
