/*
 * Keeps a user's message sync sessions both in an in-memory list and in
 * message_sync_session_table, through one shared instance created on first use. loadSessions fills
 * the list from the user's rows. Callers then find, change or drop entries with getSessionByIndex,
 * getSessions and removeSession, and saveSessions writes the whole list back in one transaction.
 * getSessionByTopic, updateTopicId and deleteSession work on table rows directly and never touch
 * the list, while resetSyncSession clears both stores for the current user.
 */
package com.obnolio.xiaoxuntong.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageSyncSessionManager {

	private static MessageSyncSessionManager instance = null;
	private List<MessageSendInfo> sessions = null;
	private SQLiteDatabase db = null;
	public int syncVersion = 0;

	private MessageSyncSessionManager() {
		sessions = new ArrayList<MessageSendInfo>();
		// The database handle is fetched once here and kept for the lifetime of the single
		// instance.
		db = MicroSchoolDatabase.getDatabase();
	}

	public static MessageSyncSessionManager getInstance() {
		if (instance == null)
			instance = new MessageSyncSessionManager();
		return instance;
	}

	/**
	 * Scans only the in-memory list, so it finds nothing until loadSessions has run; the index is
	 * compared with getCount() and the type with getState(), the first match is returned, and null
	 * when none match.
	 */
	public MessageSendInfo getSessionByIndex(int sessionIndex, byte sessionType) {

		MessageSendInfo resultSession = null;
		for (int index = 0; index < sessions.size(); index++) {

			MessageSendInfo session = sessions.get(index);

			if (session.getCount() == sessionIndex
					&& session.getState() == sessionType)
				return session;
		}

		return resultSession;
	}

	public MessageSendInfo getSessionByTopic(long userId, long topicId) {

		AppLog.info("dcc", "getSessionByTopic userId=" + userId + ", topicId="
				+ topicId);

		MessageSendInfo resultSession = null;

		// A topic id of zero or below returns null before any query runs.
		if (topicId <= 0)
			return null;

		Cursor cursor = db.rawQuery("select * from "
				+ "message_sync_session_table "
				+ "where userId=? and message_sync_session_topic_id=?",
				new String[] { "" + userId, "" + topicId });

		if (cursor != null) {
			// Only the first matching row is used; positions 1 and 2 follow the table's select *
			// column order, and Byte.parseByte throws NumberFormatException if the stored type is
			// not a number in byte range.
			if (cursor.moveToNext()) {
				int sessionIndex = cursor.getInt(1);
				byte sessionType = Byte.parseByte(cursor.getString(2));

				AppLog.info("dcc", "getSessionByTopic sessionIndex="
						+ sessionIndex + ", sessionType=" + sessionType);

				resultSession = new MessageSendInfo(sessionIndex, sessionType,
						topicId, userId);

				Topic topic = MessageManager.getInstance()
						.getTopicById(topicId);

				// Receiver ids are filled only when MessageManager still knows the topic, and the
				// built session is not added to the in-memory list.
				if (topic != null)
					resultSession.setReceiverIds(topic.getReceiverIds());
			}

			cursor.close();
		}

		return resultSession;
	}

	public void loadSessions(long userId) {

		Cursor cursor = db
				.rawQuery("select * from " + "message_sync_session_table "
						+ "where userId=?", new String[] { "" + userId });

		if (cursor != null) {
			// The list is cleared only once a cursor comes back, and then holds exactly this
			// user's rows in cursor order.
			this.sessions.clear();

			while (cursor.moveToNext()) {
				int sessionIndex = cursor.getInt(1);
				byte sessionType = Byte.parseByte(cursor.getString(2));
				long topicId = cursor.getLong(3);

				MessageSendInfo session = new MessageSendInfo(sessionIndex,
						sessionType, topicId, userId);
				sessions.add(session);
			}

			cursor.close();
		}

	}

	public void updateTopicId(MessageSendInfo session) {

		AppLog.info("dcc", "updateTopicId()");

		ContentValues values = new ContentValues();
		// The row is found by user, index and type, and getTime() is written as its topic id, the
		// same column saveSessions fills from it; the in-memory list stays unchanged.
		values.put("message_sync_session_topic_id", session.getTime());

		db.update("message_sync_session_table", values, "userId=? and "
				+ "message_sync_session_index=? and "
				+ "message_sync_session_type=?",
				new String[] { session.getSourceId() + "",
						session.getCount() + "", session.getState() + "" });

	}

	/**
	 * Returns the live list itself, so changes made through it are what saveSessions later writes.
	 */
	public List<MessageSendInfo> getSessions() {
		return sessions;
	}

	public void deleteSession(MessageSendInfo session) {

		// All four columns must match, so after updateTopicId a row is only deleted when the
		// session's getTime() carries the new topic id.
		db.execSQL("delete from message_sync_session_table where "
				+ "userId=? and " + "message_sync_session_index=? and "
				+ "message_sync_session_type=? and "
				+ "message_sync_session_topic_id=?", new String[] {
				session.getSourceId() + "", session.getCount() + "",
				session.getState() + "", session.getTime() + "" });
	}

	public void saveSessions() {

		// Every row is written in one transaction, committed by marking it successful before
		// endTransaction.
		db.beginTransaction();

		for (int index = 0; index < sessions.size(); index++) {
			MessageSendInfo session = sessions.get(index);

			ContentValues values = new ContentValues();

			// The key joins user, index and type, e.g. user 42, index 3, type 1 gives "42_3_1", so
			// one session always yields the same key; replace swaps out an existing row when the
			// insert hits a unique constraint.
			values.put("message_sync_session_key", session.getSourceId() + "_"
					+ session.getCount() + "_" + session.getState());
			values.put("userId", session.getSourceId());
			values.put("message_sync_session_index", session.getCount());
			values.put("message_sync_session_type", session.getState());
			values.put("message_sync_session_topic_id", session.getTime());

			db.replace("message_sync_session_table", null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void removeSession(MessageSendInfo session) {

		for (MessageSendInfo messageSendInfo : sessions) {
			if (session.getCount() == messageSendInfo.getCount()
					&& session.getState() == messageSendInfo.getState()) {
				// break follows the removal at once, since continuing the for-each loop after
				// remove would throw ConcurrentModificationException; only index and type are
				// compared, and the table is not touched.
				sessions.remove(messageSendInfo);
				break;
			}
		}
	}

	public void resetSyncSession() {
		AppLog.info("dcc", "resetSyncSession");

		// The user comes from UserInfoManager rather than a parameter, so other users' rows stay
		// in the table.
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

		if (db != null) {
			AppLog.info("dcc", "clear session db");

			db.execSQL("delete from message_sync_session_table where userId=?",
					new String[] { userId + "" });
		}

		if (sessions != null)
			sessions.clear();
	}

}
