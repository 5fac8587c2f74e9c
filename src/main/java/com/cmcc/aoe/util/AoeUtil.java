/*
 * Utility methods for the AOE push SDK, mostly built on PackageManager and ActivityManager.
 * Installed apps taking part in AOE are found by querying services for the action
 * com.cmcc.aoe.AOEService.Register and reading their meta-data; app ids are taken from values such
 * as "name(123)" by keeping the text between the first "(" and the last character.
 * buildAoeInfoList turns that query into AoeAppInfo rows, and syncAllAoeInfo stores them through
 * AoeAppInfoProvider. getAndStartHighAoeService syncs that table before reading it, then starts an
 * AoeService chosen from it. The rest of the class sends start, stop and rebind intents, builds a
 * notification, reads manifest flags and device details, and formats dates through a per-thread
 * cache guarded by LOCK.
 */
package com.cmcc.aoe.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.config.Params;
import com.cmcc.aoe.db.AoeAppInfo;
import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.tp.TpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 程序用到的工具类
 */
public class AoeUtil {
	/**
	 * Every member of the class is static, so an instance holds no state.
	 */
	public AoeUtil() {

	}

	// 返回apk最后修改时间
	public static long getApkLastModified(ApplicationInfo ai) {
		// The APK file's modification time in milliseconds is used as a change marker and stored
		// as text in AoeAppInfo; java.io.File reports 0 when the file cannot be read.
		return new File(ai.sourceDir).lastModified();
	}

	/**
	 * The flag lets a broadcast reach apps that are in the stopped state; setFlags replaces any
	 * flags the intent already had rather than adding to them, and the same intent object is
	 * returned.
	 */
	public static Intent includeStoppedPackages(Intent intent) {

		if (Build.VERSION.SDK_INT >= 12) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intent;
	}

	/**
	 * Returns Params.osVersion unchanged.
	 */
	public static String getConfigValue() {
		return Params.osVersion;
	}

	/**
	 * "connectivity" is the string value of Context.CONNECTIVITY_SERVICE; the result is "wifi"
	 * both when no network is active and when the active network gives no extra info, otherwise it
	 * is the network's extra info string.
	 */
	public static String getActiveNetworkExtra(Context paramContext) {
		String str = "wifi";

		NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext
				.getSystemService("connectivity")).getActiveNetworkInfo();

		if (localNetworkInfo == null)
			return str;

		str = localNetworkInfo.getExtraInfo();

		if (str == null)
			str = "wifi";

		return str;
	}

	/**
	 * 从service获取aoe sdk的版本号
	 */
	private static String getServiceVersion(Context context, ServiceInfo srv) {
		String version = "";
		// Appending to an empty string turns the meta-data value into text whatever its type, so a
		// numeric value such as 142 becomes "142".
		version += srv.metaData.get("service_version");
		return version;
	}

	/**
	 * 拼接 appid 与包名
	 */
	public static String buildAppKey(Bundle args) {
		// For appid "123" and package "com.a" the key is "123_com.a"; with no package name the key
		// is just "123", the same shape getAoeAppVersionString produces.
		String appid = args.getString("appid");
		String pakName = args.getString("packageName");

		if (TextUtils.isEmpty(pakName))
			return appid;

		return appid + "_" + pakName;
	}

	/**
	 * Scans every registered AOE app for one whose second app id equals appidBySecond and returns
	 * that app's primary app id; the first match in query order wins, and null is returned when
	 * none matches.
	 */
	public static String findAppidBySecond(String appidBySecond, Context context) {

		List<ResolveInfo> services = queryAoeRegisterServicesAll(context);
		for (int i = 0; i < services.size(); i++) {
			try {
				Bundle meta = services.get(i).serviceInfo.applicationInfo.metaData;
				if (meta != null) {
					String secondAppidAndPakName = null;
					secondAppidAndPakName = meta
							.getString("appid_with_aoe_second");

					if (secondAppidAndPakName != null) {
						// For "app(456)" this gives "456"; a value with no "(" gets indexOf -1, so
						// only its last character is dropped.
						String secondAppid = secondAppidAndPakName
								.substring(
										secondAppidAndPakName.indexOf("(") + 1,
										secondAppidAndPakName.length() - 1);

						if (appidBySecond.equals(secondAppid)) {
							String appidAndPakName = null;
							String appid = null;

							appidAndPakName = meta
									.getString("appid_with_aoe");

							// If the matching app has no primary id, null is returned at once and
							// the scan does not go on to later apps.
							if (appidAndPakName != null)
								appid = appidAndPakName.substring(
										appidAndPakName.indexOf("(") + 1,
										appidAndPakName.length() - 1);

							return appid;
						}
					}
				}
			} catch (Exception e) {
				AoeLogger.writeLog("Util", "getFirstAppid Exception " + e);
			}
		}

		return null;
	}

	// 时间转换格式化
	public static String formatDate(Date date, String format) {
		// SimpleDateFormat instances keep internal state while formatting, so each thread gets its
		// own instance per pattern from getDateFormat.
		SimpleDateFormat dateFormat = getDateFormat(format);
		return dateFormat.format(date);
	}

	/**
	 * Maps each pattern to a ThreadLocal; entries are only added, under LOCK, and never removed,
	 * so the map grows by one per distinct pattern.
	 */
	private static final HashMap<String, ThreadLocal<SimpleDateFormat>> dateFormatCache = new HashMap<String, ThreadLocal<SimpleDateFormat>>();

	private static SimpleDateFormat getDateFormat(final String pattern) {
		// Double-checked lookup: the common case returns without locking, and the second get
		// inside the lock stops two threads from both installing a ThreadLocal for the same
		// pattern.
		ThreadLocal<SimpleDateFormat> df = dateFormatCache.get(pattern);
		if (df == null) {
			synchronized (LOCK) {
				df = dateFormatCache.get(pattern);
				if (df == null) {
					df = new ThreadLocal<SimpleDateFormat>() {

						// Builds a formatter for the captured pattern in the default locale.
						protected SimpleDateFormat createFormat() {
							return new SimpleDateFormat(pattern);
						}

						@Override
						protected SimpleDateFormat initialValue() {
							// initialValue runs on the first get() in each thread, so every thread
							// creates its instance lazily.
							return createFormat();
						}
					};
					dateFormatCache.put(pattern, df);
				}
			}
		}

		return df.get();
	}

	/**
	 * LOCK is set during class initialisation, which finishes before any static method can run, so
	 * getDateFormat never sees it as null even though it is declared below.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Broadcasts the given action and swallows any failure; only the rebind action is limited to
	 * this app's own package and carries the REBIND extra, so any other action is sent to every
	 * matching receiver.
	 */
	public static void sendRebindBroadcast(Context context, String action) {
		try {

			String TAG = "Util";
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(action);
			// 重绑广播只发给本应用
			if (action.equals("com.aoe.action.WAKEUP_APP_REBIND")) {
				broadcastIntent.setPackage(context.getPackageName());
				AoeLogger.writeLog(TAG, "Send ReBind Broadcast");
				broadcastIntent.putExtra("REBIND", "FORCE_APP_REBIND");
			}

			AoeLogger.writeLog(TAG, "Send ReBind Broadcast" + action);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 启动指定包中的 AoePushActivity，携带 active_type
	 */
	public static void startAoePushActivityWithType(Context context,
			String pkgName, int activeType) {
		try {
			Intent intent = new Intent();
			// Names the activity class explicitly inside pkgName, so the intent reaches only that
			// package.
			intent.setClassName(pkgName,
					"com.cmcc.aoe.activity.AoePushActivity");
			intent.putExtra("active_type", activeType);
			// NEW_TASK is required when starting an activity from a non-activity context;
			// NO_HISTORY keeps the activity out of the back stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// If the package has no such activity the exception is logged and the call returns
			// normally.
			context.startActivity(intent);
		} catch (Exception e) {
			AoeLogger.writeLog("Util", "startAoePushActivity Exception=" + e);
		}
	}

	/**
	 * 启动指定包中的 AoePushActivity，携带 active_type 与 active_event
	 */
	public static void startAoePushActivityWithEvent(Context context,
			String pkgName, int activeType, String activeEvent) {

		try {
			Intent intent = new Intent();
			// Same explicit target and flags as startAoePushActivityWithType, with active_event
			// added.
			intent.setClassName(pkgName,
					"com.cmcc.aoe.activity.AoePushActivity");
			intent.putExtra("active_type", activeType);
			intent.putExtra("active_event", activeEvent);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);

			context.startActivity(intent);
		} catch (Exception e) {
			AoeLogger.writeLog("Util", "startAoePushActivity Exception=" + e);
		}
	}

	/**
	 * @description 启动相应组件。
	 */
	public static void startComponent(Context context, String pkg,
			String shortPkgName) {
		Intent intent = new Intent();
		intent.setClassName(pkg, shortPkgName);
		// startAoeService throws RuntimeException when pkg is empty, so that error reaches this
		// method's caller.
		startAoeService(context, intent, pkg);
	}

	/**
	 * 向指定包发送强制重绑广播，同时携带来源和原因
	 */
	public static void sendForceRebind(Context context, String pkg,
			String message, String reason) {
		String TAG = "Util";

		// Delivered only to pkg; debug_from records the sender, for example
		// "com.me,m=boot,reason=net".
		Intent broadcastIntent = new Intent("com.aoe.action.WAKEUP_APP_REBIND");
		broadcastIntent.putExtra("REBIND", "FORCE_APP_REBIND");
		String from = context.getPackageName();
		String ver = ",m=" + message;
		broadcastIntent.putExtra("debug_from", from + ver + ",reason=" + reason);
		broadcastIntent.setPackage(pkg);

		AoeLogger.writeLog(TAG, "send rebind:" + pkg);

		// key_rebind_reason is added only for a non-empty reason, while debug_from always includes
		// it, even as "null".
		if (!TextUtils.isEmpty(reason)) {
			broadcastIntent.putExtra("key_rebind_reason", reason);
		}

		// setFlags replaces the flags, so that stopped packages are also reached and this is the
		// only flag the broadcast carries.
		if (Build.VERSION.SDK_INT >= 12) {
			broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}

		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Starts com.cmcc.aoe.AoeService inside pkg, changing the intent passed in by setting its
	 * package and class; true means only that startService did not throw, which is why callers
	 * check afterwards whether the service is running.
	 */
	public static boolean startAoeService(Context context, Intent inputIntent,
			String pkg) {

		String TAG = "Util";

		Intent t_intent = inputIntent;

		if (t_intent == null) {
			t_intent = new Intent();
		}

		// An empty pkg throws before the try block, so the exception is not caught here and
		// reaches the caller.
		if (TextUtils.isEmpty(pkg)) {
			AoeLogger.logError(TAG, "startService Error：pkg null");
			throw new RuntimeException("pack  must set");
		}
		t_intent.setPackage(pkg);
		AoeLogger.logDebug(TAG, "startService ,  packageName ==" + pkg);

		try {
			if (TextUtils.isEmpty(pkg)) {
				return false;
			} else {

				t_intent.setClassName(pkg, "com.cmcc.aoe.AoeService");
				context.startService(t_intent);
				return true;

			}

		} catch (Exception e) {
			AoeLogger.logError(TAG, "START SERVICE E:" + e);
			AoeLogger.writeLog(TAG, "startser  #Error#: " + e);
			return false;
		}

	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Rewrites the given intent's action and adds the debugfrom extra, then broadcasts it to
	 * stopped packages too; a null intent sends nothing.
	 */
	public static void sendStopAoeService(Context context, Intent intent,
			String from) {
		if (intent == null)
			return;

		String TAG = "Util";

		AoeLogger.writeLog(TAG, "sendtoAoeService,toclose ");
		intent.setAction("com.aoe.action.TO_STOP_AOESERVICE");
		intent.putExtra("debugfrom", from);

		includeStoppedPackages(intent);
		context.sendBroadcast(intent);

	}

	/**
	 * The order is to start or notify the running AOE service first, then broadcast a rebind to
	 * every app in the AOE table.
	 */
	public static void keepAliveAndRebind(Context context, String action) {
		sendActionFromKeepAlive(context, action, "service");
		rebindAllAoeApps(context);

	}

	/**
	 * The same targeted rebind as sendForceRebind, but without a reason extra, so debug_from holds
	 * only the sender and message.
	 */
	public static void sendRebindWithMessage(Context context, String pkg,
			String message) {
		String TAG = "Util";

		Intent broadcastIntent = new Intent("com.aoe.action.WAKEUP_APP_REBIND");
		broadcastIntent.putExtra("REBIND", "FORCE_APP_REBIND");
		broadcastIntent.putExtra("debug_from", context.getPackageName() + ",m="
				+ message); // 谁送的
		broadcastIntent.setPackage(pkg);

		AoeLogger.writeLog(TAG, "send rebind:" + pkg);

		if (Build.VERSION.SDK_INT >= 12) {
			broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} // FLAG_INCLUDE_STOPPED_PACKAGES

		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Builds an AoeAppInfo for one package from its manifest, or returns null when the package has
	 * no appid_with_aoe.
	 */
	public static AoeAppInfo getAoeVersionInfo(Context context, String pkg) {

		PackageManager pm = context.getPackageManager();
		AoeAppInfo aoevi = null;

		// Any failure here, such as an unknown package or no register service in pkg, ends in the
		// empty catch and leaves the result null.
		try {

			ApplicationInfo appInfo = pm.getApplicationInfo(pkg,
					PackageManager.GET_META_DATA);
			String app_aoe = appInfo.metaData
					.getString("appid_with_aoe");

			if (app_aoe != null) {
				Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");
				serviceIntent.setPackage(pkg);
				ResolveInfo t_res = pm.resolveService(serviceIntent,
						PackageManager.GET_META_DATA);
				Object srvversion = null;
				String servicever = null;

				String app_aoe_first = null;
				app_aoe_first = app_aoe.substring(app_aoe.indexOf("(") + 1,
						app_aoe.length() - 1);

				// A missing service_version is tolerated here; srvversion stays null and the
				// "1.0.0" default below applies.
				try {
					srvversion = t_res.serviceInfo.metaData
							.get("service_version");
				} catch (Exception e) {

				}
				servicever = getServiceVersion(context, t_res.serviceInfo);

				// The version comes from getServiceVersion; srvversion and the "1.0.0" default are
				// consulted only when that returns null.
				if (servicever == null) {

					if (srvversion == null) {
						servicever = "1.0.0";
					} else {
						servicever = "" + srvversion;
					}

					AoeLogger.writeLog("Util", "veris:" + servicever);
				}
				// Records the resolved service class and the APK modification time, the same
				// fields buildAoeInfoList fills for every app.
				String sn = t_res.serviceInfo.name;
				String lmstr = String.valueOf(getApkLastModified(appInfo));

				aoevi = new AoeAppInfo();
				aoevi.setAppId(app_aoe_first);
				aoevi.setVersion(servicever);
				aoevi.setPackageName(pkg);
				aoevi.setServiceName(sn);
				aoevi.setLastModified(lmstr);

				AoeLogger.logDebug("Util", "getVersionByPackage appid = "
						+ app_aoe_first + " ,ver = " + servicever
						+ " ,pkgNmae = " + pkg + " ,serviceName = " + sn);
			}
		} catch (Exception e) {
		}

		return aoevi;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取appid
	 */
	public static String getAppIdFromManifest(Context context) {
		// Returns the part inside the parentheses of this app's appid_with_aoe, or null on any
		// failure.
		String appId = null;
		try {

			PackageManager ps = context.getPackageManager();
			ApplicationInfo ai = ps.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			appId = ai.metaData.getString("appid_with_aoe");
			// This RuntimeException is caught by the catch below and logged, so callers see null
			// rather than an exception.
			if (appId == null) {
				AoeLogger.writeLog("Util", " #Warn# AppId  null");
				throw new RuntimeException(
						"AndroidManifest配置中必须配置 appId，请参考官方集成文档配置。");
			}

			appId = appId.substring(appId.indexOf("(") + 1, appId.length() - 1);

		} catch (Exception e) {
			e.printStackTrace();
			AoeLogger.writeLog("Util", "#Error# Message = "
					+ e.getMessage().toString());
		}
		return appId;
	}

	/**
	 * 根据正在运行的 aoe 服务所在包，启动服务或发送广播，始终返回 null
	 */
	private static String sendActionFromKeepAlive(Context context, String action, String from) {
		String runpk = getRunningAoePackage(context);
		AoeLogger.writeLog("Util","sendActionFromKeepAlive action:" + action
				+ ",runningpk is " + runpk+",cur:"+context.getPackageName());

		try {
			if (TextUtils.isEmpty(runpk)) {
				AoeLogger.writeLog("Util", "sendActionFromKeepAlive === pk null");
				Intent bindIntent = new Intent(context, BindAoeService.class);
				context.startService(bindIntent);

				AoeLogger.writeLog("Util", "sendActionFromKeepAlive start ");
			} else if (TextUtils.equals(runpk, context.getPackageName())) {
				AoeLogger.writeLog("Util","sendActionFromKeepAlive start type is " + from);

				if (TextUtils.equals(from, "service")) {
					startAoeServiceAction(context, action);
				} else {
					AoeLogger.writeLog("Util", "sendBroadcastBySelf:" + from);
					sendRebindBroadcast(context, action);
				}
			} else {
				AoeLogger.writeLog("Util", "====ignorestart===,cur:"
						+ context.getPackageName());
				if (TextUtils.equals(from, "service")) {
					AoeLogger.writeLog("Util", "====nostart serv===,cur:"
							+ context.getPackageName());

				} else {
					AoeLogger.writeLog("Util", "====start tobind broadcast===,cur:"
							+ context.getPackageName());
					sendRebindBroadcast(context, action);
				}

			}
		} catch (Exception e) {
			AoeLogger.writeLog("Util", "sendActionFromKeepAlive err " + e.getMessage());
			e.printStackTrace();
		}
		AoeLogger.writeLog("Util","sendActionFromKeepAlive start type is over ");
		return null;
	}

	/**
	 * 显示通用icon的消息通知
	 */
	public static void showCommNotification(Context context, Intent intent,
			String title) {
		// All UI resources are looked up by name in the host package, so the host app must ship
		// the aoe_comm_noti layout, its view ids and the aoe_comm_icon drawable; getIdentifier
		// returns 0 for any that are missing.
		try {
			String pakname = context.getPackageName();
			int layoutRid = context.getResources().getIdentifier(
					"aoe_comm_noti", "layout", pakname);
			int ll_aoe_comm_noti_rid = context.getResources().getIdentifier(
					"ll_aoe_comm_noti", "id", pakname);
			int iv_noti_icon_rid = context.getResources().getIdentifier(
					"iv_noti_icon", "id", pakname);
			int tv_noti_title_rid = context.getResources().getIdentifier(
					"tv_noti_title", "id", pakname);
			int tv_noti_time_rid = context.getResources().getIdentifier(
					"tv_noti_time", "id", pakname);
			int tv_noti_content_rid = context.getResources().getIdentifier(
					"tv_noti_content", "id", pakname);

			int aoe_comm_icon_rid = context.getResources().getIdentifier(
					"aoe_comm_icon", "drawable", pakname);

			RemoteViews contentView = new RemoteViews(pakname, layoutRid);

			// 按屏幕宽度缩放通用icon
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			Bitmap originalBitmap = BitmapFactory.decodeResource(
					context.getResources(), aoe_comm_icon_rid);
			// Without the icon bitmap no notification is shown.
			if (originalBitmap == null) {
				AoeLogger.writeLog("Util", "bitmap is null");
				return;
			}
			int width = wm.getDefaultDisplay().getWidth();// 手机屏幕的宽度
			int bitmapWidth = originalBitmap.getWidth();
			// The icon is scaled to an eighth of the screen width, divided as integers first: a
			// 1080 px screen gives 135, and a 90 px icon gets scale 1.5.
			float scaleWidth = ((float) (width / 8)) / bitmapWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			// 得到新的图片
			Bitmap newbm = Bitmap.createBitmap(originalBitmap, 0, 0,
					bitmapWidth, bitmapWidth, matrix, true);

			String aoeTitle = "消息提醒";
			contentView.setTextViewText(tv_noti_title_rid, aoeTitle);
			contentView.setTextViewText(
					tv_noti_time_rid,
					new SimpleDateFormat("HH:mm").format(new Date(System
							.currentTimeMillis())));
			contentView.setTextViewText(tv_noti_content_rid, title + "有新消息！");
			contentView.setImageViewBitmap(iv_noti_icon_rid, newbm);

			// A random value from 0 to 999 serves as both the PendingIntent request code and the
			// notification id, so separate notifications usually get separate slots, though two
			// can share one.
			Integer notiClick = (int) (Math.random() * 1000);

			// Tapping the layout broadcasts CANCEL_COMM_NOTI with the notification id, this
			// package name and the caller's intent wrapped in a Bundle, which gives the receiver
			// what it needs to cancel the notification and pass the intent on; FLAG_ONE_SHOT lets
			// the PendingIntent fire only once.
			Intent clickIntent = new Intent("com.aoe.action.CANCEL_COMM_NOTI");
			clickIntent.putExtra("notiClick", notiClick.intValue());
			clickIntent.putExtra("packageName", context.getPackageName());
			Bundle aoe = new Bundle();
			aoe.putParcelable("intentKey", intent);
			clickIntent.putExtra("AOE", aoe);
			PendingIntent okButtonPendingIntent = PendingIntent.getBroadcast(
					context, notiClick, clickIntent,
					PendingIntent.FLAG_ONE_SHOT);

			contentView.setOnClickPendingIntent(ll_aoe_comm_noti_rid,
					okButtonPendingIntent);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			// -1 for defaults is Notification.DEFAULT_ALL, which turns on sound, vibration and
			// lights; priority 0 is the default priority, and auto-cancel removes the notification
			// when it is tapped.
			builder.setContent(contentView).setWhen(System.currentTimeMillis()).setDefaults(-1)
					.setAutoCancel(true).setPriority(0).setSmallIcon(aoe_comm_icon_rid);

			Notification notification = builder.build();
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(notiClick.intValue(), notification);
		} catch (Exception e) {
			AoeLogger.writeLog("Util", "showCommNoti Excepton " + e);
		}
	}

	/**
	 * 获取当前时间30s之后的时间戳
	 */
	public static String getDelayedTimestamp() {
		// The time 30 000 ms from now in epoch milliseconds, so a clock at 1000000 gives
		// "1030000".
		return String.valueOf(System.currentTimeMillis() + 1000 * 30);
	}

	/**
	 * 根据appid查找包名
	 */
	public static String findPackageByAppid(Context context, String targetAppId) {

		// Returns the package of the first registered AOE app whose parsed appid_with_aoe equals
		// targetAppId, or null when none matches.
		PackageManager pms = context.getPackageManager();

		Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");

		List<ResolveInfo> services = pms.queryIntentServices(serviceIntent,
				PackageManager.GET_META_DATA);
		String packageName = null;
		for (int i = 0; i < services.size(); i++) {

			// Entries with any missing level of service, application or meta-data are skipped
			// instead of failing the search.
			if (services.get(i) == null
					|| services.get(i).serviceInfo == null
					|| services.get(i).serviceInfo.applicationInfo == null
					|| services.get(i).serviceInfo.applicationInfo.metaData == null) {
				continue;
			}

			Bundle meta = services.get(i).serviceInfo.applicationInfo.metaData;
			// An app without appid_with_aoe gets "", so it can match only an empty targetAppId.
			String appid = meta.getString("appid_with_aoe") == null ? ""
					: meta.getString("appid_with_aoe").substring(
							meta.getString("appid_with_aoe").indexOf("(") + 1,
							meta.getString("appid_with_aoe").length() - 1); // 获取appid
			String pack = services.get(i).serviceInfo.applicationInfo.packageName; // 根据appid获取包名
			if (targetAppId.equals(appid)) {
				packageName = pack;
				break;
			}
		}

		return packageName;
	}

	/**
	 * True only when this app's meta-data umc_and_aoe is "y" in either case; a missing key or a
	 * lookup failure gives false.
	 */
	public static boolean isUmcAndAoe(Context context) {
		String umc_and_aoe = null;

		try {

			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			umc_and_aoe = appInfo.metaData.getString("umc_and_aoe");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("y".equalsIgnoreCase(umc_and_aoe))
			return true;

		return false;
	}

	/**
	 * 返回当前毫秒
	 */
	public static String getCurrentTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 获取应用对aoi事件的监听配置（meta data aoicallback）
	 */
	public static String getAoiCallbackConfig(Context context) {
		// Returns the aoicallback meta-data string, or null when it is missing or the lookup
		// fails.
		String aoicallback = null;

		try {

			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			aoicallback = appInfo.metaData.getString("aoicallback");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return aoicallback;
	}

	public static void sendSmsToGateway(Context context, String json)
			throws Exception {
		// Uses the number from PushSettings when one is set, otherwise the service code from
		// ServerConfig.
		String GatewayNumber = PushSettings.getMessageNumber(context);
		if (GatewayNumber == null) {
			GatewayNumber = ServerConfig.getServiceCode();
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The network operator code must begin with the mobile country code 460; any other code,
		// or an empty one, throws before the SMS is sent.
		if (tm.getNetworkOperator() == null) {
			throw new Exception();
		}
		if (!tm.getNetworkOperator().startsWith("460")) {
			throw new Exception();
		}

		// The log lines run only after sendDataSms returns, so a failed send is not logged here.
		SmsUtil.sendDataSms(GatewayNumber, json);

		AoeLogger.writeLog("Util", "Send  to Number is:" + GatewayNumber);
		AoeLogger.writeLog("Util", "Send  SMS to SMS Gateway:" + json);
	}

	/**
	 * 根据appid获取应用图标资源id，未找到记录返回0，出错返回-1
	 */
	public static int getAppIconResId(Context context, String appid) {

		// Three outcomes: 0 when no AOE record exists for appid, the package's icon resource id
		// when the lookup succeeds (0 itself if the app has no icon), and -1 when the package
		// lookup throws.
		AoeAppInfo appInfo = AoeAppInfoProvider.getInstance(context).getByAppId(
				appid);
		if (null != appInfo) {
			String pakage = appInfo.getPackageName();
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = null;
			try {
				// GET_UNINSTALLED_PACKAGES also finds packages that were removed but whose data
				// was kept.
				info = pm.getApplicationInfo(
						pakage, PackageManager.GET_UNINSTALLED_PACKAGES);

				return info.icon;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}

	/**
	 * 获取手机ROM类型
	 */
	public static String getRomName() {
		// The checks run in order, so EMUI wins over the others; the Xiaomi match on the
		// manufacturer is case-sensitive, while FLYME is matched in the display string after
		// upper-casing it; any other ROM gives null, which isTpPushDisabled relies on.
		String os = android.os.Build.DISPLAY;
		if (TpUtil.isEmuiDevice()) {
			return "EMUI";
		} else if (Build.MANUFACTURER.contains("Xiaomi")) {
			return "MIUI";
		} else if (os.toUpperCase().contains("FLYME")) {
			return "FLYME";
		}

		return null;
	}

	/**
	 * 获取应用对AOI的第二个meta data aoi_second_callback
	 */
	public static String getAoiSecondCallback(Context context) {
		String aoicallback = null;

		try {

			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			aoicallback = appInfo.metaData.getString("aoi_second_callback");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return aoicallback;
	}

	/**
	 * 获取应用对网络状态的监听配置（meta data aoe_network_state）
	 */
	public static String getNetworkStateConfig(Context context) {
		String configs = null;

		try {

			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			configs = appInfo.metaData.getString("aoe_network_state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return configs;
	}

	/**
	 * 是否root了
	 */
	public static boolean isDeviceRooted() {
		// True if an su binary exists in either of the two system directories; a failure while
		// checking leaves the result false.
		String su = "su";
		String locations[] = { "/system/bin/", "/system/xbin/" };
		boolean boolfind = false;
		try {
			for (String location : locations) {
				if (new File(location + su).exists()) {
					boolfind = true;
				}
			}
		} catch (Exception e) {
		}

		return boolfind;

	}

	/**
	 * A checkPermission result of 0 is PackageManager.PERMISSION_GRANTED; any exception counts as
	 * not granted.
	 */
	static boolean hasPermission(Context context, String permission) {
		try {
			PackageManager localPackageManager = context
					.getPackageManager();
			String name = context.getPackageName();
			if (localPackageManager.checkPermission(permission, name) == 0)
				return true;
			else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the telephony device id, or "" when there is no TelephonyManager, the id is null or
	 * the call throws, for example without the phone-state permission.
	 */
	public static String getDeviceImei(Context context) {
		String deviceid = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null
					&& telephonyManager.getDeviceId() != null) {
				deviceid = telephonyManager.getDeviceId();
			} else {
				deviceid = "";
			}
			if (deviceid == null) {
				deviceid = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceid = "";
		}

		return deviceid;
	}

	/**
	 * Finds the package first in the AoeAppInfoProvider table, then in AppDao; neither gives "-1",
	 * an empty package name gives appid alone, and otherwise the result is "appid_pkg" as in
	 * buildAppKey.
	 */
	public static String getAoeAppVersionString(Context context, String appid) {
		String value = null;
		String pakname = null;
		AoeAppInfo appInfo = AoeAppInfoProvider.getInstance(context)
				.getByAppId(appid);
		if (null == appInfo) {
			AoeLogger.writeLog("Util", "warn aoeVersion is null !");
			AppInfo aoeApp = AppDao.getInstance(context).queryByAppId(appid);
			if (null == aoeApp) {
				AoeLogger.writeLog("Util", "warn aoeApp is null !");
				value = "-1";
				return value;
			} else {
				pakname = aoeApp.getPkgName();
			}
		} else {
			pakname = appInfo.getPackageName();
		}

		if (TextUtils.isEmpty(pakname)) {
			AoeLogger.writeLog("Util", "warn pakName is null !");
			return appid;
		}
		value = appid + "_" + pakname;
		return value;
	}

	/**
	 * 返回各应用配置的第二appid，以逗号分隔
	 */
	public static String getSecondAppids(Context ctx) {

		// Returns each registered app's second app id followed by a comma, for example "456,789,",
		// or "" when there are none.
		PackageManager pms = ctx.getPackageManager();

		Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");

		List<ResolveInfo> services = pms.queryIntentServices(serviceIntent,
				PackageManager.GET_META_DATA);

		String appids = "";

		try {
			for (int i = 0; i < services.size(); i++) {
				Bundle metaData = services.get(i).serviceInfo.applicationInfo.metaData;
				if (metaData != null) {

					String appidAndPakNameSecond = null;
					appidAndPakNameSecond = metaData
							.getString("appid_with_aoe_second");
					String appidAndPakName = null;
					appidAndPakName = metaData
							.getString("appid_with_aoe");

					// Skips an app whose raw second value is the same string as its primary value,
					// comparing before the ids are parsed.
					if (appidAndPakNameSecond != null
							&& !appidAndPakNameSecond
									.equals(appidAndPakName)) {
						String secondAppid = appidAndPakNameSecond.substring(
								appidAndPakNameSecond.indexOf("(") + 1,
								appidAndPakNameSecond.length() - 1);
						appids = appids + secondAppid + ",";
					}
				}
			}
		} catch (Exception e) {
			AoeLogger.logInfo("Util", "getSecondAppid Exception " + e);
		}
		return appids;
	}

	/**
	 * findRunningAoePackages leaves out packages already in the AOE table, so this is true only
	 * for a pk that runs AoeService and is not registered there.
	 */
	public static boolean isHighAoeServiceRunning(Context context, String pk) {

		List<String> runpks = findRunningAoePackages(context);
		if (runpks.size() > 0) {
			AoeLogger.writeLog("Util","checkHighAoeService " + runpks.toString());
			if (runpks.contains(pk)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 同步所有有效AOE信息到AOEVersionInfo表
	 */
	public synchronized static void syncAllAoeInfo(Context context) {
		AoeLogger.writeLog("Util", "======syncallap");
		List<AoeAppInfo> list = buildAoeInfoList(context);

		AoeAppInfoProvider.getInstance(context).saveAll(list);
	}

	/**
	 * Starts this app's own AoeService with the given action, printing and discarding any failure.
	 */
	private static void startAoeServiceAction(Context context, String action) {
		try {
			Intent intent = new Intent(context, AoeService.class);
			intent.setAction(action);
			context.startService(intent);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Returns the register services declared in pkgName, or an empty list if the query throws.
	 */
	private static List<ResolveInfo> queryAoeRegisterServices(Context context,
			String pkgName) {
		List<ResolveInfo> result = new ArrayList<ResolveInfo>();

		try {
			PackageManager pms = context.getPackageManager();
			Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");
			serviceIntent.setPackage(pkgName);
			result = pms.queryIntentServices(serviceIntent,
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
			AoeLogger.writeLog("Util", " query config errr:" + e.getMessage());
		}

		return result;

	}

	/**
	 * Throws when this app declares no register service with meta-data, or when any such service's
	 * service_version is not "1.4.2" (a missing value becomes "null" and throws too); otherwise
	 * returns false if the last service checked is exported and true if it is not.
	 */
	public static boolean checkAoeVersionConsistent(Context context) {
		context.getPackageManager();

		List<ResolveInfo> services = queryAoeRegisterServices(context,
				context.getPackageName());

		boolean exported = false;
		boolean result = true;
		boolean findaoe = false;
		for (ResolveInfo rinfo : services) {
			if (rinfo == null || rinfo.serviceInfo == null
					|| rinfo.serviceInfo.applicationInfo == null
					|| rinfo.serviceInfo.applicationInfo.metaData == null) {
				continue;
			}

			// Set on each pass, so only the last qualifying service decides the result.
			exported = rinfo.serviceInfo.exported;

			Object srvversion = null;
			srvversion = rinfo.serviceInfo.metaData
					.get("service_version");
			String version = "" + srvversion;
			if (!"1.4.2".equals(version)) {
				throw new RuntimeException(
						" app version 配置不一致！！！请检查service_version在AndroidManifest中的配置");
			}
			findaoe = true;
		}

		if (!findaoe) {
			throw new RuntimeException(context.getPackageName()
					+ "应用中没有检测到aoeservice!请检查");

		}

		if (exported) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the first register service in pakName, or null when there is none.
	 */
	private static ResolveInfo getFirstRegisterService(Context ctx,
			String pakName) {
		List<ResolveInfo> services = queryAoeRegisterServices(ctx, pakName);
		if (services.size() > 0) {
			return services.get(0);
		}

		AoeLogger.writeLog("Util", "Warn config");
		return null;
	}

	/**
	 * Produces one AoeAppInfo for each registered service that has application meta-data;
	 * privateFlag is "1" for a service that is not exported and "0" for one that is.
	 */
	public static List<AoeAppInfo> buildAoeInfoList(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> services = queryAoeRegisterServicesAll(context);
		List<AoeAppInfo> aoeviList = new LinkedList<AoeAppInfo>();
		for (ResolveInfo rinfo : services) {
			AoeAppInfo aoevi = new AoeAppInfo();
			if (rinfo == null || rinfo.serviceInfo == null
					|| rinfo.serviceInfo.applicationInfo == null
					|| rinfo.serviceInfo.applicationInfo.metaData == null) {
				continue;
			}

			String exported = "0";
			if (!rinfo.serviceInfo.exported) {
				AoeLogger.writeLog("Util", "====privateaoe======"
						+ rinfo.serviceInfo.packageName);
				exported = "1";
			}

			aoevi.setPrivateFlag(exported);

			Bundle metaData = rinfo.serviceInfo.applicationInfo.metaData;
			// A missing appid_with_aoe gives an empty app id, and the row is still added.
			String appid = metaData.getString("appid_with_aoe") == null ? ""
					: metaData.getString("appid_with_aoe").substring(
							metaData.getString("appid_with_aoe")
									.indexOf("(") + 1,
							metaData.getString("appid_with_aoe")
									.length() - 1);

			aoevi.setAppId(appid);
			aoevi.setPackageName(rinfo.serviceInfo.packageName);
			try {
				aoevi.setLastModified(String.valueOf(getApkLastModified(pm.getApplicationInfo(
						aoevi.getPackageName(), PackageManager.GET_META_DATA))));
			} catch (PackageManager.NameNotFoundException e) {
				// If the package cannot be found, the current time stands in for the APK
				// modification time.
				aoevi.setLastModified(String.valueOf(System.currentTimeMillis()));
			}
			aoevi.setServiceName(rinfo.serviceInfo.name);

			// The version comes from getServiceVersion when it is non-empty, otherwise from the
			// service's own meta-data, and "1.0.0" if neither is set.
			String version = getServiceVersion(context, rinfo.serviceInfo);
			if (TextUtils.isEmpty(version)) {
				Object srvversion = rinfo.serviceInfo.metaData
						.get("service_version");
				if (srvversion != null) {
					version = "" + srvversion;
				} else {
					version = "1.0.0";
				}
			}

			aoevi.setVersion(version);

			aoeviList.add(aoevi);
		}
		return aoeviList;
	}

	/**
	 * 获取最高版本的包名，必要时启动对应的aoe服务
	 */
	public static String getAndStartHighAoeService(Context context) {
		// Picks the package whose AoeService should serve this device and returns it; the AOE
		// table is synced before it is read, and its first row from queryAll(true) is taken as the
		// highest version.
		String pkg = "";

		{
			String userAgent = "";
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(200);

			if (serviceList != null) {
				for (ActivityManager.RunningServiceInfo info : serviceList) {
					String cls = "com.cmcc.aoe.AoeService";
					// The first running AoeService in an exported package is taken; services in
					// packages that do not export it serve only their own app and are skipped.
					if (info.service.getClassName().equals(cls)) {
						userAgent = info.service.getPackageName();
						if (!getFirstRegisterService(context, userAgent).serviceInfo.exported) {
							AoeLogger.logDebug("Util", "===privateaoe==="
									+ userAgent);
							continue;
						}
						AoeLogger.logDebug("Util",
								"getAndStartHighAoeService packageName="
										+ info.service.getPackageName());
						pkg = userAgent;
						break;
					}
				}
			}
			AoeLogger.logDebug("Util", "findservice:" + pkg);
		}

		syncAllAoeInfo(context);
		AoeAppInfo highVer = null;
		List<AoeAppInfo> allAoles = null;
		// 有进程情况
		if (!TextUtils.isEmpty(pkg)) {

			// highVer is the table row for the running package, and allHighver the version in the
			// first row.
			allAoles = AoeAppInfoProvider.getInstance(context).queryAll(true);
			highVer = AoeAppInfoProvider.getInstance(context).getByPackageName(pkg);
			if (allAoles != null && allAoles.size() > 0) {
				String allHighver = allAoles.get(0).getVersion();
				// 最高版本服务在运行，返回
				if (highVer.getVersion().equals(allHighver)) {
					AoeLogger.writeLog("Util", "is high ver ,return:" + pkg);
					return pkg;
				} else {
					// Versions are compared as strings, character by character: "1.5.0" is at
					// least "1.4.2", so the running service is kept, while "1.10.0" compares lower
					// because '1' < '4'.
					if (highVer.getVersion().compareTo("1.4.2") >= 0) {
						AoeLogger.writeLog("Util", "is hith return:" + pkg);
					} else {
						// 版本较低，启动最高版本的服务；失败则启动本应用内的服务
						String newpkg = allAoles.get(0).getPackageName();

						// Starts the top-ranked package's service, and falls back to starting this
						// app's own service when that package is not then seen running as an
						// unregistered AOE package.
						startAoeService(context, null, newpkg);
						if (!isHighAoeServiceRunning(context, newpkg)) {
							AoeLogger.writeLog("Util", "start high aoe error,pkg:"
									+ newpkg);
							pkg = context.getPackageName();
							startAoeService(context, null, pkg);
						} else {
							pkg = allAoles.get(0).getPackageName();
							AoeLogger.writeLog("Util", "start high aoe success,pkg:"
									+ pkg);
						}
					}
				}
			}

		} else
		// 无进程，从库里取最高版本的packagename 返回
		{

			// With no exported AoeService running, the first row's package is started, and this
			// app's own service is started instead when no unregistered AOE package is then
			// running.
			allAoles = AoeAppInfoProvider.getInstance(context).queryAll(true);
			if (allAoles != null && allAoles.size() > 0) {
				highVer = allAoles.get(0);
				pkg = highVer.getPackageName();
				startAoeService(context, null, pkg);
				if (!hasUnregisteredRunningAoe(context)) {
					AoeLogger.writeLog("Util",
							"client is null,start high aoe error,pkg:" + pkg);
					pkg = context.getPackageName();
					startAoeService(context, null, pkg);
				} else {
					AoeLogger.writeLog("Util",
							"client is null,start high aoe success,pkg:" + pkg);
				}

			} else {
				// With an empty table pkg stays "", and that is what the caller receives.
				AoeLogger.writeLog("Util", "==error==AoeVerlist null==");
			}

		}

		AoeLogger.writeLog("Util", "===getAndStartHighAoeService====== " + pkg);
		return pkg;
	}

	/**
	 * Returns the package of the first running AoeService whose register service is exported, or
	 * null when there is none; it also starts background logging of every running AoeService.
	 */
	public static String getRunningAoePackage(Context ctx) {
		String retpkg = null;

		logRunningAoeServices(ctx);

		String userAgent = "";
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(200);

		if (serviceList != null) {
			for (ActivityManager.RunningServiceInfo info : serviceList) {
				String cls = "com.cmcc.aoe.AoeService";
				if (info.service.getClassName().equals(cls)) {
					userAgent = info.service.getPackageName();

					if (!getFirstRegisterService(ctx, userAgent).serviceInfo.exported) {
						continue;
					}
					AoeLogger.logError("Util",
							"getRunningServicePackage-->"
									+ info.service.getPackageName());
					retpkg = userAgent;
					break;
				}
			}
		}

		return retpkg;
	}

	/**
	 * Runs on a new thread, so the caller is not held up by the service query or the log writes;
	 * private AoeService packages are listed too.
	 */
	public static void logRunningAoeServices(final Context context) {
		AoeLogger.writeLog("Util", "runaoe out:");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userAgent = "";
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningServiceInfo> serviceList = activityManager
						.getRunningServices(200);

				List<String> allrunning = new ArrayList<String>();
				if (serviceList != null) {
					for (ActivityManager.RunningServiceInfo info : serviceList) {
						String cls = "com.cmcc.aoe.AoeService";
						if (info.service.getClassName().equals(cls)) {
							userAgent = info.service.getPackageName();
							allrunning.add(userAgent);

						}
					}
				}

				for (int i = 0; i < allrunning.size(); i++) {
					AoeLogger.writeLog("Util", "runaoe:" + allrunning.get(i));
				}
			}
		}).start();
	}

	/**
	 * Lists the packages that run com.cmcc.aoe.AoeService and removes those already in the AOE
	 * table, so only unregistered packages are left.
	 */
	public static List<String> findRunningAoePackages(Context context) {
		String TAG = "Util";
		AoeLogger.writeLog(TAG, "findAllRunPukAoeService:");
		List<String> backups = new ArrayList<String>();
		String userAgent = "";
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(200);

		if (serviceList != null) {
			for (ActivityManager.RunningServiceInfo info : serviceList) {
				String cls = "com.cmcc.aoe.AoeService";
				if (info.service.getClassName().equals(cls)) {
					userAgent = info.service.getPackageName();
					backups.add(userAgent);
				}
			}
		}

		// 去掉已登记的应用，剩下未登记的
		List<AoeAppInfo> register = AoeAppInfoProvider.getInstance(context).queryAll(
				false);
		for (int i = 0; i < register.size(); i++) {
			// With a String argument this is List.remove(Object), which takes out the first equal
			// entry, not an entry by index.
			backups.remove(register.get(i).getPackageName());
		}

		return backups;
	}

	/**
	 * True when at least one running AoeService package is missing from the AOE table.
	 */
	public static boolean hasUnregisteredRunningAoe(Context context) {
		boolean result = false;
		List<String> backups = findRunningAoePackages(context);
		if (backups.size() > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Every row in queryAll(false) gets a targeted rebind broadcast tagged "util#".
	 */
	private static void rebindAllAoeApps(Context context) {

		List<AoeAppInfo> allaoes = AoeAppInfoProvider.getInstance(context).queryAll(false);
		for (int i = 0; i < allaoes.size(); i++) {
			sendRebindWithMessage(context, allaoes.get(i).getPackageName(), "util#");
		}

	}

	/**
	 * Unlike queryAoeRegisterServices this is not limited to one package, and a failed query gives
	 * an empty list.
	 */
	private static List<ResolveInfo> queryAoeRegisterServicesAll(Context ctx) {
		List<ResolveInfo> result = new ArrayList<ResolveInfo>();

		try {
			PackageManager pms = ctx.getPackageManager();
			Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");
			result = pms.queryIntentServices(serviceIntent,
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
		}

		return result;

	}


	/**
	 * Deadline of a request sent now: the 30 s every request gets (see getDelayedTimestamp).
	 */
	public static String currentTime() {
		// Returns the result of getDelayedTimestamp as epoch milliseconds in text form.
		return getDelayedTimestamp();
	}

	/**
	 * A build whose AOE service is not exported serves only its own app.
	 */
	public static boolean isPrivateBuild(Context context) {
		// Also throws RuntimeException when this app has no register service or its
		// service_version is not "1.4.2".
		return checkAoeVersionConsistent(context);
	}

	/**
	 * Before the long connection registers: brings the list of AOE apps up to date.
	 */
	public static void prepare(Context context) {
		// Runs syncAllAoeInfo, so it waits for any sync already running.
		syncAllAoeInfo(context);
	}

	/**
	 * App ids the connection accepts besides the AOE apps' own: their second app ids.
	 */
	public static String getAcceptedAppIds(Context context) {
		// The result is comma-terminated, or "" when no app declares a different second id.
		return getSecondAppids(context);
	}

	/**
	 * A private build accepts this app's id alone.
	 */
	public static String getPrivateAppIds(Context context) {
		// The trailing comma gives the same comma-terminated shape that getAcceptedAppIds returns.
		return getAppIdFromManifest(context) + ",";
	}

	/**
	 * Vendor push is off on a device without a vendor push ROM.
	 */
	public static boolean isTpPushDisabled() {
		// True whenever getRomName recognises none of EMUI, MIUI and FLYME.
		return getRomName() == null;
	}
}
