/*
 * Helpers for contact syncing: deleting raw contacts as a sync adapter, keeping a file of raw
 * contact ids to delete later, probing real contact permissions, and two device checks.
 * hasRightReadWrite runs a fixed probe: insert a marker contact, look for it, delete it, then look
 * again. It logs each step through the ContactManager singleton, which it initialises first. The
 * two file methods share one format: a JSON object whose NO_RIGHT_RAWCONTACTID key holds a JSON
 * array serialised as a string. saveContactIdByFile appends to that array, and getcontactIdByFile
 * reads it and deletes each id.
 */
package com.chinamobile.icloud.im.sync.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.chinamobile.icloud.im.monitor.utils.FileUtil;
import com.chinamobile.icloud.im.sync.platform.ContactManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	
	/**
	 * Deletes one raw contact in a single-operation batch; CALLER_IS_SYNCADAPTER=true makes the
	 * contacts provider remove the row instead of only flagging it deleted. Failures are printed
	 * and swallowed, and nothing is returned.
	 */
	public static void delPermissionCheckData(Context mContext, long mRawContactId) {
		// 以同步适配器身份删除指定的原始联系人
		
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		Uri deleteUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, mRawContactId);
		operationList.add(ContentProviderOperation.newDelete(
				deleteUri.buildUpon()
						.appendQueryParameter(
								ContactsContract.CALLER_IS_SYNCADAPTER, "true")
						.build()).withYieldAllowed(true).build());

		try {
			ContentProviderResult[] results = null;
			results = mContext.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, operationList);
			results.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			operationList.clear();
			operationList = null;
		}
	
	}
	
	/**
	 * 从文件读取要删除的联系人记录，并删除
	 *
	 */
	private void getcontactIdByFile(Context mContext,String filePath) {
		// Given {"NO_RIGHT_RAWCONTACTID":"[\"12\",\"15\"]"}, this deletes raw contacts 12 and 15.
		// Any exception, such as bad JSON or a non-numeric entry, is swallowed and stops the loop,
		// leaving later ids undeleted.
		try {
			String contactId = "";
			String temp = FileUtil.readFromFile(filePath);
			if (!TextUtils.isEmpty(temp)) {
				JSONObject obj = new JSONObject(temp);
				contactId = obj.optString("NO_RIGHT_RAWCONTACTID", "");
			}
			if (!TextUtils.isEmpty(contactId)) {
				JSONArray ary = new JSONArray(contactId);
				for (int i = 0; i < ary.length(); i++) {
					delPermissionCheckData(mContext,Long.valueOf(ary.getString(i)));
				}

			}

		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 将联系人Id追加保存到指定文件中
	 *
	 * @param contactId
	 * @param filePath
	 */
	private void saveContactIdByFile(String contactId, String filePath) {
		// Appends without checking for duplicates. From an empty file, id 7 yields
		// {"NO_RIGHT_RAWCONTACTID":"[\"7\"]"}. Only JSONException is caught.
		try {
			String temp = FileUtil.readFromFile(filePath);
			if (!TextUtils.isEmpty(temp)) {
				JSONObject cacheObj = new JSONObject(temp);
				String cacheCont = cacheObj.optString(
						"NO_RIGHT_RAWCONTACTID", "");
				temp = cacheCont;
			}
			JSONArray tempAry = null;
			if (!TextUtils.isEmpty(temp)) {
				tempAry = new JSONArray(temp);
			} else {
				tempAry = new JSONArray();
			}
			tempAry.put(contactId + "");
			JSONObject obj = new JSONObject();
			obj.put("NO_RIGHT_RAWCONTACTID", tempAry.toString());
			FileUtil.writeToFile(filePath, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public static boolean hasRightReadWrite(Context mContext) {
		Context mCon = mContext.getApplicationContext();
		ContactManager.init(mCon);
		boolean hasRight = false;
		long mRawContactId = 0;
		// 添加一条联系人
		try {
			ContentValues values = new ContentValues();

			// Empty values create a raw contact with default fields. If this throws, mRawContactId
			// stays 0 for all later steps.
			Uri rawContactUri = mCon.getContentResolver().insert(
					RawContacts.CONTENT_URI, values);
			mRawContactId = ContentUris.parseId(rawContactUri);
			values.clear();

			// The fixed given name marks the probe row.
			values.put(StructuredName.RAW_CONTACT_ID, mRawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			// 姓名为“和通讯录权限检测记录”作为标识
			values.put(StructuredName.GIVEN_NAME, "和通讯录权限检测记录");

			mCon.getContentResolver().insert(
					android.provider.ContactsContract.Data.CONTENT_URI, values);

			ContactManager
					.getInstance()
					.writeToLogJson(
							"hasRightReadWrite-->插入数据",
							0);
		} catch (Exception e) {
			ContactManager
					.getInstance()
					.writeToLogJson(
							"hasRightReadWrite-->插入数据异常"
									+ e.getMessage(),
							0);
		}
		// 从联系人中读取刚才插入的那条记录，看看是否拥有读写数据权限
		try {
			// Scans every Data row with no projection or selection; hasRight becomes true only if
			// a row of the probe's raw contact is seen.
			Cursor mCur = mCon.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI, null,
					null, null, null);

			if (mCur != null && mCur.moveToFirst()) {
				do {
					long rawContactId = mCur.getLong(mCur
							.getColumnIndex(Data.RAW_CONTACT_ID));
					if (rawContactId == mRawContactId) {
						hasRight = true;
						ContactManager
								.getInstance()
								.writeToLogJson(
										"hasRightReadWrite-->读取插入数据成功，有读取权限",
										0);
						break;
					}
				} while (mCur.moveToNext());
			}
			if (mCur != null) {
				mCur.close();
			}
		} catch (Exception e) {
			ContactManager
					.getInstance()
					.writeToLogJson(
							"hasRightReadWrite-->读取插入数据失败"
									+ e.getMessage(),
							0);
		}
		// 删除插入的联系人数据
		
		try {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			Uri deleteUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,mRawContactId);
			// Deletes as a sync adapter so the probe row is removed, not just flagged.
			operationList.add(ContentProviderOperation.newDelete(
					deleteUri.buildUpon()
							.appendQueryParameter(
									ContactsContract.CALLER_IS_SYNCADAPTER, "true")
							.build()).withYieldAllowed(true).build());

			try {
				mCon.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
						operationList);
				ContactManager
						.getInstance()
						.writeToLogJson(
								"hasRightReadWrite-->删除插入数据",
								0);
			} catch (Exception e) {
				// A failed applyBatch is only logged here and leaves hasRight unchanged; the final
				// check decides the result.
				e.printStackTrace();
				ContactManager
						.getInstance()
						.writeToLogJson(
								"hasRightReadWrite-->删除插入数据失败111"
										+ e.getMessage(),
								0);
			} finally {
				operationList.clear();
				operationList = null;
			}
		} catch (Exception e) {
			ContactManager
					.getInstance()
					.writeToLogJson(
							"hasRightReadWrite-->删除插入数据失败222"
									+ e.getMessage(),
							0);
			hasRight = false;
		}

		// 判断之前插入的联系人数据是否已经被删除掉,如果删除失败则认定为没有读写权限
		try {
			// If any row of the probe contact remains, hasRight is reset to false. The result is
			// therefore true only when the row was found after the insert and is gone after the
			// delete.
			Cursor mCur = mCon.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI, null,
					null, null, null);
			if (mCur != null && mCur.moveToFirst()) {
				do {
					long mContactId = mCur.getLong(mCur
							.getColumnIndex(Data.RAW_CONTACT_ID));
					if (mContactId == mRawContactId) {
						// 判定删除未成功
						hasRight = false;
						ContactManager.getInstance().writeToLogJson(
								"hasRightReadWrite-->删除插入数据成功", 0);
					}
				} while (mCur.moveToNext());

			}
			if (mCur != null) {
				mCur.close();
			}
		} catch (Exception e) {
			ContactManager
					.getInstance()
					.writeToLogJson(
							"hasRightReadWrite-->删除插入数据失败"
									+ e.getMessage(),
							0);
			hasRight = false;
		}
		return hasRight;
	}
	
	/**
	 * Looks only at the single top task: returns true when its top activity belongs to another
	 * package, and false when it belongs to this app or the list is empty.
	 */
	public static boolean isAppBackground(final Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Checks the lowercased Build.BRAND first, then Build.MANUFACTURER, each for the same
	 * substring. Any exception, such as a null field, yields false.
	 */
	public static boolean isXiaoMi() {
		try {
			String brand = Build.BRAND.toLowerCase();
			ContactManager.getInstance().writeToLogJson("syncsdk isXiaoMi: BRAND=" + brand,0);
			if (brand.contains("xiaomi")) {
				return true;
			}

			String manufacturer = Build.MANUFACTURER.toLowerCase();
			ContactManager.getInstance().writeToLogJson("syncsdk isXiaoMi: MANUFACTURER=" + manufacturer,0);
			if (manufacturer.contains("xiaomi")) {
				return true;
			}
		} catch (Exception e) {
			ContactManager.getInstance().writeToLogJson("syncsdk isXiaoMi: e=" + e.getMessage(),0);
			return false;
		}

		return false;
	}
	
	
}
