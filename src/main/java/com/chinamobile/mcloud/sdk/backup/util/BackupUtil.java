/*
 * Shared helpers for SMS backup and restore. getMsgNodes turns SMSModel lists into MsgNode arrays,
 * using the stored phone number for the local side. The address-book loaders build a
 * phone-number-to-name map, either synchronously or once on a background thread that fills the
 * shared static field. Other helpers build and cache a user-agent string in shared preferences and
 * check or request the default SMS app. A set of predicates compares GlobalConfig's SMS backup
 * status with fixed codes.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupUtil {
	/**
	 * Preference keys: the first holds the built user-agent string, and the rest are inputs that
	 * initUserAgent reads through getValue.
	 */
	public static final String HICLOUD_X_USERAGENT = "hiCloud_X_UserAgent";
	public static final String MCS_APPLICATION_PLATFORM = "mcs_application_platform";
	public static final String MCS_APPLICATION_DEVICE = "mcs_application_device";
	public static final String MCS_APPLICATION_OS = "mcs_application_os";
	public static final String MCS_APPLICATION_RELEASE = "mcs_application_release";
	public static final String MCS_APPLICATION_VERSION = "applicationVersion";
	public static final String MCS_SDK_VERSION_BASE = "SDKVersionBase";
	public static final String MCS_APPLICATION_CLIENTTYPE = "applicationClientType";

	/**
	 * Durations in milliseconds; ONE_DAY is 86,400,000.
	 */
	public static final long ONE_SEC = 1000;
	public static final long ONE_MIN = ONE_SEC * 60;
	public static final long ONE_HOUR = ONE_MIN * 60;
	public static final long ONE_DAY = ONE_HOUR * 24;

	/**
	 * Volatile so the background thread's write is visible to other threads. It is set only by the
	 * load in getContactAllForCloud and stays null until that load finishes.
	 */
	public static volatile Map<String, String> allContacts;

	/**
	 * True while a background load runs; read and written only under the BackupUtil.class lock.
	 */
	private static boolean contactsLoading;

	/**
	 * 按天数格式化与当前时间的间隔
	 */
	public static String formatTime3(long time) {
		Date date = new Date(time);
		Calendar calendar = Calendar.getInstance();
		// Both instants are turned into whole-day counts since the epoch, so day boundaries are
		// UTC. Example: a time three UTC days back gives 3 followed by the fixed suffix. A time on
		// the same day or in the future gives the fixed marker.
		long dayOfTime = date.getTime() / ONE_DAY;
		int days = (int) (calendar.getTimeInMillis() / ONE_DAY - dayOfTime);
		if (days <= 0) {
			return "\u5df2";
		}
		return days + "\u5929\u672a";
	}

	/**
	 * 从数据库取通讯录
	 *
	 * @param pContext
	 * @return 号码到联系人名称的映射
	 */
	public static Map<String, String> getContactAll(Context pContext) {
		String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor contactCursor = null;
		Map<String, String> checkConatctsMap = new HashMap<String, String>();
		try {
			contactCursor = pContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);
			for (int i = 0; i < contactCursor.getCount(); i++) {
				contactCursor.moveToPosition(i);
				String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String number = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (number != null) {
					// Normalizes numbers: dashes and spaces are removed, a "+86" anywhere drops
					// the first three characters, and then a leading "86" is dropped. Example:
					// "+86 138-0000-0000" becomes "+8613800000000" and then "13800000000".
					number = number.replaceAll("-", "");
					number = number.replaceAll(" ", "");
					if (number.length() > 3 && number.indexOf("+86") != -1) {
						number = number.substring(3);
					}
					if (number.length() > 2) {
						String num2 = number.substring(0, 2);
						if (num2.equals("86")) {
							number = number.substring(2);
						}
					}

				}
				// The first name seen for a number wins. Each number is stored under three keys:
				// bare, with "+86" and with "12520" prepended.
				if (!checkConatctsMap.containsKey(number)) {
					checkConatctsMap.put(number, name);
					checkConatctsMap.put("+86" + number, name);
					checkConatctsMap.put("12520" + number, name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contactCursor != null) {
				contactCursor.close();
			}
		}
		return checkConatctsMap;
	}

	public static Map<String, String> getContactAllForCloud(final Context pContext) {
		// The first call starts a background load and returns null. Later calls return the map
		// once loaded. Calls made before it finishes return null without starting another load.
		synchronized (BackupUtil.class) {
			if (allContacts == null && !contactsLoading) {
				contactsLoading = true;
				new Thread() {
					@Override
					public void run() {
						// Loads at background priority so it does not compete with the UI thread.
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						try {
							allContacts = getContactAll(pContext);
						} finally {
							// Cleared even if the load throws, so a later call can start a new
							// load while allContacts is still null.
							synchronized (BackupUtil.class) {
								contactsLoading = false;
							}
						}
						super.run();
					}
				}.start();
				return allContacts;
			}
		}
		return allContacts;
	}

	public static MsgNode[] getMsgNodes(Context mContext, List<SMSModel> smsModels, boolean isCloud2Local) {
		MsgNode[] msgNodes;
		if (smsModels != null) {
			msgNodes = new MsgNode[smsModels.size()];
			for (int i = 0; i < smsModels.size(); i++) {
				SMSModel smsItem = smsModels.get(i);
				MsgNode msgNode = new MsgNode();
				msgNode.content = smsItem.getBody();
				msgNode.msgId = smsItem.getId();
				// A read flag of 0 means unread; protocol 0 maps to sms and anything else to mms.
				// Type 1 is inbox and type 2 is outbox; other types leave boxType unset.
				msgNode.isRead = smsItem.getRead() == 0 ? false : true;
				msgNode.locked = smsItem.getLocked();
				if (smsItem.getType() == 1) {
					msgNode.boxType = MsgNode.BoxType.inbox;
					msgNode.isSend = false;
					if (msgNode.receiver == null)
						msgNode.receiver = SharePreferencesUtil.getString("phone_number", "");
				} else if (smsItem.getType() == 2) {
					msgNode.boxType = MsgNode.BoxType.outbox;
					msgNode.isSend = true;
					if (msgNode.sender == null)
						msgNode.sender = SharePreferencesUtil.getString("phone_number", "");
				}
				msgNode.msgType = smsItem.getProtocol() == 0 ? MsgNode.MsgType.sms : MsgNode.MsgType.mms;
				// For cloud-to-local, the stored phone number is the local party: it is the
				// receiver of inbox messages and the sender of outbox ones, and the address is the
				// other side.
				if (isCloud2Local) { // 跟原来的接收和发送是反着的
					msgNode.time = String.valueOf(smsItem.getDate());
					if (smsItem.getType() == 1) {
						msgNode.sender = smsItem.getAddress();
						msgNode.receiver = SharePreferencesUtil.getString("phone_number", "");
					} else if (smsItem.getType() == 2) {
						msgNode.sender = SharePreferencesUtil.getString("phone_number", "");
						msgNode.receiver = smsItem.getAddress();
					}
				} else {
					// Otherwise sender and receiver come from the model's two address fields after
					// transUtf8, whatever the type.
					msgNode.sender = SMSUtil.transUtf8(smsItem.getAddress());
					msgNode.receiver = SMSUtil.transUtf8(smsItem.getReceidaddress());
					msgNode.time = String.valueOf(smsItem.getDate());
				}
				msgNodes[i] = msgNode;
			}
		} else {
			msgNodes = null;
		}
		return msgNodes;
	}

	public static boolean getSMSAutoSyncSeting() {
		// The key is prefixed with the account, so each user has a separate setting.
		return SharePreferencesUtil.getBoolean(BackupUtil.mixKeyWithNumber("sms_suto_syn_setting"), false);
	}

	public static String getValue(String key) {
		String rtnStr = "";
		if (HICLOUD_X_USERAGENT.equals(key)) {
			rtnStr = SharePreferencesUtil.getString(HICLOUD_X_USERAGENT, "");
			// Builds and stores the user agent on first request, then reads it back. initUserAgent
			// only asks getValue for other keys, so this does not recurse.
			if (TextUtils.isEmpty(rtnStr)) {
				initUserAgent();
			}

			return SharePreferencesUtil.getString(HICLOUD_X_USERAGENT, "");
		} else if (MCS_APPLICATION_CLIENTTYPE.equals(key)) {
			rtnStr = SharePreferencesUtil.getString(key, "");
			if (TextUtils.isEmpty(rtnStr)) {
				// An unset client type falls back to a fixed default.
				return "414";
			} else {
				return rtnStr;
			}
		}

		// Any other key returns null rather than "" when unset or empty.
		if (TextUtils.isEmpty(SharePreferencesUtil.getString(key, ""))) {
			return null;
		}

		return SharePreferencesUtil.getString(key, "");
	}

	public static void initUserAgent() {
		String devicemodel = Build.MODEL == null ? "" : Build.MODEL;
		// A null release gives "", not "android ".
		String deviceOS_version = Build.VERSION.RELEASE == null ? "" : "android " + Build.VERSION.RELEASE;

		String sdkVersionBase = BackupUtil.getValue(MCS_SDK_VERSION_BASE);

		String sdkVersion = BackupUtil.getValue(MCS_APPLICATION_VERSION);

		// The application version takes precedence; the base SDK version is used only when it is
		// empty.
		String applicationVersion = TextUtils.isEmpty(sdkVersion) ? sdkVersionBase : sdkVersion;
		String application_release = BackupUtil.getValue(MCS_APPLICATION_RELEASE);

		String application_os = BackupUtil.getValue(MCS_APPLICATION_OS);

		application_os = TextUtils.isEmpty(application_os) ? deviceOS_version : application_os;

		String application_device = BackupUtil.getValue(MCS_APPLICATION_DEVICE);

		application_device = TextUtils.isEmpty(application_device) ? devicemodel : application_device;

		String application_platform = BackupUtil.getValue(MCS_APPLICATION_PLATFORM);

		application_platform = TextUtils.isEmpty(application_platform) ? "android" : application_platform;
		// The result has the form platform|device|os|version, with "-release" appended only when a
		// release is stored. Each missing part falls back to "android", the device model or the OS
		// string.
		StringBuffer sb = new StringBuffer(application_platform).append("|").append(application_device).append("|").append(application_os).append("|").append(applicationVersion);

		if (!TextUtils.isEmpty(application_release)) {
			sb.append("-").append(application_release);
		}

		SharePreferencesUtil.putString(HICLOUD_X_USERAGENT, sb.toString());
	}

	public static boolean isAutoDoing() {// 智能
		int smsBackupStatus = GlobalConfig.getInstance().getSmsBackupStatus();
		// Compares with fixed status codes kept by GlobalConfig. -2147483608 is also tested by
		// isBackupPendding and isPendding, and -2147483609 by isBackuping and isOperateing.
		return smsBackupStatus == -2147483608 || smsBackupStatus == -2147483609;

	}

	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// True only when the top task belongs to another package; an empty task list gives false.
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isBackupPendding() {
		int smsBackupStatus = GlobalConfig.getInstance().getSmsBackupStatus();
		return smsBackupStatus == -2147483613 || smsBackupStatus == -2147483608;
	}

	public static boolean isBackupSuccess() {
		return GlobalConfig.getInstance().getSmsBackupStatus() == -2147483635;
	}

	public static boolean isBackuping() {// 备份
		int smsBackupStatus = GlobalConfig.getInstance().getSmsBackupStatus();
		return smsBackupStatus == -2147483636 || smsBackupStatus == -2147483609;

	}

	public static boolean isDefaultSmsPackage() {
		Context int_mContext = CloudSdkApplication.getInstance().getGlobalContext();
		String packageName = int_mContext.getPackageName();
		String defaultApk = "";
		// Below API 21, or when ModelAdaptationUtil.isChuizi() holds, the app is treated as the
		// default. Otherwise an empty own package name also counts as default.
		if (Build.VERSION.SDK_INT >= 21 && !ModelAdaptationUtil.isChuizi()) {
			defaultApk = android.provider.Telephony.Sms.getDefaultSmsPackage(int_mContext);
		} else {
			return true;
		}
		return TextUtils.isEmpty(packageName) || packageName.equals(defaultApk);
	}

	public static boolean isOperateSucess() {
		int smsBackupStatus = GlobalConfig.getInstance().getSmsBackupStatus();
		return smsBackupStatus == -2147483633
				|| smsBackupStatus == -2147483635
				|| smsBackupStatus == -2147483611
				|| smsBackupStatus == -2147483614;
	}

	public static boolean isOperateing() {
		int smsBackupStatus = GlobalConfig.getInstance().getSmsBackupStatus();
		return smsBackupStatus == -2147483634
				|| smsBackupStatus == -2147483636
				|| smsBackupStatus == -2147483609
				|| smsBackupStatus == -2147483615;

	}

	public static boolean isPendding() {
		int smsBackupStatus = GlobalConfig.getInstance().getSmsBackupStatus();
		return smsBackupStatus == -2147483613
				|| smsBackupStatus == -2147483608
				|| smsBackupStatus == -2147483612;

	}

	public static boolean isRedmiNote4X() {
		// The model match ignores case.
		return isXiaoMi() && "Redmi Note 4X".equalsIgnoreCase( Build.MODEL );
	}

	public static boolean isRestorePendding() {
		return GlobalConfig.getInstance().getSmsBackupStatus() == -2147483612;
	}

	public static boolean isRestoreSuccess() {
		return GlobalConfig.getInstance().getSmsBackupStatus() == -2147483633;
	}

	/** 手动 **/
	public static boolean isRestoring() {

		return GlobalConfig.getInstance().getSmsBackupStatus() == -2147483634;

	}

	public static boolean isXiaoMi() {
		return Build.BRAND.toUpperCase() == "XIAOMI" || "XIAOMI".equals(Build.BRAND.toUpperCase()) || Build.MODEL.startsWith("Xiaomi");
	}

	public static void jumpSelectDefaultSmsPackage(Activity activity, int requestCode, boolean isOnCreate) {
		if (Build.VERSION.SDK_INT >= 21 && activity != null && !activity.isFinishing()) {
			String packageName = "";
			// On create, any other current default is saved before this package requests the
			// default role. A later call with isOnCreate false asks to hand the role back to the
			// saved package; if nothing was saved it returns without asking.
			if (isOnCreate) {
				packageName = activity.getPackageName();
				String defaultApk = android.provider.Telephony.Sms.getDefaultSmsPackage(activity);
				if (TextUtils.isEmpty(defaultApk) || defaultApk.equals(packageName)) {
					SharePreferencesUtil.remove("default_sms_app");

				} else {
					SharePreferencesUtil.putString("default_sms_app", defaultApk);
				}
			} else {
				packageName = SharePreferencesUtil.getString("default_sms_app", "");
			}
			if (TextUtils.isEmpty(packageName)) {
				return;
			}
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
			activity.startActivityForResult(intent, requestCode);
		}

	}

	public static String mixKeyWithNumber(String key) {
		// Prepends the current account so preference keys stay separate per user.
		return CloudSdkAccountManager.getUserInfo().getAccount() + key;

	}
}
