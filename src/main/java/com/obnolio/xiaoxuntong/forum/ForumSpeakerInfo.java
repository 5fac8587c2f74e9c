/*
 * Caches one user's forum profile and mirrors it to a row of forum_speaker_info_table keyed by
 * speakerId. The profile holds the name, the avatar and background URLs and local paths, and a
 * background-changed flag. loadInfo fills the fields from that row. saveInfo and
 * saveBackgroundChange each write a different subset of columns, updating the row when it exists
 * and inserting it otherwise.
 */
package com.obnolio.xiaoxuntong.forum;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.util.AppLog;

import net.sqlcipher.database.SQLiteDatabase;

public class ForumSpeakerInfo
{
	private long speakerId;
	private String name;
	private String avatarUrl;
	private String avatarPath;
	private String backgroundUrl;
	private String backgroundPath;
	/**
	 * Background-changed flag, stored in forum_speaker_info_is_changed_bg. It is 0 until loaded or
	 * set.
	 */
	private int changedBg = 0;
	private SQLiteDatabase db = null;
	
	public ForumSpeakerInfo(long speakerId)
	{
		this.speakerId = speakerId;
		// The database handle is fetched once here and reused by every load and save.
		this.db = MicroSchoolDatabase.getDatabase();
	}
	
	public long getSpeakerId()
	{
		return speakerId;
	}
	
	public void setChangedBg(int value)
	{
		this.changedBg = value;
	}
	
	public void setName(String speakerName)
	{
		this.name = speakerName;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}
	
	public String getAvatarUrl()
	{
		return avatarUrl;
	}
	
	public void setBackgroundUrl(String bgUrl)
	{
		this.backgroundUrl = bgUrl;
	}
	
	public void loadInfo()
	{
		String[] args = new String[]{speakerId + ""};
		Cursor cursor = db.rawQuery("select * from forum_speaker_info_table where forum_speaker_info_id=?", args);
		if (cursor != null)
		{
			// Columns are read by position: 1 name, 2 avatar URL, 3 avatar path, 4 background URL,
			// 5 background path, 6 flag. These indexes must follow the table layout. With no
			// matching row every field keeps its current value; with several matching rows, the
			// last one wins.
			while (cursor.moveToNext())
			{
				name = cursor.getString(1);
				avatarUrl = cursor.getString(2);
				avatarPath = cursor.getString(3);
				backgroundUrl = cursor.getString(4);
				backgroundPath = cursor.getString(5);
				changedBg = cursor.getInt(6);
			}
			cursor.close();
		}
	}

	public void setBackgroundPath(String backgroudPath)
	{
		this.backgroundPath = backgroudPath;
	}
	
	/**
	 * Writes only the id, name and the two URLs. An existing row keeps its avatar path,
	 * background path and flag. saveBackgroundChange keeps name and URLs of an existing row.
	 */
	public void saveInfo()
	{
		AppLog.info("dcc", "saveGetInfoData()");
		
		ContentValues values = new ContentValues();
		values.put("forum_speaker_info_id", this.speakerId);
		values.put("forum_speaker_info_name", this.name);
		values.put("forum_speaker_info_avatar_url", this.avatarUrl);
		values.put("forum_speaker_info_background_url", this.backgroundUrl);
		// Update runs first and insert only when no row matched, so a second save of the same
		// speaker does not add another row.
		int rows = db.update("forum_speaker_info_table", values, "forum_speaker_info_id=?", new String[]{speakerId + ""});
		if (rows == 0)
		{
			db.insert("forum_speaker_info_table", null, values);
		}
	}
	
	public void saveBackgroundChange()
	{
		AppLog.info("dcc", "saveChangeBgData()");
		
		ContentValues values = new ContentValues();
		values.put("forum_speaker_info_id", this.speakerId);
		values.put("forum_speaker_info_background_path", this.backgroundPath);
		values.put("forum_speaker_info_is_changed_bg", this.changedBg);
		int rows = db.update("forum_speaker_info_table", values, "forum_speaker_info_id=?", new String[]{speakerId + ""});
		if (rows == 0)
		{
			db.insert("forum_speaker_info_table", null, values);
		}
	}
	
	public String getBackgroundUrl()
	{
		return backgroundUrl;
	}
	
	public String getBackgroundPath()
	{
		return backgroundPath;
	}
	
	public int getChangedBg()
	{
		return changedBg;
	}
}
