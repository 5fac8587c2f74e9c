/*
 * Static helpers for an Android app. They hash strings to hex, read process and task state from
 * ActivityManager, and build contact edit and view intents pinned to the com.android.contacts
 * package when it can handle them. Other helpers read the app version, fetch network time from an
 * HTTP Date header and check device properties. Two results, the OPhone probe and the native APK
 * check, are computed on first call and then cached in static fields, so later calls return the
 * cached answer.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ACTIVITY的工具类
 */
public final class ActivityUtil {
	private ActivityUtil() {
	}

	private static final String TAG = "ActivityUtil";
	/**
	 * SimpleDateFormat is not thread-safe, so getServerTime parses inside a lock on this instance.
	 * Locale.ENGLISH lets day and month names in the HTTP Date header parse whatever the device
	 * locale is.
	 */
	private static final DateFormat GMT_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
	private static final Map<String, String> APK_CHANNEL = new HashMap<String, String>(20);
	/**
	 * 缓存OPhone判断结果
	 */
	private static Boolean isOphone;
	/**
	 * Time source for getServerTime; only the Date header of its response is used, never the body.
	 */
	private static final String DEFAULT_TIME_SERVE = "http://www.baidu.com/";
	/**
	 * -1 means not checked yet, 1 means verified, 0 means not verified; isVerifiedApk sets it
	 * once.
	 */
	private static int apkVerifyResult = -1;

	/**
	 * Each byte is masked with 0xFF to get 0..255 and then padded to two lowercase hex digits, so
	 * the output is twice the array length. Example: bytes {10, -1} give "0a" then "ff", which is
	 * "0aff". An empty array gives "".
	 */
	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	/**
	 * 计算摘要，默认MD5
	 * 
	 * @param strSrc
	 *            要加密的字符串
	 * @param encName
	 *            加密类型
	 * @return 十六进制摘要
	 */
	public static String encrypt(String strSrc, String encName) {
		MessageDigest md = null;
		String strDes = null;

		// getBytes uses the platform default charset, so the digest of non-ASCII text depends on
		// it. A null strSrc throws here, before the try.
		byte[] bt = strSrc.getBytes();
		try {
			// A null or empty algorithm name falls back to MD5. An unknown name is logged and
			// yields null instead of a digest.
			if (encName == null || encName.equals("")) {
				encName = "MD5";
			}
			md = MessageDigest.getInstance(encName);
			md.update(bt);
			strDes = bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("NoSuchAlgorithmException", "NoSuchAlgorithmException", e);
			return null;
		}
		return strDes;
	}

	/**
	 * 获取Android当前进程名
	 * 
	 * @param context
	 *            上下文
	 * @return 进程名
	 */
	public static String getCurrentProcessName(Context context) {
		// Finds this process by matching its pid in the running-process list. Returns null when
		// there is no match or when anything throws, for example a null list in the loop.
		int pid = android.os.Process.myPid();
		try {
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "getCurrentProcessName error");
		}
		return null;
	}

	public static Intent getEditContact(Context context, long id) {
		// Builds the raw-contact URI by appending the id to RawContacts.CONTENT_URI.
		return getEditContact(context, ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id));
	}

	public static Intent getEditContact(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_EDIT);// 修改通讯录动作
		intent.setData(uri);// 主键
		intent.putExtra("finishActivityOnSaveCompleted", true);

		String className = "com.android.contacts";
		PackageManager pm = context.getPackageManager();
		// Only a handler from com.android.contacts (case-insensitive) pins the intent; otherwise
		// it stays implicit and the system picks the handler.
		List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
		ResolveInfo resolveInfo;
		String packageName;
		for (int i = 0; i < infoList.size(); i++) {
			resolveInfo = infoList.get(i);

			packageName = resolveInfo.activityInfo.packageName;
			if (className.equalsIgnoreCase(packageName)) {
				intent.setPackage(packageName);
				break;
			}
		}

		return intent;
	}

	public static final String getFilePath(Context context, String key) {
		return ConfigUtil.LocalConfigUtil.getString(context, key, key);
	}

	public static String getPhoneName() {
		return Build.PRODUCT;
	}

	public static final String getServerCatalogId(Context context, String name) {
		return com.chinamobile.mcloud.sdk.backup.imagebackup.image.CatalogConstant.SERVER_CATALOG_NAME_CATALOG_ID.get(name);
	}

	public static Date getServerTime() {
		HttpURLConnection urlc = null;
		try {
			URL url = new URL(DEFAULT_TIME_SERVE);
			urlc = (HttpURLConnection) url.openConnection();

			// getHeaderFields sends the request. The lookup tries "Date" first and then "date" in
			// case the header map keeps the server's casing.
			Map<String, List<String>> headers = urlc.getHeaderFields();
			List<String> dateList = headers.get("Date");
			if (dateList == null || dateList.isEmpty()) {
				dateList = headers.get("date");
			}

			// A missing header leaves dateList null, and the exception it causes is caught below,
			// so the method falls back to the local clock.
			String servTime = dateList.get(0);
			LogUtil.d(TAG, "server time stamp : " + servTime);

			if (FileNameUtils.isNotBlank(servTime)) {
				synchronized (GMT_DATE_FORMAT) {
					return GMT_DATE_FORMAT.parse(servTime);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		} finally {
			// The connection is released on every path, including after a parse failure.
			if (urlc != null) {
				urlc.disconnect();
			}
		}
		// Reached on any failure or on a blank header, so callers always get a Date; it is the
		// device's own time.
		return new Date();
	}

	/**
	 * 获取软件UA信息
	 * 
	 * @return UA信息
	 * @requires context != null
	 */
	public static String getSoftUAInfo(Context context) {
		DisplayMetrics dm = new DisplayMetrics();

		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Uses pixel sizes of the default display in its current orientation. Example: SDK "28" on
		// a 1080 by 2340 screen gives "android-28-1080x2340".
		return String.format("android-%1$s-%2$sx%3$s", Build.VERSION.SDK, String.valueOf(screenWidth),
				String.valueOf(screenHeight));
	}

	/**
	 * 获取软件的UA信息，用以网络服务器识别与区分
	 */
	public static String getSoftUserAgent(Context context) {
		// Returns a fixed string; context is not consulted.
		return "HTC-HERO";
	}

	/**
	 * 获取当前应用的版本号
	 * 
	 */
	public static String getVersion(Context context) {
		// 去掉mCloud前缀，只保留数字型的版本号
		return getVersionName(context).replace("mCloud", "");
	}

	/**
	 * 获取当前应用的版本号
	 *
	 */
	public static String getVersionName(Context context) {
		// Used only if the package lookup throws NameNotFoundException; otherwise versionName is
		// returned as is, and it may be null.
		String retVersion = "mCloud3.0.0"; 
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			retVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "getVersionName error", e);
		}
		return retVersion;
	}

	/**
	 * 获取版本号
	 * 
	 */
	public static String getVersionShowName(Context context) {
		String version = getVersionName(context);
		try {
			if (version != null) {
				// Keeps the text after the first occurrence of the six-character prefix, so the
				// prefix followed by 1.2 shows as "v1.2". A null name becomes "v".
				int count = version.indexOf("mCloud");
				if (count != -1)
					version = version.substring(count + 6);
			} else {
				version = new String("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "v" + version;
	}

	public static Intent getViewContact(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);// 查看通讯录动作
		intent.setData(uri);// 主键
		// Same pinning to com.android.contacts as getEditContact, but for viewing.
		intent.putExtra("finishActivityOnSaveCompleted", true);

		String className = "com.android.contacts";
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
		ResolveInfo resolveInfo;
		String packageName;
		for (int i = 0; i < infoList.size(); i++) {
			resolveInfo = infoList.get(i);

			packageName = resolveInfo.activityInfo.packageName;
			if (className.equalsIgnoreCase(packageName)) {
				intent.setPackage(packageName);
				break;
			}
		}

		return intent;
	}

	// 隐藏键盘
	public static void hideKeyboard(Activity act, EditText input) {
		if (act != null) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the activity window's decor view token; a null activity makes the call do
			// nothing.
			imm.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * 判断Activity是否在栈顶
	 * 
	 * @param cls
	 * @param context
	 * @return
	 */
	public static boolean isActivityTop(Class cls, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the top activity of the most recent task with the class's fully qualified name.
		String cmpNameTemp = manager.getRunningTasks(1).get(0).topActivity.getClassName();
		return cmpNameTemp.equals(cls.getName());
	}

	/**
	 * APK是否通过校验
	 * 
	 * @param context
	 * @return
	 */
	private static native boolean isApkVerified(Context context);

	/**
	 * 获取联系人Contact.Id方式是否可用
	 * 
	 */
	public static boolean isContactAvailable() {
		// Contact-id lookup is treated as available on every system except OPhone.
		return !ActivityUtil.isOPhone();
	}

	/**
	 * 判断文件是否默认下载到SDCARD上
	 *
	 * @param context
	 * @return true:下载到SDCARD上; false:下载到cache上
	 */
	public static final boolean isFileDown2SD(Context context) {
		if (context != null) {
			String storedRoot = ConfigUtil.LocalConfigUtil.getString(context, "file_down_stored_root");
			// True unless the stored root is "2", so a missing value also means the SD card. A
			// null context gives false.
			return !"2".equals(storedRoot);
		}
		return false;
	}

	/**
	 * 是否支持迁移
	 * 
	 */
	public static boolean isMigrateEnable() {
		// Migration is disabled on API 26 and above, and on API 23 and above for brands containing
		// the checked name. Example: API 24 with a matching brand gives false, and API 22 with the
		// same brand gives true.
		boolean is2356OPPO = (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("oppo")) && android.os.Build.VERSION.SDK_INT >= 23;
		return android.os.Build.VERSION.SDK_INT < 26 && !is2356OPPO;
	}

	/**
	 * 是否为OPhone系统
	 * 
	 */
	public static synchronized boolean isOPhone() {
		if (isOphone == null) {
			try {
				// The presence of this class marks OPhone. Any Exception, such as
				// ClassNotFoundException, caches false, so the probe runs only once.
				Class.forName("com.google.android.mms.pdu.PduSummary");
				isOphone = true;
			} catch (Exception e) {
				isOphone = false;
			}
		}
		return isOphone;
	}

	public static boolean isOpenOtherIntent(Context context, Intent intent) {
		boolean isOpen = false;
		List<ResolveInfo> resolveInfoList = null;
		try {
			resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
			if (resolveInfoList != null && resolveInfoList.size() > 0) {
				// Only the best match is checked: true when it belongs to another package. No
				// match or an exception gives false.
				ResolveInfo resolveInfo = resolveInfoList.get(0);
				String packageName = resolveInfo.activityInfo.packageName;
				isOpen = !context.getPackageName().equals(packageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	public static boolean isReception(Context context) {
		boolean isReception = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return isReception;
		}

		// Above API 20 this checks whether a foreground-importance process lists this package.
		// Older releases compare the package of the top task instead.
		if (android.os.Build.VERSION.SDK_INT > 20) {
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null && !processes.isEmpty()) {
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						for (String temp : process.pkgList) {
							if (temp.equals(context.getPackageName())) {
								return true;
							}
						}
					}
				}
			}
		} else {
			String cmpNameTemp = am.getRunningTasks(1).get(0).topActivity.getPackageName();
			if (cmpNameTemp.equals(context.getPackageName())) {
				isReception = true;
			}
		}
		return isReception;
	}

	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Relies only on the package of the top task.
		String packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
		if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * APK是否通过校验
	 * </p>
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isVerifiedApk(Context context) {
		// The first call runs the native check and stores 1 or 0; later calls reuse that value.
		if (apkVerifyResult == -1) {
			apkVerifyResult = isApkVerified(context) ? 1 : 0;
		}
		return apkVerifyResult == 1;
	}

	/**
	 * 启动通讯录应用并打开同步页
	 * 
	 */
	public static void startCloudIMApp(Context mContext, String tabName, String intentTabName) {
		Intent intent = new Intent();
		// Starts an explicit component, putting "SYNC_TAB" under the key named by intentTabName.
		// NEW_TASK lets a non-Activity context start it.
		intent.setClassName("com.chinamobile.contacts.im", "com.chinamobile.contacts.im.Main");
		intent.putExtra(intentTabName, "SYNC_TAB");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public static void startPushService(Context context) {
		ActivityUtil.isReception(context);
	}

	public static void toSetting(Context context) {
		try {
			context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + context.getPackageName())));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// Falls back to the general app list when the per-app details page cannot be opened.
			// This second start is not guarded.
			context.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
		}

	}

	/**
	 * 验证账户
	 * 
	 */
	public static boolean validateAccount(String userName) {
		return true;
	}

	/**
	 * 验证数据
	 * 
	 */
	public static boolean validateData(String data) {
		// Returns true when data is null or blank after trimming, so true signals missing data.
		if (null == data || data.trim().length() < 1) {
			return true;
		}
		return false;
	}

	/**
	 * 验证俩个数据
	 * 
	 */
	public static boolean validateData(String data1, String data2) {
		// data2 is not trimmed, so a whitespace-only data2 such as "  " still counts as present.
		if (null == data1 || data1.trim().length() < 1 || null == data2 || data2.length() < 1) {
			return true;
		}
		return false;
	}
}
