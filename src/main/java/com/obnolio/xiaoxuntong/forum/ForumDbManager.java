/*
 * Keeps the current user's forum list in memory and mirrors it to forum_table in the shared
 * SQLCipher database. getInstance creates one shared object and, on every call, refreshes the
 * static user id that later queries and writes use, so after a user change the instance should be
 * fetched again before loading or saving. loadFromDatabase replaces the list with that user's
 * rows, saveToDatabase writes every listed forum back in one transaction, and exportForums and
 * restoreForums hand the same list through a map. findForumById and getForums read only the
 * in-memory list, so they see whatever was last loaded or restored.
 */
package com.obnolio.xiaoxuntong.forum;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AppLog;

/**
 * 
 * 论坛列表保存在内存中，可通过 getForums() 方法查询论坛列表
 * 同时，这些内容通过已设计的数据库机制入库保存到数据库中
 */
public class ForumDbManager {

    /**
     * Live list shared with callers of getForums and exportForums; loadFromDatabase clears and
     * refills it in place, but restoreForums swaps in another object.
     */
    private List<ForumInfo> forums = null;

    private static ForumDbManager instance = null;
    /**
     * User id used by every instance query and write; being static, it is the id read at the
     * latest getInstance call, and 0 before any call.
     */
    private static long currentUserId = 0;

    private ForumDbManager() {
        forums = new ArrayList<ForumInfo>();
        // Field initializers run before this body, so the null initializer of database declared at
        // the bottom does not overwrite this value.
        database = MicroSchoolDatabase.getDatabase();
    }

    public static ForumDbManager getInstance() {

        if (null == instance) {
            instance = new ForumDbManager();
        }
        // Re-read on each call, not only on creation, so the singleton follows whichever user is
        // logged in when it is fetched.
        currentUserId = UserInfoManager.getInstance().getUserInfo().getUserId();
        return ForumDbManager.instance;
    }

    /**
     * Takes its database from the caller and the user id straight from UserInfoManager rather than
     * from currentUserId, so it needs no instance; it removes every forum_table row of that user.
     */
    public static void deleteForums(SQLiteDatabase database) {
        database.execSQL("delete from forum_table where userId=?", new String[]{""+UserInfoManager.getInstance().getUserInfo().getUserId()});
    }

    /**
     * Linear scan of the in-memory list that returns the first match, or null when no forum has
     * the id; the database is not consulted.
     */
    public ForumInfo findForumById(long id) {
        for (ForumInfo info : forums) {
            if (info.getForumId() == id) {
                return info;
            }
        }

        return null;
    }

    public void exportForums(HashMap<String, Object> map) {
        // Puts the list object itself, not a copy, so later changes to it also show through the
        // map.
        map.put("forum_list", forums);
    }

    /**
     * Reads column 8 by position, the same column loadFromDatabase treats as the local background
     * path; if several rows match, the last one wins, and null is returned when none match.
     */
    public String getBackgroundImagePath(long forumId){
        Cursor cursor = database.rawQuery(
                "select * from forum_table where userId=? and forum_id=? order by forum_id asc",
                new String[] { "" + currentUserId , "" + forumId});
        String backgroundImageLocalPath = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                backgroundImageLocalPath = cursor.getString(8);
                AppLog.info("dcc", "backgroundImageLocalPath=" + backgroundImageLocalPath);
            }
            cursor.close();
        }
        return backgroundImageLocalPath;
    }
    public void loadFromDatabase() {
        Cursor cursor = database.rawQuery(
                "select * from forum_table where userId=? order by forum_id asc",
                new String[] { "" + currentUserId });
        // Cleared before reading so a reload replaces rather than appends; with no rows the list
        // ends up empty.
        forums.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position 0 to 13, so this order must match the forum_table
                // column order; saveToDatabase writes the same data by column name.
                long rowId = cursor.getLong(0);
                long forumId = cursor.getLong(1);
                String forumName = cursor.getString(2);
                long lastSpeakerId = cursor.getLong(3);
                String lastSpeakerName = cursor.getString(4);
                String lastSpeakerUrl = cursor.getString(5);
                String lastContent = cursor.getString(6);
                String background = cursor.getString(7);
                String backgroundLocalPath = cursor.getString(8);
                int role = cursor.getInt(9);
                int commitLimit = cursor.getInt(10);
                int forumType = cursor.getInt(11);
                long schoolId = cursor.getLong(12);
                long classId = cursor.getLong(13);
                ForumInfo forum = new ForumInfo(rowId, forumId, forumName,
                        lastSpeakerId, lastSpeakerName, lastSpeakerUrl,
                        lastContent, background, backgroundLocalPath, role,
                        commitLimit, forumType, schoolId, classId);
                forums.add(forum);
            }

            cursor.close();
        }

    }

    public void restoreForums(HashMap<String, Object> map) {
        // Unchecked cast that adopts the stored list object as the live list; if the key is
        // missing the field becomes null.
        forums = (List<ForumInfo>) map.get("forum_list");
    }

    public void saveToDatabase() {
        // All replaces share one transaction; marking it successful before endTransaction commits
        // the whole list together.
        database.beginTransaction();
        for (int i = 0; i < forums.size(); i++) {
            ForumInfo forum = forums.get(i);

            ContentValues values = new ContentValues();
            // rowId is not written, so replace depends on the table's own keys or unique
            // constraints to decide whether an existing row is overwritten or a new one is
            // inserted.
            values.put("userId", currentUserId);
            values.put("forum_id", forum.getForumId());
            values.put("forum_name", forum.getForumName());
            values.put("forum_last_speaker_id", forum.getLastSpeakerId());
            values.put("forum_last_speaker_name", forum.getLastSpeakerName());
            values.put("forum_last_speaker_url", forum.getLastSpeakerUrl());
            values.put("forum_last_content", forum.getLastContent());
            values.put("forum_background", forum.getBackground());
            values.put("forum_background_local_path",
                    forum.getBackgroundLocalPath());
            values.put("forum_role", forum.getRole());
            values.put("forum_commit_limit", forum.getCommitLimit());
            values.put("forum_type",forum.getForumType());
            values.put("school_id",forum.getSchoolId());
            values.put("class_id",forum.getClassId());
            database.replace("forum_table", null, values);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public List<ForumInfo> getForums() {
        return forums;
    }

    private SQLiteDatabase database = null;
}
