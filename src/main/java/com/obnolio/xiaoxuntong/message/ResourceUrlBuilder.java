/*
 * Builds web addresses and request parameters that carry the user's session to embedded pages,
 * from the sid in preferences, user data in UserInfoManager and flags on Engine. buildResourceUrl
 * picks a path suffix by testing the address against a chain of known addresses. For some pages it
 * replaces the sid with encrypted JSON from buildResourceParam or buildJxqParam, or with a
 * re-encrypted copy of the sid. buildUrlParams and buildUrlParamsAlt return the session as a map
 * for pages that take parameters, and buildEncryptedDataUrl appends one encrypted data value.
 */
package com.obnolio.xiaoxuntong.message;

import android.text.TextUtils;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AesCipher;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUrlBuilder {

	/**
	 * Role is "1" for a teacher, "3" in student mode and "2" otherwise; the JSON text is joined by
	 * hand in a fixed key order, and every caller here encrypts it with DefaultAESUtil.
	 */
	private static String buildResourceParam() {
		String role = "2";
		if (Engine.getInstance().isTeacher()) {
			role = "1";
		} else if (Engine.getInstance().isStudentMode()) {
			role = "3";
		}

		UserInfo2 uif = UserInfoManager.getInstance().getUserInfo();
		String mobile = uif.getPhoneNumber();
		String uid = uif.getUserId() + "";
		String avatarurl = uif.getAvatarUrl() == null ? "" : uif
				.getAvatarUrl();

		String param = "{\"uid\":\"" + uid + "\"," + "\"platform\":\"android\","
				+ "\"province\":\"0871\"," + "\"role\":\"" + role + "\",\""
				+ "xxt_userid" + "\":\"" + uif.getXxtId() + "\"," + "\""
				+ "avatarurl" + "\":\"" + avatarurl + "\"," + "\"" + "mobile"
				+ "\":\"" + mobile + "\"," + "\"" + "appId" + "\":\""
				+ Engine.getInstance().getPageTitle() + "\"," + "\"" + "corp"
				+ "\":\"" + Engine.getInstance().getLastMessage() + "\"}";
		AppLog.verbose("Resource param =" + param);
		return param;
	}

	/**
	 * These instance fields hold per-page settings and have no logic in this class; none of the
	 * static builders below reads them.
	 */
	public boolean loaded = false;
	public String sidPath = "/sid/";

	public String url;
	public String title;
	/** The page wants the session appended (paramType "data=" gets it encrypted), headers sent, or the params posted. */
	public boolean needParam;
	public String paramType = "";
	public Map<String, String> headers = new HashMap<String, String>();
	public boolean postParams;
	public boolean showShare;
	public String sid;
	public String productId = "";

	public boolean showTitle;
	public boolean closeOnBack;
	public boolean needLogin;
	public String mobile;
	public Map<String, String> params = new HashMap<String, String>();

	/**
	 * Branches are tried in order and only the first match changes the url, so a guest always
	 * takes the guest branch whatever the address, and the empty branches return the address as
	 * given.
	 */
	public static String buildResourceUrl(String url) {

		StringBuilder sb = new StringBuilder();

		String sid = PreferenceUtil.getInstance().getSid();
		// For the order page the stored sid becomes the encrypted buildResourceParam text, which
		// later branches, such as the final default, then append.
		if (url.equalsIgnoreCase(ServerConfig.appOrderUrl)) {
			String param = buildResourceParam();
			sid = DefaultAESUtil.INSTANCE.encrypt(param, 8);
		}

		if (Engine.getInstance().isGuest()) {
			if (url.contains(ServerConfig.appPwdUrl)) {
				// The sid is cleared first, so if building the JSON fails the address ends in
				// "/sid/" with nothing after it.
				sid = "";
				AesCipher cipher = AesCipher.getInstance(Engine.getInstance()
						.getAesKey(), Engine.getInstance().getAesIv());
				try {
					JSONObject json = new JSONObject();
					// Needs getScreenParams() to be non-null here; role is 1 for a teacher and 2
					// otherwise.
					json.put("mobile", Engine.getInstance().getScreenParams().mobile);
					int role = 2;

					if (Engine.getInstance().isTeacher()) {
						role = 1;
					}
					json.put("role", role);

					sid = cipher.encryptUrlSafe(json.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				url += "/sid/" + sid;
			} else {
				url += "/sid/platform:android/client";
			}
		} else if (ServerConfig.liveUrl.equalsIgnoreCase(url)) {
			// 直播课
			url += "/platform/android/sid/" + sid;
		} else if (ServerConfig.scheduleIndexUrl.equalsIgnoreCase(url)) {
			// 孩子的课程表
			url += "/sid/" + sid + "/classname/"
					+ Engine.getInstance().getClassName();
		} else if (url.contains(ServerConfig.actJumpUrl)
				|| url.contains(ServerConfig.queryScoreUrl)
				|| url.contains(ServerConfig.scoreListUrl)
				|| url.contains(ServerConfig.attendanceDetailUrl)
				|| url.contains(ServerConfig.studentAttendanceUrl)
				|| url.contains(ServerConfig.evaluationUrl)
				|| url.contains(ServerConfig.scheduleMyOrderUrl)) {
			url += "/sid/" + sid;
		} else if (Engine.getInstance().getScreenParams() != null && TextUtils.equals(Engine.getInstance().getScreenParams().sidPath, "open_jxq_active")) {
			// Non-K12 users get a fresh encrypted parameter set, while K12 users keep their sid
			// with productId added to the JSON it decrypts to; if that JSON cannot be parsed the
			// original sid is appended unchanged.
			if (UserInfoManager.getInstance().getUserInfo().isK12 != 1) {
				url += "/sid/" + buildJxqParam();
			} else {
				AesCipher aesCipher = AesCipher.getInstance(Engine.getInstance().getAesKey(), Engine.getInstance().getAesIv());

				String sid1 = aesCipher.decryptUrlSafe(sid);
				try {
					JSONObject object = new JSONObject(sid1);
					object.put("productId", Engine.getInstance().getScreenParams().productId);
					sid = aesCipher.encryptUrlSafe(object.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				url += "/sid/" + sid;
			}
		} else if (UserInfoManager.getInstance().getUserInfo().isK12 == 1 && url.contains("http://www.portal.example/apps/openapi/EduPortal/actJumpH5/aid/8")) {
			url += "/sid/" + sid;
		} else if (UserInfoManager.getInstance().getUserInfo().isK12 == 1 && url.contains("http://m.portal.example/newsInterface/v320jxzxConvenienceLifeNews?open_in_app_news=1")) {

		} else if (UserInfoManager.getInstance().getUserInfo().isK12 == 1 && url.contains(ServerConfig.appPwdUrl)) {
			url += "/sid/" + sid;
		} else if (UserInfoManager.getInstance().getUserInfo().isK12 == 1 && url.contains(ServerConfig.teacherAttendanceUrl)) {
			url += "/sid/" + sid;
		} else if (ServerConfig.logoffDeclareUrl.equalsIgnoreCase(url)) {
			// 注销声明 
		} else if (url.contains(ServerConfig.weixinSsoUrl)) {
			//公众号 微信登录
		} else if (url.contains("apps/authorization/Oauth/index")) {
			url += "/sid/" + sid;
		} else if (url.contains("/zq/")) {
			// Everything from the first "/zq/" on is the product id, e.g. ".../app/zq/77" gives
			// prefix ".../app" and id "77"; replaceAll drops every "/zq/" in that tail, and the
			// "/zq/" part is not kept in the result.
			int index = url.indexOf("/zq/");
			String preUrl = url.substring(0, index);
			String productId = url.substring(index).replaceAll("/zq/", "");

			String sid1 = DefaultAESUtil.INSTANCE.decrypt(sid);
			try {
				JSONObject object = new JSONObject(sid1);
				object.put("productId", productId);
				sid = DefaultAESUtil.INSTANCE.encrypt(object.toString(), 8);
			} catch (Exception e) {
				e.printStackTrace();
			}

			sb.append(preUrl).append("/sid/").append(sid);
			url = sb.toString();

		} else {
			// Default suffix for every address not matched above.
			url += "/sid/platform:android/" + sid;
		}

		AppLog.verbose("Resource url=" + url);
		return url;
	}

	/**
	 * The role code runs the other way round from the user's role: 1 gives "3", 3 gives "1" and
	 * anything else "2"; non-null screen params are needed for the product id.
	 */
	public static String buildJxqParam() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
		String userRole = "2";
		if (userInfo.getRole() == 1) {
			userRole = "3";
		} else if (userInfo.getRole() == 3) {
			userRole = "1";
		}
		paramsMap.put("role", userRole);
		paramsMap.put("mobile", userInfo.getPhoneNumber());
		paramsMap.put("uid", String.valueOf(userInfo.getUserId()));
		paramsMap.put("xxt_userid", userInfo.getXxtId());
		paramsMap.put("platform", "android");

		paramsMap.put("productId", Engine.getInstance().getScreenParams().productId);

		AesCipher cipher = AesCipher.getInstance(Engine.getInstance()
				.getAesKey(), Engine.getInstance().getAesIv());
		// Encrypts the JSON form of the map, and HashMap
		// leaves the key order unspecified.
		String parm = cipher.encryptUrlSafe(new JSONObject(paramsMap).toString());

		return parm;

	}

	/**
	 * Guests get an empty sid and no isK12User entry, the order page gets the encrypted
	 * buildResourceParam text without isK12User, and everyone else gets the stored sid with all
	 * whitespace removed plus isK12User; role is only 1 or 2 here, whereas buildResourceParam also
	 * gives 3 in student mode.
	 */
	public static Map<String, String> buildUrlParams(String url) {
		Map<String, String> params = new HashMap<String, String>();

		String sid = PreferenceUtil.getInstance().getSid();
		sid = StringUtils.removeWhitespace(sid);

		params.put("platform", "android");
		int role = 2;
		if (Engine.getInstance().isTeacher()) {
			role = 1;
		}

		params.put("role", role + "");

		if (Engine.getInstance().isGuest()) {
			params.put("sid", "");
		} else {
			if (url.equalsIgnoreCase(ServerConfig.appOrderUrl)) {
				String param = buildResourceParam();
				params.put("sid", DefaultAESUtil.INSTANCE.encrypt(param, 8));
			} else {
				params.put("sid", sid);

				params.put("isK12User", String.valueOf(UserInfoManager
						.getInstance().getUserInfo().isK12));
			}
		}

		// only the keys are logged, the sid value stays out of the log
		AppLog.verbose("getParamOfUrl", params.keySet().toString());

		return params;
	}

	/**
	 * Runs the same steps as buildUrlParams and returns an equal map for the same state.
	 */
	public static Map<String, String> buildUrlParamsAlt(String url) {
		Map<String, String> params = new HashMap<String, String>();

		String sid = PreferenceUtil.getInstance().getSid();
		sid = StringUtils.removeWhitespace(sid);

		params.put("platform", "android");
		int role = 2;
		if (Engine.getInstance().isTeacher()) {
			role = 1;
		}

		params.put("role", role + "");

		if (Engine.getInstance().isGuest()) {
			params.put("sid", "");
		} else {
			if (url.equalsIgnoreCase(ServerConfig.appOrderUrl)) {
				String param = buildResourceParam();
				params.put("sid", DefaultAESUtil.INSTANCE.encrypt(param, 8));
			} else {
				params.put("sid", sid);

				params.put("isK12User", String.valueOf(UserInfoManager
						.getInstance().getUserInfo().isK12));
			}
		}

		// only the keys are logged, the sid value stays out of the log
		AppLog.verbose("getParamOfUrl", params.keySet().toString());

		return params;
	}

	/**
	 * Uses other key names than buildResourceParam (userRole, userMobile), leaves out xxt_userid
	 * and the app fields, and role is only 1 or 2. The url is joined directly to "data=", so the
	 * caller must pass an address that already ends where a query value can follow, e.g. one
	 * ending in "?".
	 */
	public static String buildEncryptedDataUrl(String url) {
		String role = "2";
		if (Engine.getInstance().isTeacher()) {
			role = "1";
		}

		UserInfo2 uif = UserInfoManager.getInstance().getUserInfo();
		String mobile = uif.getPhoneNumber();
		String uid = uif.getUserId() + "";
		String avatarurl = uif.getAvatarUrl() == null ? "" : uif
				.getAvatarUrl();

		String param = "{\"province\":" + "\"0871\"," + "\"userRole\":\""
				+ role + "\", " + "\"platform\":\"android\","
				+ "\"userMobile\":" + "\"" + mobile + "\"," + "\"uid\":\""
				+ uid + "\"," + "\"avatarurl\":\"" + avatarurl + "\"}";
		AppLog.info("dcc", "param=" + param);
		return url + "data=" + DefaultAESUtil.INSTANCE.encrypt(param, 8)
				+ "";

	}
}
