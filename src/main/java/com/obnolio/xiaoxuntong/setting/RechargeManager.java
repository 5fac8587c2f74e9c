/*
 * Caches the current user's membership expiry date in recharge_table and exposes a shared
 * LicenseInfo. saveExpireDate writes the date as yyyy-MM-dd text. loadExpireDate reads it back
 * into both the return value and LicenseInfo. getInstance refreshes the static userId on each
 * call, but builds the instance only once.
 */
package com.obnolio.xiaoxuntong.setting;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/***
 * 充值管理器
 * 
 * 
 */
public class RechargeManager {
	private static RechargeManager instance = null;
	private static long userId;

	private LicenseInfo licenseInfo = null;

	private SQLiteDatabase database = null;

	/**
	 * 构造方法
	 */
	private RechargeManager() {
		database = MicroSchoolDatabase.getDatabase();
		// The LicenseInfo is bound to the userId of the call that created the instance. Later user
		// changes do not rebuild it until reset().
		licenseInfo = new LicenseInfo(RechargeManager.userId);
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static RechargeManager getInstance() {
		RechargeManager.userId = UserInfoManager.getInstance().getUserInfo()
				.getUserId();
		if (instance == null) {
			instance = new RechargeManager();
		}
		return instance;
	}

	/***
	 * 保存在数据库
	 * 
	 * @param expireDate
	 */
	public void saveExpireDate(Date expireDate) {
		ContentValues mContentValues = new ContentValues();
		// replace inserts the row, or replaces an existing one when the table's unique key
		// conflicts.
		mContentValues.put("userId", RechargeManager.userId);
		mContentValues.put("recharge_expire_date",
				AppUtils.formatDateWithPattern(expireDate, "yyyy-MM-dd"));
		database.replace("recharge_table", null, mContentValues);
	}

	public LicenseInfo getLicenseInfo() {
		return licenseInfo;
	}

	/***
	 * 读取缓存的信息
	 * 
	 * @return
	 */
	public String loadExpireDate() {
		// Uses only the first matching row and column 1 as the date text. Returns null when no row
		// exists, and in that case leaves licenseInfo unchanged.
		Cursor cursor = database.rawQuery(
				"select * from recharge_table where userId=?",
				new String[] { RechargeManager.userId + "" });
		String expire_date = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				expire_date = cursor.getString(1);
				licenseInfo.setExpireDate(AppUtils.parseDate(expire_date,
						"yyyy-MM-dd"));
				break;
			}
			cursor.close();
		}
		return expire_date;
	}

	/**
	 * 释放单例，单例释放时，必须加载此方法
	 */
	public void reset() {
		// After this, getLicenseInfo on the old object returns null. The next getInstance creates
		// a new LicenseInfo.
		this.licenseInfo = null;
		RechargeManager.instance = null;
		return;
	}
}
