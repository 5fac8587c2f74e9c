/*
 * Holds the current user's list of SchoolClassInfo entries and syncs it with teach_info_table. The
 * constructor loads the stored rows once, after getInstance has set userId. Callers edit the
 * returned list in place, then call save(), which rewrites the whole stored set for that user.
 */
package com.obnolio.xiaoxuntong.setting;

import android.database.Cursor;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class TeachInfoManager {
	private static TeachInfoManager instance = null;
	private static long userId;
	private SQLiteDatabase database = null;
	private ArrayList<SchoolClassInfo> teachInfos = null;

	private TeachInfoManager() {
		teachInfos = new ArrayList<SchoolClassInfo>();
		database = MicroSchoolDatabase.getDatabase();
		if (countRows() > 0) {
			load();
		}
	}

	public static TeachInfoManager getInstance() {
		TeachInfoManager.userId = UserInfoManager.getInstance().getUserInfo()
				.getUserId();
		if (instance == null) {
			instance = new TeachInfoManager();
		}
		return instance;
	}

	public ArrayList<SchoolClassInfo> getTeachInfos() {
		return teachInfos;
	}

	/**
	 * Deletes every stored row for this user, then inserts one row per list entry. An empty list
	 * therefore leaves no rows. Column order must match the values from getInsertValues.
	 */
	public void save() {
		database.execSQL("delete from teach_info_table where userId=?",
				new String[] { userId + "" });
		for (int i = 0; i < teachInfos.size(); i++) {
			SchoolClassInfo info = teachInfos.get(i);
			database
					.execSQL(
							"insert into teach_info_table("
									+ "userId, act_teacher_classes, act_course_classes, act_subjects, act_school"
									+ ") values(?,?,?,?,?)", info.getInsertValues());
		}
	}

	/**
	 * Counts matching rows so the constructor can skip load when there are none.
	 */
	public int countRows() {
		int r = 0;
		Cursor cursor = database.rawQuery(
				"select * from teach_info_table where userId=?",
				new String[] { userId + "" });
		if (cursor != null)
			r = cursor.getCount();
		if (cursor != null)
			cursor.close();
		return r;
	}
	
	 /**
     * 加载配置信息
     */
    public void load() {
        // Adds to the existing list without clearing it, so each call appends every stored row
        // again.
        Cursor cursor = database.rawQuery(
                "select * from teach_info_table where userId=?",
                new String[] { userId + "" });
        AppLog.info("dcc", "cnt=" + cursor.getCount());
        while(cursor.moveToNext()) {
        	
        	// Reads columns 2 to 5 by position, skipping the first two.
        	SchoolClassInfo info = new SchoolClassInfo(userId, cursor.getString(2), cursor.getString(3),  cursor.getString(4), cursor.getString(5));
        	teachInfos.add(info);
        }
        cursor.close();
    }
}
