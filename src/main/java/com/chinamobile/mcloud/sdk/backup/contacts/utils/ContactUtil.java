/*
 * Static helpers for the contacts backup flow, holding process-wide run state in static fields and
 * persisting the token, its save time, its lifetime, the user id and the last failed operation
 * through ConfigUtil.LocalConfigUtil. startContactsTask sets the run state, while stopContactsTask
 * and cancelOP clear it and reset the shared IContactsLogic progress and listeners.
 * isEffectiveToken judges the stored token against half its lifetime, and checkAndExchangeToken
 * starts a LoginContactsTask login when that check fails. notifyChangeCloudNum and
 * notifyChangeLocalNum count contacts on their own threads and post the result to a caller's
 * Handler.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.chinamobile.contacts.sdk.model.CapacityContact;
import com.chinamobile.icloud.im.sync.data.ContactAccessor;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.IContactsLogic;
import com.chinamobile.mcloud.sdk.backup.contacts.LoginContactsTask;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.HashSet;

public final class ContactUtil {
	private static final String TAG = "ContactUtil";
	/**
	 * Set by startContactsTask and reset to 0 by stopContactsTask; getConatctsOpState reads it,
	 * and isContactsRunning reads isRunning without using its context.
	 */
	private static int conatctsOpState;
	private static boolean isRunning = false;

	/**
	 * oprId and count are written elsewhere; setLastOprErrorMsg saves them so checkIfNeedRetryOpr
	 * can queue that operation again later.
	 */
	public static int oprId;

	public static int count;
	
	private ContactUtil() {

	}
	
	/**
	 * Turns the stored lifetime in seconds into milliseconds in getMcloudAccountExpires.
	 */
	private static final int THOUSAND = 1000;

	public static void createContactsSyncFailLog(Context context, ContactsLog log, int oprType) {
		if (log == null) {
			return;
		}
		String leadTime = DateUtil.getCurrentTime(true);
		ContentValues values = new ContentValues();
	}

	public static void createContactsSyncSuccessLog(Context context, ContactsLog log, int oprType) {
		if (log == null) {
			return;
		}
		String leadTime = DateUtil.getCurrentTime(true);
		// Builds a comma-separated line: oprType, an empty field, local add/update/del, then
		// server add/update/del; for example type 1 with 2 local adds and 3 server adds gives
		// "1,,2,0,0,3,0,0".
		StringBuffer sb = new StringBuffer();
		sb.append(oprType).append(",");
		sb.append(",");
		sb.append(log.getAdd()).append(",");
		sb.append(log.getUpdate()).append(",");
		sb.append(log.getDel()).append(",");

		sb.append(log.getServerAdd()).append(",");
		sb.append(log.getServerUpdate()).append(",");
		sb.append(log.getServerDel());

		ContentValues values = new ContentValues();
	}

	public static int getConatctsOpState() {
		return conatctsOpState;
	}

	public static void startContactsTask(int state) {
		conatctsOpState = state;
		isRunning = true;
	}

	public static void stopContactsTask(Context context) {
		conatctsOpState = 0;
		isRunning = false;
		// Order matters: the run flags and global status are reset first, then progress and
		// listeners are cleared, and only then is the delayed message posted. The logic object
		// from LogicBuilder must be non-null or this throws.
		GlobalConfig.getInstance().setmContactsStatus(1342177291);
		//停止就清空进度
		IContactsLogic logic = (IContactsLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(IContactsLogic.class);
		logic.setProgress(0);
		logic.getListener().clear();

		MessageCenter.getInstance().sendEmptyMessageDelayed(536871028, 1000);
	}

	/**
	 * 检查是否有联系人权限
	 *
	 * @return
	 */
	public static boolean checkContactsPermissions(Context context) {
		try {
			// GET_PERMISSIONS fills requestedPermissions; if the package name is not found, the
			// exception is printed and the method returns false.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);

			String[] permissions = packageInfo.requestedPermissions;
			if (permissions != null) {
				for (String permission : permissions) {
					// Either permission, declared in this app's manifest and currently granted,
					// is enough.
					if ((permission.equals("android.permission.READ_CONTACTS")
							|| permission.equals("android.permission.WRITE_CONTACTS"))
							&& context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isContactsRunning(Context context) {
		return isRunning;
	}

	/**
	 * 查看token 是否有效
	 */
	public static boolean isEffectiveToken(Context context) {
		// Stays 0 when no token was ever saved, so the elapsed time becomes the full epoch time
		// and the check below fails.
		long tokeLastUsedate = ConfigUtil.LocalConfigUtil.getLong(context, "last_login_contacts_time", 0);
		Logger.d(TAG,"当前彩云号token："+ContactUtil.getMcloudAccountToken(context));
		Logger.d(TAG,"当前彩云号获取时间："+tokeLastUsedate);
		Logger.d(TAG,"当前彩云号token有效期"+ContactUtil.getMcloudAccountExpires(context)/1000+"s");
		Logger.d(TAG,"当前时间:"+System.currentTimeMillis());
		Logger.d(TAG,"当前彩云号已使用时间："+(System.currentTimeMillis() - tokeLastUsedate)/1000+"s");
		// Valid only while elapsed time is under half the lifetime: expires "7200" gives 7,200,000
		// ms, and a token saved 3,000 s ago gives 3,000,000 < 3,600,000, so it is valid. A token
		// saved 4,000 s ago is not.
		boolean right = ((System.currentTimeMillis() - tokeLastUsedate) < ContactUtil.getMcloudAccountExpires(context)/2);
		return (!TextUtils.isEmpty(ContactUtil.getMcloudAccountToken(context)) && right);
	}


	/**
	 * 获取 logintType
	 *
	 * @param context
	 * @return
	 */

	public static String getLoginType(Context context) {
		return "cytoken";

	}

	/**
	 * 换取 token
	 *
	 * @param context
	 */
	public static void exchangeToken(Context context) {
		LoginContactsTask ssoTask = new LoginContactsTask(context, null);
		ssoTask.thirdLogin();

	}

	/**
	 * 保存上次操作失败信息
	 *
	 * @param context
	 * @param errorMsg
	 */
	public static void setLastOprErrorMsg(Context context, boolean errorMsg) {
		Logger.i(TAG, "setLastOprErrorMsg: " + errorMsg + oprId + "-" + count);
		// Stored as "flag-oprId-count", e.g. true, 5 and 20 give "true-5-20", which
		// checkIfNeedRetryOpr splits on "-".
		ConfigUtil.LocalConfigUtil.putString(context, "contacts_last_opr_error", errorMsg + "-" + oprId + "-" + count);
	}

	/**
	 * 获取上次操作失败信息
	 *
	 * @param context
	 */
	public static String getLastOprErrorMsg(Context context) {
		return ConfigUtil.LocalConfigUtil.getString(context, "contacts_last_opr_error", "");
	}

	public static void checkIfNeedRetryOpr(Context context, IContactsLogic logic) {
		String errorMsg = getLastOprErrorMsg(context);
		if (logic != null && !ContactsLog.StringUtil.isNullOrEmpty(errorMsg)) {
			String[] opr = errorMsg.split("-");
			// Only a three-part entry flagged "true" is queued again. Writing the flag back to
			// false afterward makes the retry happen once. A non-numeric part makes
			// Integer.parseInt throw NumberFormatException out of this method.
			if (opr.length == 3 && "true".equals(opr[0])) {
				logic.addToTaskMgr(Integer.parseInt(opr[1]), Integer.parseInt(opr[2]));
				setLastOprErrorMsg(context, false);
			}
		}

	}

	/**
	 * 保存彩云号有效的token
	 *
	 * @param context
	 * @param accountToken
	 */
	public static void saveMcloudAccountToken(Context context, String accountToken, String expires) {
		if (context == null) return;
		// A null token stores nothing. Otherwise the save time is set to now, and expires is kept
		// as the given string of seconds.
		if (accountToken != null && context != null) {
			ConfigUtil.LocalConfigUtil.putString(context, "contacts_st", accountToken);
			ConfigUtil.LocalConfigUtil.putLong(context, "last_login_contacts_time", System.currentTimeMillis());
			ConfigUtil.LocalConfigUtil.putString(context, "contacts_expires_second", expires);
		}
	}

	/**
	 * 获取与彩云号绑定的token 值
	 *
	 * @param context
	 * @return
	 */

	public static String getMcloudAccountToken(Context context) {
		ConfigUtil.LocalConfigUtil.getString(context, "contacts_st", "");
		return ConfigUtil.LocalConfigUtil.getString(context, "contacts_st", "");
	}

	/**
	 * 获取与彩云号绑定的有效期
	 *
	 * @param context
	 * @return
	 */
	public static Long getMcloudAccountExpires(Context context) {
		String expires = ConfigUtil.LocalConfigUtil.getString(context, "contacts_expires_second", "0");
		// An empty string gives 0. Otherwise, for example, "7200" gives 7,200,000 ms. A
		// non-numeric value makes Long.valueOf throw.
		return TextUtils.isEmpty(expires) ? 0 : Long.valueOf(expires) * THOUSAND;
	}

	/**
	 * 保存当前彩云号用户的userId
	 *
	 * @param context
	 * @param userId
	 */
	public static void saveMcloudContactUserId(Context context, String userId) {
		if (context == null) return;
		if (userId != null) {
			ConfigUtil.LocalConfigUtil.putString(context, "contacts_user_id", userId);
		}
	}

	/**
	 * 获取userId 的值
	 *
	 * @param context
	 * @return
	 */
	public static String getMcloudContactUserId(Context context) {
		return ConfigUtil.LocalConfigUtil.getString(context, "contacts_user_id");
	}

	/**
	 * 解析缺失名
	 *
	 * @param
	 */
	public static String getMissListName(Context context, CapacityContact contact) {
		// Falls back in order to an element of the mobile set, then of the email set, then to a
		// resource string. HashSet iteration order decides which element is picked.
		String missed_call_name = contact.getDisplayName();
		if (!TextUtils.isEmpty(missed_call_name)) {
			return missed_call_name;
		}
		HashSet<String> mobiles = contact.getMobile();
		HashSet<String> mails = contact.getEmail();
		if (mobiles != null && mobiles.size() > 0) {
			missed_call_name = mobiles.iterator().next();
		} else if (mails != null && mails.size() > 0) {
			missed_call_name = mails.iterator().next();
		} else {
			missed_call_name = context.getString(R.string.contacts_merge_no_name);
		}
		return missed_call_name;
	}

	/**
	 * 获取手机联系人数
	 *
	 * @param context
	 * @return
	 */
	public static int getLocalContactNum(Context context) {
		if (!PermissionHelper.checkPermissions(context, "android.permission.READ_CONTACTS")) {
			// -1 means READ_CONTACTS is not granted, which keeps it apart from a real count of 0.
			return -1;
		}

		ContactAccessor accessor = ContactAccessor.getInstance();

		return accessor.getLocalContactsCount(context);
	}

	public static void notifyChangeCloudNum(final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Runs on its own thread, so getCloudContactNum does not block the caller. With a
				// null handler the count is fetched but never posted.
				Message msg = new Message();
				msg.what = 1342177284;
				IContactsLogic logic = (IContactsLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(IContactsLogic.class);
				int size = logic.getCloudContactNum();
				msg.arg1 = size;
				if(handler != null){
					handler.sendMessage(msg);
				}
				// A size of -1 triggers a token check after the message is already sent. The sleep
				// blocks only this worker thread.
				if(size == -1){
					checkAndExchangeToken(context);
					// 等待 token 交换
					SystemClock.sleep(3000);
				}
			}
		};
		thread.setName("getCloudContactsNumThread");
		thread.start();
	}
	
	public static void notifyChangeLocalNum(final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1342177285;
				// May be -1 when the contacts permission is missing; the handler receives it as
				// is.
				int numLocal = ContactUtil.getLocalContactNum(context);
				msg.arg1 = numLocal;
				if(handler != null){
					handler.sendMessage(msg);
				}
			}
		};
		thread.setName("getLocalCotanctsNumThread");
		thread.start();
	}
	  /**
     * 取消未完成的操作
     *
     * @param context
     */
    public static void cancelOP(Context context) {

        // Cancels any running ContactManager work and any auto sync first; stopContactsTask then
        // resets the state and progress.
        if (ContactManager.getInstance().isRunning()) {
            ContactManager.getInstance().cancel();
        }

        IContactsLogic contactsLogic = (IContactsLogic) LogicBuilder.getInstance(context)
                .getLogicByInterfaceClass(IContactsLogic.class);
        if (contactsLogic.getContactsRunning()) {
        	contactsLogic.cancelAutoSync();
        }
        ContactUtil.stopContactsTask(context);


    }
    /**
     * 是根集
     *
     * @param context
     * @return
     */
    public boolean isRoot(Context context) {
        // True when a query on ContactsContract.AUTHORITY_URI for account_type returns at least
        // one row. Any exception, including a null cursor, is printed and gives false.
        boolean root = false;
        Cursor accounts = null;
        try {
            Uri resultData = ContactsContract.AUTHORITY_URI;
            final Uri contentUri = resultData;
            accounts = context.getContentResolver().query(contentUri,
                    new String[]{"account_type"}, null, null, null);
            root = accounts.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != accounts) {
                accounts.close();
            }
        }
        return root;
    }

    /**
     * 检查是否交换token
     */
    public static void checkAndExchangeToken(Context context) {
        boolean effctiveToken = isEffectiveToken(context);
        //token 无效时重新换取
        if(!effctiveToken) {
            exchangeToken(context);
        }
    }

    /**
     * 获取随机头像数组
     *
     * @return 头像资源数组
     */
    public static int[] getRandomHead() {
        // Always two zeros; json2Contact uses them as the photo ids.
        return new int[]{0, 0};
    }
}
