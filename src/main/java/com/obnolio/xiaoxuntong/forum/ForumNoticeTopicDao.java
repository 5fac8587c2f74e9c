/*
 * Tracks new-topic notices per user in forum_notice_topic_table as topic id, user, forum and a
 * read flag, where 0 means unread and 1 means read. The save methods write unread rows through
 * replace, but only for forums that ForumDbManager knows. The mark methods set the flag to 1, and
 * getUnreadTopicCount counts what is still unread. Every method is scoped by the static
 * currentUserId, which getInstance refreshes on every call.
 */
package com.obnolio.xiaoxuntong.forum;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.microschool.protocol.NoticeForumTopicProtocol;
import com.obnolio.microschool.protocol.TopicNoticeContent;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.util.AppLog;

import net.sqlcipher.database.SQLiteDatabase;

public class ForumNoticeTopicDao {
	
	private static long currentUserId;
	private SQLiteDatabase database = null;
	/**
	 * Topic ids from the last saveTopics batch in input order, including those whose forum was
	 * skipped; null before the first batch.
	 */
	private long[] topicIds = null;

	private ForumNoticeTopicDao(){
		
		database = MicroSchoolDatabase.getDatabase();
	}
	
	private static ForumNoticeTopicDao instance;
	public static ForumNoticeTopicDao getInstance(){
		
		if(instance == null){
			
			instance = new ForumNoticeTopicDao();
		}
		currentUserId = UserInfoManager.getInstance().getUserInfo().getUserId();
		
		return instance;
	}
	
	/*
	 * 标记新帖为已读
	 */
	public void markTopicsRead(long forumId){
		
		ContentValues values = new ContentValues();
		values.put("forum_notice_topic_isread", 1);
		database.update("forum_notice_topic_table", values, "forum_id=? and userId=?", 
						new String[]{forumId + "", "" + currentUserId});
	}
	
	/**
	 * Writes nothing when the forum is unknown locally. The user id is the one cached by the last
	 * getInstance call.
	 */
	public void saveUnreadTopic(NoticeForumTopicProtocol noticeForumTopicProtocol){
		
		ContentValues values = new ContentValues();
		if(ForumDbManager.getInstance().findForumById(noticeForumTopicProtocol.forumID) == null)
			return;
		
		values.put("forum_notice_topic_id", noticeForumTopicProtocol.topicID);
		values.put("userId", currentUserId);
		values.put("forum_id", noticeForumTopicProtocol.forumID);
		values.put("forum_notice_topic_isread", 0);
		
		database.replace("forum_notice_topic_table", null, values);
		
	}
	
	/**
	 * Each topic id is recorded before the forum check, so getTopicIds covers the whole batch
	 * while only topics in known forums are stored.
	 */
	public void saveTopics(TopicNoticeContent[] topicNoticeContent){
		
		topicIds = null;
		topicIds = new long[topicNoticeContent.length];
		for(int i = 0; i < topicNoticeContent.length; i++){
			
			TopicNoticeContent content = topicNoticeContent[i];
			topicIds[i] = content.topicID;
			if(ForumDbManager.getInstance().findForumById(content.forumID) == null)
				continue;
			
			ContentValues values = new ContentValues();
			values.put("forum_notice_topic_id", content.topicID);
			values.put("userId", currentUserId);
			values.put("forum_id", content.forumID);
			values.put("forum_notice_topic_isread", 0);
			
			database.replace("forum_notice_topic_table", null, values);
		}
	}
	
	/**
	 * Counts across all forums by taking the row count of the unread rows.
	 */
	public int getUnreadTopicCount(){
		
		AppLog.info("dcc", "getAllUnReadNoticeCount");
		Cursor cursor = null;
		int count = 0;
		cursor = database.rawQuery("select * from forum_notice_topic_table where forum_notice_topic_isread=? and userId=?",
				new String[]{"0", "" + currentUserId});
		if(cursor != null){
			
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}
	
	public void markAllTopicsRead(){
		
		ContentValues values = new ContentValues();
		values.put("forum_notice_topic_isread", 1);
		database.update("forum_notice_topic_table", values, "userId=?", 
						new String[]{"" + currentUserId});
	}
	
	public long[] getTopicIds(){
		
		return topicIds;
	}

}
