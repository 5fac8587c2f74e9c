/*
 * Keeps three privacy flags for the current user and stores them in privacy_info_table, keyed by
 * userId. Unlike the other settings singletons, the constructor does not read the database.
 * Callers must call load() after getInstance to get stored values, and save() to write changes.
 */
package com.obnolio.xiaoxuntong.setting;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 隐私设置
 * 
 * 
 */
public class PrivacySettings {
	private static long userId;
	private static PrivacySettings instance = null;
	// 加好友验证
	private int addMeFlag = 0;
	// 查找我信息
	private int searchMeFlag = 0;
	// 查看我信息
	private int lookMeFlag = 0;

	private SQLiteDatabase database = null;

	/**
	 * 构造方法
	 */
	private PrivacySettings() {
		database = MicroSchoolDatabase.getDatabase();
	}

	/**
	 * 单例获取方法
	 * 
	 * @return
	 */
	public static PrivacySettings getInstance() {
		// userId is set after the instance exists. This is harmless because the constructor does
		// not use it, but every later query uses the most recently fetched user.
		if (instance == null) {
			instance = new PrivacySettings();
		}
		PrivacySettings.userId = UserInfoManager.getInstance().getUserInfo()
				.getUserId();
		return instance;
	}
	
	private Object[] buildValues() {
		// The order matches the four columns in insertDefault, which bind by position.
		return new String[] { userId + "", addMeFlag + "", searchMeFlag + "",
				lookMeFlag + "" };
	}

	public void setAddMeFlag(int addMeFlag) {
		this.addMeFlag = addMeFlag;
	}

	public void insertDefault() {
		// Inserts the current flag values, not fixed defaults.
		database.execSQL(
				"insert into privacy_info_table("
						+ "userId, add_me_flag, search_me_flag, look_me_flag"
						+ ") values(?,?,?,?)", this.buildValues());
	}

	public void setSearchMeFlag(int searchMeFlag) {
		this.searchMeFlag = searchMeFlag;
	}

	/**
	 * 保存配置信息
	 */
	public void save() {
		// Updates the user's row if one exists, otherwise inserts a new row from the current
		// fields.
		Cursor cursor = database.rawQuery(
				"select * from privacy_info_table where userId=?",
				new String[] { PrivacySettings.userId + "" });
		if (cursor != null && cursor.getCount() != 0) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("add_me_flag", addMeFlag);
			updateValues.put("search_me_flag", searchMeFlag);
			updateValues.put("look_me_flag", lookMeFlag);
			database.update("privacy_info_table", updateValues, "userId=?",
					new String[] { PrivacySettings.userId + "" });
		} else {
			this.insertDefault();
		}

		if (cursor != null)
			cursor.close();
	}

	public void setLookMeFlag(int lookMeFlag) {
		this.lookMeFlag = lookMeFlag;
	}

	/**
	 * 加载配置数据
	 */
	public void load() {
		// Reads columns 1–3 by position, taking column 0 as userId. If several rows match, the
		// last wins. If none match, the flags stay unchanged.
		Cursor cursor = database.rawQuery(
				"select * from privacy_info_table where userId=?",
				new String[] { PrivacySettings.userId + "" });
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			addMeFlag = cursor.getInt(1);
			searchMeFlag = cursor.getInt(2);
			lookMeFlag = cursor.getInt(3);
		}
		if (cursor != null)
			cursor.close();
	}

	public int getAddMeFlag() {
		return addMeFlag;
	}

	public int getSearchMeFlag() {
		return searchMeFlag;
	}

	public int getLookMeFlag() {
		return lookMeFlag;
	}
	
	/**
	 * 释放单例
	 */
	public void reset() {
		// Clears the singleton and zeroes the flags. The next getInstance creates a fresh object,
		// which still needs load().
		instance = null;
		PrivacySettings.userId = 0;

		addMeFlag = 0;
		searchMeFlag = 0;
		lookMeFlag = 0;
	}

}
