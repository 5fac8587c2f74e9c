/*
 * Keeps one user's general preferences (message retention flag, two tones, reminder window and
 * font) in memory. Most of them are mirrored to one row of general_info_table keyed by userId.
 * getInstance refreshes the static userId from UserInfoManager and builds the single instance
 * lazily. The constructor then loads that user's row, or inserts one from the field initializers.
 * Setters change memory only, so callers must call save() to persist changes. reset() drops the
 * instance so that the next getInstance reads the database again.
 */
package com.obnolio.xiaoxuntong.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AppLog;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 一般设置
 * 
 * 
 */
public class GeneralSettings {
	/**
	 * Static and overwritten on every getInstance call, so every query runs for the most recently
	 * fetched user.
	 */
	private static long userId;
	private static GeneralSettings instance = null;
	// 消息保留时长
	private int filterMsgFlag = 0;
	// 提示音设置,标识
	private int tone1Pos = 0;
	// 提示音名称
	private String tone1Name = "";
	// 提示音URI
	private String tone1Uri = "";
	// 系统通知音设置,标识
	private int tone2Pos = 0;
	// 系统通知音名称
	private String tone2Name = "";
	// 系统通知音URI
	private String tone2Uri = "";
	// 全天候提醒
	private int allDayRemindFlag = 0;
	// 起始提醒时间
	private String remindStartTime = "08:00";
	// 结束提醒时间
	private String remindEndTime = "20:00";
	// 字体大小
	private int fontSizePos = 1;
	// 字体
	private String fontName = "";

	//是否开启静默时间
	private boolean silentMode = false;
	
	//是否开启震动
	private boolean vibrateOn = false;
	
	/**
	 * silentMode and vibrateOn have no columns in the table, so they live only in memory and are
	 * lost when the instance is reset.
	 */
	private SQLiteDatabase database = null;

	/**
	 * 构造方法
	 */
	private GeneralSettings() {
		// Runs after getInstance has set userId. That order is needed because countRows, load and
		// insertDefault all filter or key by it.
		database = MicroSchoolDatabase.getDatabase();
		if (this.countRows() > 0) {
			this.load();
		} else {
			this.insertDefault();
		}
	}

	/**
	 * 单例获取方法
	 * 
	 * @return
	 */
	public static GeneralSettings getInstance() {
		// The id is refreshed on every call, but the fields keep what the instance loaded when it
		// was first built, until reset() clears the instance.
		GeneralSettings.userId = UserInfoManager.getInstance().getUserInfo()
				.getUserId();
		if (instance == null) {
			instance = new GeneralSettings();
		}
		return instance;
	}

	/**
	 * 构建插入语句的参数
	 */
	private Object[] buildValues() {
		// The order must match the column list in insertDefault exactly, because values bind to
		// the ? placeholders by position. Numbers are turned into strings for binding.
		return new String[] { userId + "", filterMsgFlag + "", tone1Pos + "",
				tone1Name, tone1Uri, tone2Pos + "", tone2Name, tone2Uri,
				allDayRemindFlag + "", remindStartTime, remindEndTime,
				fontSizePos + "", fontName };
	}

	/**
	 * 设置消息保留时长
	 * 
	 * @param filterMsgFlag
	 */
	public void setFilterMsgFlag(int filterMsgFlag) {
		this.filterMsgFlag = filterMsgFlag;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param context
	 * @param view
	 */
	public void applyFontSize(Context context, TextView view) {
		// Maps fontSizePos 0, 1 and 2 to the small, middle and big message styles. Any other
		// value, or a null view or context, leaves the view unchanged.
		if ((view == null) || (context == null))
			return;
		int res = 0;
		if (this.fontSizePos == 2)
			res = AppResources.StyleRes2.MsgFontBig;
		else if (this.fontSizePos == 1)
			res = AppResources.StyleRes2.MsgFontMiddle;
		else if (this.fontSizePos == 0)
			res = AppResources.StyleRes2.MsgFontSmall;
		else
			return;
		view.setTextAppearance(context, res);
	}

	/**
	 * 设置提示音1名称
	 * 
	 * @param tone1Name
	 */
	public void setTone1Name(String tone1Name) {
		this.tone1Name = tone1Name;
	}

	/**
	 * 设置是否是静默时间
	 * 
	 * @param isSilentMode
	 */
	public void setSilentMode(boolean isSilentMode) {
		this.silentMode = isSilentMode;
	}

	/**
	 * 获取消息保留时长
	 * 
	 * @return
	 */
	public int getFilterMsgFlag() {
		return filterMsgFlag;
	}

	/**
	 * 设置提示音2名称
	 * 
	 * @param tone2Name
	 */
	public void setTone2Name(String tone2Name) {
		this.tone2Name = tone2Name;
	}

	/**
	 * 是否开启震动
	 * 
	 * @param flag
	 */
	public void setVibrateOn(boolean flag) {
		this.vibrateOn = flag;
	}

	/**
	 * 设置提示音标识
	 * 
	 * @param tone1Pos
	 */
	public void setTone1Pos(int tone1Pos) {
		this.tone1Pos = tone1Pos;
	}
	
	/**
	 * 获取提示音标识
	 * 
	 * @return
	 */
	public int getTone1Pos() {
		return tone1Pos;
	}

	/**
	 * 设置开始提醒时间
	 * 
	 * @param remindStartTime
	 */
	public void setRemindStartTime(String remindStartTime) {
		this.remindStartTime = remindStartTime;
	}

	/**
	 * 设置系统通知音标识
	 * 
	 * @param tone2Pos
	 */
	public void setTone2Pos(int tone2Pos) {
		this.tone2Pos = tone2Pos;
	}

	/**
	 * 获取提示音名称
	 * 
	 * @return
	 */
	public String getTone1Name() {
		return tone1Name;
	}

	/**
	 * 设置结束提醒时间
	 * 
	 * @param remindEndTime
	 */
	public void setRemindEndTime(String remindEndTime) {
		this.remindEndTime = remindEndTime;
	}

	/**
	 * 全天候提醒
	 * 
	 * @param allDayRemindFlag
	 */
	public void setAllDayRemindFlag(int allDayRemindFlag) {
		this.allDayRemindFlag = allDayRemindFlag;
	}

	/**
	 * 获取系统通知音标识
	 * 
	 * @return
	 */
	public int getTone2Pos() {
		return tone2Pos;
	}

	/**
	 * 设置字体
	 * 
	 * @param fontName
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param fontSizePos
	 */
	public void setFontSizePos(int fontSizePos) {
		this.fontSizePos = fontSizePos;
	}

	/**
	 * 获取系统通知音名称
	 * 
	 * @return
	 */
	public String getTone2Name() {
		return tone2Name;
	}

	/**
	 * 设置提示音URI
	 * 
	 * @param tone1Uri
	 */
	public void setTone1Uri(String tone1Uri) {
		this.tone1Uri = tone1Uri;
	}

	/**
	 * 全天候提醒
	 * 
	 * @return
	 */
	public int getAllDayRemindFlag() {
		return allDayRemindFlag;
	}

	/**
	 * 设置系统通知音URI
	 * 
	 * @param tone2Uri
	 */
	public void setTone2Uri(String tone2Uri) {
		this.tone2Uri = tone2Uri;
	}

	/**
	 * 获取开始提醒时间
	 * 
	 * @return
	 */
	public String getRemindStartTime() {
		return remindStartTime;
	}

	/**
	 * 获取结束提醒时间
	 * 
	 * @return
	 */
	public String getRemindEndTime() {
		return remindEndTime;
	}

	/**
	 * 获取字体大小
	 * 
	 * @return
	 */
	public int getFontSizePos() {
		return fontSizePos;
	}

	/**
	 * 获取字体
	 * 
	 * @return
	 */
	public String getFontName() {
		return fontName;
	}

	public void insertDefault() {
		// Inserts the current field values, not fixed defaults. Called from the constructor, these
		// are the initializer values; called from save, they are whatever the setters left.
		database
				.execSQL(
						"insert into general_info_table("
								+ "userId, filter_msg_flag, tone1_pos, tone1_name, tone1_uri, tone2_pos, tone2_name, tone2_uri, all_day_remind_flag, remind_start_time, remind_end_time, font_size_pos, font_name"
								+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						buildValues());
	}

	/**
	 * 计算记录条数
	 * 
	 * @return
	 */
	public int countRows() {
		int r = 0;
		// Only the row count is used; the cursor is closed before returning.
		Cursor cursor = database.rawQuery(
				"select * from general_info_table where userId=?",
				new String[] { GeneralSettings.userId + "" });
		if (cursor != null) {
			r = cursor.getCount();
		}
		if (cursor != null) {
			cursor.close();
		}
		return r;
	}

	/**
	 * 保存配置信息
	 */
	public void save() {
		AppLog.info("saveData", "userId=" + GeneralSettings.userId);
		// Updates the existing row for this user, or inserts a new one if none exists. userId
		// itself is never updated.
		Cursor cursor = database.rawQuery(
				"select * from general_info_table where userId=?",
				new String[] { GeneralSettings.userId + "" });
		// The update lists every stored column except userId. A new stored field has to be added
		// here, in buildValues, and in the insert column list.
		if (cursor != null && cursor.getCount() != 0) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("filter_msg_flag", filterMsgFlag);
			updateValues.put("tone1_pos", tone1Pos);
			updateValues.put("tone1_name", tone1Name);
			updateValues.put("tone1_uri", tone1Uri);
			updateValues.put("tone2_pos", tone2Pos);
			updateValues.put("tone2_name", tone2Name);
			updateValues.put("tone2_uri", tone2Uri);
			updateValues.put("all_day_remind_flag", allDayRemindFlag);
			updateValues.put("remind_start_time", remindStartTime);
			updateValues.put("remind_end_time", remindEndTime);
			updateValues.put("font_size_pos", fontSizePos);
			updateValues.put("font_name", fontName);
			database.update("general_info_table", updateValues, "userId=?",
					new String[] { GeneralSettings.userId + "" });
		} else {
			AppLog.info("saveData", "cursor.getCount()=" + cursor.getCount());
			this.insertDefault();
		}

		if (cursor != null)
			cursor.close();
	}

	/**
	 * 加载配置信息
	 */
	public void load() {
		// Reads columns by position: 0 is taken to be userId and 1–12 follow the insert column
		// order. If several rows match, the last one wins. If none match, the fields keep their
		// current values.
		Cursor cursor = database.rawQuery(
				"select * from general_info_table where userId=?",
				new String[] { GeneralSettings.userId + "" });
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			filterMsgFlag = cursor.getInt(1);
			AppLog.info("dcc=", "filterMsgFlag=" + this.filterMsgFlag);
			tone1Pos = cursor.getInt(2);
			tone1Name = cursor.getString(3);
			tone1Uri = cursor.getString(4);
			tone2Pos = cursor.getInt(5);
			tone2Name = cursor.getString(6);
			tone2Uri = cursor.getString(7);
			allDayRemindFlag = cursor.getInt(8);
			remindStartTime =  cursor.getString(9);
			remindEndTime =  cursor.getString(10);
			
			fontSizePos = cursor.getInt(11);
			AppLog.info("dcc=", "fontSizePos=" + this.fontSizePos);
			fontName = cursor.getString(12);
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * 获取是否是静默时间
	 * 
	 * @return
	 */
	public boolean isSilentMode() {
		return silentMode;
	}

	/**
	 * 获取是否震动
	 * 
	 * @return
	 */
	public boolean isVibrateOn() {
		return vibrateOn;
	}

	/**
	 * 获取提示音URI1
	 * 
	 * @return
	 */
	public String getTone1Uri() {
		return tone1Uri;
	}

	/**
	 * 获取提示音URI2
	 * 
	 * @return
	 */
	public String getTone2Uri() {
		return tone2Uri;
	}

	/**
	 * 释放单例
	 */
	public void reset() {
		// Restores in-memory defaults without touching the database. remindEndTime becomes "23:00"
		// here, against "20:00" in the field initializer. Clearing instance makes the next
		// getInstance build a new object that reloads the current user's row. References already
		// held still point to the old object.
		filterMsgFlag = 0;
		tone1Pos = 0;
		tone1Name = "";
		tone1Uri = "";
		tone2Pos = 0;
		tone2Name = "";
		tone2Uri = "";
		allDayRemindFlag = 0;
		remindStartTime = "08:00";
		remindEndTime = "23:00";
		fontSizePos = 1;
		fontName = "";
		silentMode = false;
		vibrateOn = false;
		instance = null;

		return;
	}
}
