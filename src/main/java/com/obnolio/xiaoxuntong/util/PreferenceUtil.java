/*
 * Wraps one private SharedPreferences file in a process-wide singleton, with typed getter and
 * setter pairs for login, notice, class, camera, SDK and web-view state. Each getter supplies its
 * own default when its key is absent. Most setters write with commit, which blocks until the write
 * finishes; a few use apply, which returns at once. Some keys are made per user by appending the
 * current user id or an account number to a prefix. putKeyValue, getKeyValue and removeKeyValue
 * keep a separate string map as one AES-encrypted JSON object under a single key.
 */
package com.obnolio.xiaoxuntong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import org.json.JSONObject;

/**
 * 描述： SharedPreferences类
 */
public class PreferenceUtil {
	/**
	 * Prefix joined with a notice key by saveOpenedNoticeKey, giving one boolean entry per opened
	 * notice.
	 */
	private static final String MS_OPENED_NOTICE_KEY = "ms_opened_notice_";

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile PreferenceUtil instance;

	/**
	 * Null only when the instance was built from a null Context. setSdkCallback is the one method
	 * that fills it in later.
	 */
	private SharedPreferences prefs;
	//保存分享json
	public static String SHARE_JSON_KEY="ms_share_json";

	public static String LOGIN_ROLE_KEY = "ms_login_successed_role_";
	public static String SID_KEY = "ms_sid";

	/**
	 * Name of the single preferences file that every method of this class reads and writes.
	 */
	private static final String MS_PREFERENCE = "ms_preference";
	private static final String MS_PRE_CITY_CODE = "ms_pre_city_cod";
	private static final String MS_PRE_NOTICE_TYPE = "ms_pre_notice_type";
	private static final String MS_PRE_NOTICE_SELECTED_SCHOOL_ID = "ms_pre_notice_selected_school_id";
	private static final String MS_PRE_EVALUATE_SELECTED_SCHOOL_ID = "ms_pre_evaluate_selected_school_id";
	private static final String MS_PRE_NOTICE_CLIENT_ID = "ms_pre_notice_client_id";
	private static final String MS_PRE_AUTOLOGIN_TOKEN = "ms_pre_autologin_token";
	private static final String MS_PRE_AUTOLOGIN = "ms_pre_is_autologin";
	private static final String MS_PRE_MAC_ADDRESS = "ms_pre_mac_address";
	private static final String MS_PRE_SHOW_GUIDE = "ms_pre_show_guide";
	private static final String MS_PRE_SCAN_QRCODE_IS_CODE = "ms_pre_scan_qrcode_is_code";
	private static final String MS_IS_SHOW_LAUNCH = "ms_is_show_launch_";
	private static final String MS_PRE_LAUNCH_INFO = "ms_pre_launch_info";
	private static final String MS_PRE_CLASS_ID = "ms_pre_class_id";
	private static final String MS_PRE_CLASS_NAME = "ms_pre_class_name";
	private static final String MS_H5_APPINFO_PARAM = "ms_h5_appinfo_param_";
	private static final String MS_H5_APPINFO_URL = "ms_h5_appinfo_url_";
	private static final String MS_H5_APPINFO_MARKOPEN = "ms_h5_appinfo_mark_open_";
	private static final String MS_PRE_ECCODE = "ms_pre_eccode";
	private static final String MS_CHOICE_ECCODE = "ms_choice_eccode_";
	private static final String MS_WEB_JSON = "ms_web_json";
	private static final String MS_PRE_WEBVIEW_URL = "ms_webview_url_";
	private static final String MS_INSTALL = "ms_install";
	private static final String MS_PRE_ACCOUNT_MANAGER_PHONE = "ms_pre_account_manager_phone";
	private static final String MS_PRE_UPDATE_CACHE_TIME = "ms_pre_update_cache_time";
	private static final String MS_PRE_USER_SECURITY_FLAG = "ms_pre_user_security_flag";
	private static final String MS_PRE_SAFE_NOTICE_BY_MSID = "ms_safe_notice_";
	private static final String MS_IS_SHOW_EVA_DIALOG = "ms_is_show_eva_dialog_";
	private static final String MS_IS_GUEST = "ms_is_guest";
	private static final String MS_IS_STUDENT = "ms_is_stuent";
	private static final String MS_CAMERA_PATH = "ms_camera_path";
	private static final String MS_TIKET = "ms_tiket";
	private static final String MS_KEY_VALUE = "ms_key_value";
	private static final String MS_CAMERA_TOKEN = "ms_camera_token";
	private static final String MS_CAMERA_TOKEN_TIME = "ms_camera_token_time";
	private static final String MS_CAMERA_Last_Id = "ms_camera_last_id";
	private static final String SDK_CALLBACK_PACKNAME = "ms_sdk_callback";

	private PreferenceUtil() {
		prefs = MSApplication.getInstance().getSharedPreferences(MS_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * With a null context, prefs stays null and only a log line is written. Every method except
	 * setSdkCallback needs prefs to be set.
	 */
	private PreferenceUtil(Context context) {
		if (context != null) {
			prefs = context.getSharedPreferences(MS_PREFERENCE, Context.MODE_PRIVATE);
		} else {
			AppLog.info("dcc", "PreferenceUtils context is null");
		}
	}

	/**
	 * Builds the instance on first use only. Whichever getInstance overload runs first decides
	 * which constructor is used.
	 */
	public static PreferenceUtil getInstance() {
		if (instance == null) {
			synchronized (PreferenceUtil.class) {
				if (instance == null) {
					instance = new PreferenceUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * The context matters only on the very first call; once instance exists, it is returned as is
	 * and this context is ignored.
	 */
	public static PreferenceUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (PreferenceUtil.class) {
				if (instance == null) {
					instance = new PreferenceUtil(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Removes every key in the file and commits synchronously, including the per-user entries, the
	 * encrypted map and the login values.
	 */
	public void clear(long clientId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	public String getPreCityCode() {
		// Empty string when no city code is stored, as with most string getters here.
		return prefs.getString(MS_PRE_CITY_CODE, "");
	}

	public void setPreCityCode(String cityCode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_PRE_CITY_CODE, cityCode);
		editor.commit();
	}

	public void setPreNoticeType(int preNoticeType) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(MS_PRE_NOTICE_TYPE, preNoticeType);
		editor.commit();
	}

	public int getPreNoticeType() {
		// Returns 1 when no notice type has been stored.
		return prefs.getInt(MS_PRE_NOTICE_TYPE, 1);
	}

	public void setPreNoticeSelectedSchoolId(long nSchoolId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(MS_PRE_NOTICE_SELECTED_SCHOOL_ID, nSchoolId);
		editor.commit();
	}

	public void setPreEvaluateSchoolId(long nSchoolId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(MS_PRE_EVALUATE_SELECTED_SCHOOL_ID, nSchoolId);
		editor.commit();
	}

	public void setPreNoticeClientId(long id) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(MS_PRE_NOTICE_CLIENT_ID, id);
		editor.commit();
	}

	public void setLastTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		// Stored with commit under a literal key rather than one of the constants above.
		editor.putLong("ms_last_time", time);
		editor.commit();
	}

	public long getPreNoticeClientId() {
		// Returns 0 when no client id has been stored.
		return prefs.getLong(MS_PRE_NOTICE_CLIENT_ID, 0);
	}

	public void setPreAutologinToken(String token) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_PRE_AUTOLOGIN_TOKEN, token);
		// Written with apply, so the token is visible in memory at once but reaches disk in the
		// background, unlike the commit-based setters.
		editor.apply();
	}

	public String getPreAutologinToken() {
		return prefs.getString(MS_PRE_AUTOLOGIN_TOKEN, "");
	}

	public void setPreAutologin(boolean isCheck) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_PRE_AUTOLOGIN, isCheck);
		editor.apply();
	}

	public boolean isPreAutologin() {
		// Written with apply by setPreAutologin; false when never set.
		return prefs.getBoolean(MS_PRE_AUTOLOGIN, false);
	}

	public void setPreMacAddress(String macaddress) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_PRE_MAC_ADDRESS, macaddress);
		editor.commit();
	}

	public String getPreMacAddress() {
		return prefs.getString(MS_PRE_MAC_ADDRESS, "");
	}

	public void setPreShowGuide(boolean isShow) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_PRE_SHOW_GUIDE, isShow);
		editor.commit();
	}

	public boolean isPreShowGuide() {
		// Returns true until setPreShowGuide stores a value.
		return prefs.getBoolean(MS_PRE_SHOW_GUIDE, true);
	}

	public boolean isPreScanQrcodeIsCode() {
		return prefs.getBoolean(MS_PRE_SCAN_QRCODE_IS_CODE, false);
	}

	public void setDisplayLaunch(boolean isShow) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_IS_SHOW_LAUNCH, isShow);
		AppLog.verbose("DisplayLaunch", "setDisplayLaunch=" + isShow);
		editor.commit();
	}

	public boolean isDisplayLaunch() {
		// Reads the flag twice, once for the log line and once for the result.
		AppLog.verbose("DisplayLaunch", "getDisplayLaunch=" + prefs.getBoolean(MS_IS_SHOW_LAUNCH, false));
		return prefs.getBoolean(MS_IS_SHOW_LAUNCH, false);
	}

	public void setLaunchInfo(String substring) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_PRE_LAUNCH_INFO, substring);
		AppLog.verbose("LaunchInfo", "setLaunchInfo=" + substring);
		editor.commit();
	}

	public String getLaunchInfo() {
		AppLog.verbose("LaunchInfo", "getLaunchInfo=" + prefs.getString(MS_PRE_LAUNCH_INFO, ""));
		return prefs.getString(MS_PRE_LAUNCH_INFO, "");
	}

	public void setPreClassId(long classId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(MS_PRE_CLASS_ID, classId);
		editor.commit();
	}

	public long getPreClassId() {
		// Returns -1 when no class has been stored.
		return prefs.getLong(MS_PRE_CLASS_ID, -1);
	}

	public void setPreClassName(String className) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_PRE_CLASS_NAME, className);
		editor.commit();
	}

	public String getPreClassName() {
		return prefs.getString(MS_PRE_CLASS_NAME, "");
	}

	/**
	 * Keys are made per user from the current user id. For user 42 the entries are
	 * ms_h5_appinfo_param_42, ms_h5_appinfo_url_42 and ms_h5_appinfo_mark_open_42, all written in
	 * one commit.
	 */
	public void setH5AppInfo(String h5appUrl, String h5appParam, boolean isFirst) {
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_H5_APPINFO_PARAM + userId, h5appParam);
		editor.putString(MS_H5_APPINFO_URL + userId, h5appUrl);
		editor.putBoolean(MS_H5_APPINFO_MARKOPEN + userId, isFirst);
		editor.commit();
	}

	public String getH5AppInfoParam() {
		// Looks up the same user-suffixed key, so a different logged-in user gets an empty string.
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		return prefs.getString(MS_H5_APPINFO_PARAM + userId, "");
	}

	public void setEccode(String eccode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_PRE_ECCODE, eccode);
		editor.commit();
	}

	public void setChoiceEccode(long userAccount, String eccode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_CHOICE_ECCODE + userAccount, eccode);
		editor.commit();
	}

	public String getChoiceEccode(long userAccount) {
		// Stored per account, for example ms_choice_eccode_1001. Returns the string "1" when that
		// account has no entry.
		return prefs.getString(MS_CHOICE_ECCODE + userAccount, "1");
	}

	public void setWebJson(String json){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_WEB_JSON, json);
		editor.commit();
	}

	public String getWebJson(){
		return prefs.getString(MS_WEB_JSON,"");
	}

	public void setWebviewUrl(String url) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_PRE_WEBVIEW_URL, url);
		editor.commit();
		AppLog.verbose("set MS_PRE_WEBVIEW_URL", "URL" + url);
	}

	public String getWebviewUrl() {
		return prefs.getString(MS_PRE_WEBVIEW_URL, "");
	}

	public void setInstalled(boolean isInstalled) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_INSTALL, isInstalled);
		editor.commit();
	}

	public boolean isInstalled() {
		// False until setInstalled stores a value, so a fresh install reads false.
		return prefs.getBoolean(MS_INSTALL, false);
	}

	public void setPreAccountManagerPhone(String phone) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_PRE_ACCOUNT_MANAGER_PHONE, phone);
		editor.commit();
	}

	public String getPreAccountManagerPhone() {
		return prefs.getString(MS_PRE_ACCOUNT_MANAGER_PHONE, "");
	}

	public void setPreUpdateCacheTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(MS_PRE_UPDATE_CACHE_TIME, time);
		editor.commit();
	}

	public void setPreUserSecurityFlag(boolean isSecurity) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_PRE_USER_SECURITY_FLAG, isSecurity);
		editor.commit();
	}

	/**
	 * The boolean is boxed on return, so the result is never null.
	 */
	public Boolean getPreUserSecurityFlag() {
		return prefs.getBoolean(MS_PRE_USER_SECURITY_FLAG, false);
	}

	public void setSafeNotice(long account, boolean safeNotice) {
		SharedPreferences.Editor editor = prefs.edit();
		// One flag per account: account 7 writes ms_safe_notice_7.
		editor.putBoolean(MS_PRE_SAFE_NOTICE_BY_MSID + account, safeNotice);
		editor.commit();
	}

	public void setShowEvaDialog(boolean isShow) {
		// Per-user flag keyed by the current user id. isShowEvaDialog reads it back with the same
		// suffix.
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_IS_SHOW_EVA_DIALOG + userId, isShow);
		editor.commit();
	}

	public boolean isShowEvaDialog() {
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		return prefs.getBoolean(MS_IS_SHOW_EVA_DIALOG + userId, false);
	}

	public void setGuest(boolean bIsGuest) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_IS_GUEST, bIsGuest);
		editor.commit();
	}

	public boolean isGuest() {
		// Returns true until setGuest stores a value.
		return prefs.getBoolean(MS_IS_GUEST, true);
	}

	public void setStudent(boolean bIsStudent) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_IS_STUDENT, bIsStudent);
		editor.commit();
	}

	public boolean isStudent() {
		return prefs.getBoolean(MS_IS_STUDENT, false);
	}

	public void setCameraPath(String path) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_CAMERA_PATH, path);
		editor.commit();
		AppLog.info("dcc", "path=" + path);
	}

	public String getCameraPath() {
		return prefs.getString(MS_CAMERA_PATH, "");
	}

	public void setTicket(String ticket) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_TIKET, ticket);
		editor.commit();
	}

	public String getTicket() {
		return prefs.getString(MS_TIKET, "");
	}

	// 在SharedPreferences中存储数据
	public void putKeyValue(String strKey, String strValue) {
		// The whole map lives as one encrypted string; an absent or empty value means no map
		// exists yet.
		String strCache = prefs.getString(MS_KEY_VALUE, null);
		String strJson = null;
		if (!TextUtils.isEmpty(strCache)) {
			strJson = AesCipher.getDefault().decryptNoWrap(strCache);
		}
		try {
			JSONObject json;
			// Starts an empty map when nothing is stored; otherwise it parses the decrypted text.
			if (strJson == null) {
				json = new JSONObject();
			} else {
				json = new JSONObject(strJson);
			}
			// An existing key gets its value overwritten, and a null value removes the key, since
			// JSONObject.put drops mappings set to null. Every call rewrites the entire map.
			json.put(strKey, strValue);
			strJson = json.toString();
		} catch (Exception e) {
			// If the decrypted text is not valid JSON, strJson still holds that text and the new
			// pair is never added.
			e.printStackTrace();
		}
		// Encrypts whatever strJson holds: either the updated map or, after a parse failure, the
		// previous decrypted text.
		strJson = AesCipher.getDefault().encryptNoWrap(strJson);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_KEY_VALUE, strJson);
		editor.commit();
	}

	// 在SharedPreferences中读取数据
	public String getKeyValue(String strKey) {
		String strCache = prefs.getString(MS_KEY_VALUE, null);
		String strJson = null;
		if (!TextUtils.isEmpty(strCache)) {
			strJson = AesCipher.getDefault().decryptNoWrap(strCache);
		}
		try {
			JSONObject json;
			if (strJson == null) {
				json = new JSONObject();
			} else {
				json = new JSONObject(strJson);
			}
			// getString throws for a missing key, and the catch turns that into null. Absent keys
			// and unreadable data therefore both return null.
			return json.getString(strKey);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 在SharedPreferences中删除数据
	public void removeKeyValue(String strKey) {
		String strCache = prefs.getString(MS_KEY_VALUE, null);
		String strJson = null;
		if (!TextUtils.isEmpty(strCache)) {
			strJson = AesCipher.getDefault().decryptNoWrap(strCache);
		}
		try {
			JSONObject json;
			if (strJson == null) {
				json = new JSONObject();
			} else {
				json = new JSONObject(strJson);
			}
			// Removing a key that is not present leaves the map unchanged, but the map is still
			// re-encrypted and stored.
			json.remove(strKey);
			strJson = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		strJson = AesCipher.getDefault().encryptNoWrap(strJson);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_KEY_VALUE, strJson);
		editor.commit();
	}

	public void setCameraToken(String token) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_CAMERA_TOKEN, token);
		editor.commit();
	}

	public String getCameraToken() {
		return prefs.getString(MS_CAMERA_TOKEN, "");
	}

	public void setCameraTokenTime(long timestamp) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(MS_CAMERA_TOKEN_TIME, timestamp);
		editor.commit();
	}

	public long getCameraTokenTime() {
		return prefs.getLong(MS_CAMERA_TOKEN_TIME, 0);
	}

	public void setCameraLastId(String lastId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MS_CAMERA_Last_Id, lastId);
		editor.commit();
	}

	public String getCameraLastId() {
		return prefs.getString(MS_CAMERA_Last_Id, "");
	}

	public void setSdkCallback(Context context, String strCallback) {
		// The one method that opens the file itself when the instance was created with a null
		// context; it then needs a non-null context.
		if (prefs == null) {
			prefs = context.getSharedPreferences(MS_PREFERENCE, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SDK_CALLBACK_PACKNAME, strCallback);
		AppLog.verbose("XXT.SDK", "set SDK_CALLBACK_PACKNAME=" + strCallback);
		editor.commit();
	}

	public String getSdkCallback() {
		AppLog.verbose("XXT.SDK","GET SDK_CALLBACK_PACKNAME="+prefs.getString(SDK_CALLBACK_PACKNAME, ""));
		return prefs.getString(SDK_CALLBACK_PACKNAME, "");
	}

	public void setLoginRole(int iLoginRole){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(LOGIN_ROLE_KEY, iLoginRole);
		editor.commit();
	}

	public int getLoginRole(){
		// Returns 2 when no login role has been stored.
		return prefs.getInt(LOGIN_ROLE_KEY, 2);
	}

	public void setShareJson(String json){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SHARE_JSON_KEY, json);
		editor.commit();
	}

	public String getShareJson(){
		return prefs.getString(SHARE_JSON_KEY, "");
	}

	public void setSid(String sid){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SID_KEY, sid);
		editor.commit();
	}

	public String getSid(){
		return prefs.getString(SID_KEY, "");
	}

	public void setPreEccode(String eccode) {
		// Writes the same key as setEccode, with commit.
		setEccode(eccode);
	}

	public void setLastActiveTime(long time) {
		// Stored under a literal key with apply, so the caller does not block.
		prefs.edit().putLong("last_active_time", time).apply();
	}

	public void saveOpenedNoticeKey(String noticeKey) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MS_OPENED_NOTICE_KEY + noticeKey, true);
		editor.commit();
	}

	public void putString(String key, String value) {
		// Raw access to any key in the same file. Unlike the typed getters, getString returns null
		// when the key is absent.
		prefs.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void remove(String key) {
		// Removes one key and commits; all other keys, including the encrypted map, stay.
		prefs.edit().remove(key).commit();
	}
}
