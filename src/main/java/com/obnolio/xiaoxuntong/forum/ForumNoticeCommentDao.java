/*
 * Stores forum comment notices for the signed-in user in forum_notice_comment_table and reads them
 * back as ForumTopic objects. Notices arrive one at a time from a push message or in batches, and
 * each is written with a replace and a read flag of 0; markForumRead sets the flag to 1. Queries,
 * updates and deletes are scoped by the static currentUserId, which getInstance refreshes on every
 * call. The loaders share one notices list that getNotices exposes: loadUnreadNotices clears and
 * refills it, loadNewUnreadNotices puts rows at its head, and the read loaders append pages. In
 * several methods a forumId of -1 removes the forum filter.
 */
package com.obnolio.xiaoxuntong.forum;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.microschool.protocol.CommentNoticeContent;
import com.obnolio.microschool.protocol.NoticeForumCommentProtocol;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ForumNoticeCommentDao {
	
	/**
	 * Copied from UserInfoManager on every getInstance call. It scopes the where clause of every
	 * method except the two save methods, which read the user id directly.
	 */
	private static long currentUserId;
	/**
	 * Shared result list that the load methods fill and getNotices returns. Callers get this same
	 * object each time, so any later load changes what they hold.
	 */
	private List<ForumTopic> notices = null;
	private SQLiteDatabase database = null;
	/**
	 * Reply ids from the last saveComments batch, in input order. It includes entries whose forum
	 * was skipped, and it stays null until the first batch.
	 */
	private long[] replyIds = null;

	private ForumNoticeCommentDao(){
		
		notices = new ArrayList<ForumTopic>();
		database = MicroSchoolDatabase.getDatabase();
	}
	
	private static ForumNoticeCommentDao instance;
	/**
	 * Creates the single instance lazily, without locking. It then refreshes currentUserId on
	 * every call, so the user scope follows whoever is signed in when the call is made.
	 */
	public static ForumNoticeCommentDao getInstance(){
		
		if(instance == null){
			
			instance = new ForumNoticeCommentDao();
		}
		
		currentUserId = UserInfoManager.getInstance().getUserInfo().getUserId();
		
		return instance;
	}
	
	/**
	 * Appends one page of up to 10 read notices with ids below beforeReplyId, newest first, and
	 * returns the page size. Example: with read ids 25 down to 1 and beforeReplyId 20, the query
	 * gives ids 19 to 10 and returns 10. Passing the last id of one page as the next beforeReplyId
	 * pages backwards, and a result under 10 means the oldest notice was reached. A forumId of -1
	 * searches all forums.
	 */
	public int loadReadNoticesBefore(long forumId, long beforeReplyId){
		
		// These fixed positions and the literal indexes below depend on the table's column order
		// under select *. Reordering the table's columns would shift every field read here.
		int avatarUrlIndex = 8;
		int forumTopicContentIndex = 9;
		int replyCommentIdIndex = 10;
		Cursor cursor = null;
		int count = 0;
		AppLog.info("dcc", "getReadNoticeListNextPage");
		String [] selectionArgs = new String[3];
		if(forumId == -1){
			selectionArgs[0] = "1";
			selectionArgs[1] = "" + currentUserId;
			selectionArgs[2] = "" + beforeReplyId;
			cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? and forum_notice_comment_id < ? order by forum_notice_comment_id desc limit 0 , 10", 
					selectionArgs);
		}else{
			selectionArgs = new String[4];
			selectionArgs[0] = "1";
			selectionArgs[1] = "" + currentUserId;
			selectionArgs[2] = "" + forumId;
			selectionArgs[3] = "" + beforeReplyId;
			cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? and forum_id=? and forum_notice_comment_id < ? order by forum_notice_comment_id desc limit 0 , 10", 
					selectionArgs);
		}
		if(cursor != null){
			
			// Taken before the loop, so the return value is the number of rows in this page, not
			// the total size of notices.
			count = cursor.getCount();
			while(cursor.moveToNext()){
				
				long id = cursor.getLong(0);
				long topicId = cursor.getLong(1);
				long followId = cursor.getLong(2);
				String followerName = cursor.getString(3);
				long replyId = cursor.getLong(4);
				String replyName = cursor.getString(5);
				String content = cursor.getString(6);
				String date = cursor.getString(7);
				String avatarUrl = cursor.getString(avatarUrlIndex);
				String forumTopicContent = cursor.getString(forumTopicContentIndex);
				long replyCommentId = cursor.getLong(replyCommentIdIndex);
				// The int in column 13 becomes a boolean that is true only for 1, and it is also
				// passed raw to ForumTopic; column 14 is passed as text.
				int topicWithStatusInt = cursor.getInt(13);
				String topicWithStatus = cursor.getString(14);
				boolean topicWithStatusBoolean;
				if(topicWithStatusInt == 1)
					topicWithStatusBoolean = true;
				else
					topicWithStatusBoolean = false;
				// Each notice carries its own row's forum_id column, even when forumId is -1.
				// The date pattern must match the one used when the row
				// was saved.
				long rowForumId = cursor.getLong(cursor.getColumnIndex("forum_id"));
				ForumTopic forumNotice  = new ForumTopic(followId, followerName, forumTopicContent, topicId, replyCommentId, id, content, AppUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss"), avatarUrl, rowForumId, replyId, replyName, topicWithStatusBoolean, topicWithStatus, topicWithStatusInt);
				notices.add(forumNotice);
			}
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Returns getClassName of the contact with this id, or null when no contact is found. The save
	 * methods then fall back to the name carried in the message.
	 */
	public String getContactName(long contactId){
		
		Contact contact = ContactManager2.getInstance2().findContactById(contactId);
		if(contact != null)
			return contact.getClassName();
		
		return null;
	}
	
	/**
	 * Deletes one notice only when reply id, topic, forum and current user all match, so a wrong
	 * topicId or forumId deletes nothing.
	 */
	public void deleteComment(long replyId, long topicId, long forumId){
		
		database.execSQL("delete from forum_notice_comment_table where forum_notice_comment_id=? and forum_topic_id=? and forum_id=? and userId=?",
				new String[]{"" + replyId, "" + topicId, "" + forumId, "" + currentUserId});
	}
	
	/**
	 * Sets the avatar url on every stored notice by this author for the current user, so older
	 * notices show the latest avatar.
	 */
	public void updateAuthorAvatar(long authorId, String authorAvatarUrl){
		
		ContentValues values = new ContentValues();
		values.put("forum_notice_comment_avatar", authorAvatarUrl);
		String condition = "forum_notice_comment_author_id=? and userId=?";
		database.update("forum_notice_comment_table", values, condition, new String[]{"" + authorId, "" + currentUserId});
	}
	
	/**
	 * Stores one pushed comment notice as unread, but only when ForumDbManager knows its forum;
	 * otherwise it returns without writing. Names come from the local contact when one is found,
	 * else from the message. After the row is written, a non-empty follower avatar is copied to
	 * the follower's earlier notices through updateAuthorAvatar.
	 */
	public void saveUnreadComment(NoticeForumCommentProtocol noticeForumCommentProtocol){
		
		if(ForumDbManager.getInstance().findForumById(noticeForumCommentProtocol.forumID) == null)
			return;
		
		AppLog.verbose("ForumListTag", "saveUnReadComment pro.forumID="+ noticeForumCommentProtocol.forumID);
		ContentValues values = new ContentValues();
		
		values.put("forum_notice_comment_id", noticeForumCommentProtocol.replyID);
		values.put("forum_topic_id", noticeForumCommentProtocol.topicID);
		values.put("forum_notice_comment_author_id", noticeForumCommentProtocol.followerID);
		String name = getContactName(noticeForumCommentProtocol.followerID);
		if(name == null)
			name = noticeForumCommentProtocol.followerName;
		values.put("forum_notice_comment_author_name", name);
		// The reply-target columns are filled only for a reply to a comment, where commentID is
		// above 0. For 0 or below they are left out of the values written.
		if(noticeForumCommentProtocol.commentID > 0){
			
			values.put("forum_notice_comment_reply_id", noticeForumCommentProtocol.commentAuthorID);
			name = getContactName(noticeForumCommentProtocol.commentAuthorID);
			if(name == null)
				name = noticeForumCommentProtocol.commentAuthorName;
			values.put("forum_notice_comment_reply_name", name);
		}
		values.put("forum_notice_comment_content", noticeForumCommentProtocol.content);
		// Uses the same pattern the loaders parse with, so changing one side alone breaks date
		// parsing of stored rows.
		values.put("forum_notice_comment_time", AppUtils.formatDateWithPattern(noticeForumCommentProtocol.date, "yyyy-MM-dd HH:mm:ss"));
		// If replace displaces an existing row, the notice becomes unread again.
		values.put("forum_notice_comment_isread", "0");
		values.put("forum_notice_comment_avatar", noticeForumCommentProtocol.followerAvatarURL);
		values.put("forum_notice_comment_reply_comment_id", noticeForumCommentProtocol.commentID);
		// Reads the user id afresh instead of using currentUserId, so the row belongs to whoever
		// is signed in at this moment.
		values.put("userId", UserInfoManager.getInstance().getUserInfo().getUserId());
		values.put("forum_id", noticeForumCommentProtocol.forumID);
		// topicWithGfx is stored as the text 1 or 0.
		values.put("forum_notice_comment_topic_content_type", noticeForumCommentProtocol.topicWithGfx ? "1" : "0");
		values.put("forum_notice_comment_topic_content", noticeForumCommentProtocol.topicContent);
		database.replace("forum_notice_comment_table", null, values);
		
		/*
		 * 等用户头像变化后更新头像
		 */
		if(noticeForumCommentProtocol.followerAvatarURL != null && !("".equals(noticeForumCommentProtocol.followerAvatarURL)))
			updateAuthorAvatar(noticeForumCommentProtocol.followerID, noticeForumCommentProtocol.followerAvatarURL);
		
	}
	
	/**
	 * Writes a batch of comment notices the same way saveUnreadComment does, but without the
	 * avatar back-fill. replyIds is rebuilt first, sized to the batch, and each reply id is
	 * recorded before the forum check. Entries for unknown forums therefore appear in getReplyIds
	 * but are not stored. Example: three notices where the second names an unknown forum give
	 * replyIds for all three and two stored rows.
	 */
	public void saveComments(CommentNoticeContent[] commentNoticeContents){
		
		replyIds = null;
		replyIds = new long[commentNoticeContents.length];
		for(int i = 0; i < commentNoticeContents.length; i++){
			
			CommentNoticeContent commentNoticeContent = commentNoticeContents[i];
			replyIds[i] = commentNoticeContent.replyID;
			
			if(ForumDbManager.getInstance().findForumById(commentNoticeContent.forumID) == null)
				continue;
			
			ContentValues values = new ContentValues();
			values.put("forum_notice_comment_id", commentNoticeContent.replyID);
			values.put("forum_topic_id", commentNoticeContent.topicID);
			values.put("forum_notice_comment_author_id", commentNoticeContent.followerID);
			String name = getContactName(commentNoticeContent.followerID);
			if(name == null)
				name = commentNoticeContent.followerName;
			values.put("forum_notice_comment_author_name", name);
			if(commentNoticeContent.commentID > 0){
				
				values.put("forum_notice_comment_reply_id", commentNoticeContent.commentAuthorID);
				name = getContactName(commentNoticeContent.commentAuthorID);
				if(name == null)
					name = commentNoticeContent.commentAuthorName;
				values.put("forum_notice_comment_reply_name", name);
			}
			values.put("forum_notice_comment_content", commentNoticeContent.content);
			values.put("forum_notice_comment_time",  AppUtils.formatDateWithPattern(commentNoticeContent.date, "yyyy-MM-dd HH:mm:ss"));
			values.put("forum_notice_comment_isread", "0");
			values.put("forum_notice_comment_avatar", commentNoticeContent.followerAvatarURL);
			values.put("forum_notice_comment_reply_comment_id", commentNoticeContent.commentID);
			values.put("userId", UserInfoManager.getInstance().getUserInfo().getUserId());
			values.put("forum_id", commentNoticeContent.forumID);
			values.put("forum_notice_comment_topic_content_type", commentNoticeContent.topicWithGfx ? "1" : "0");
			values.put("forum_notice_comment_topic_content", commentNoticeContent.topicContent);
			database.replace("forum_notice_comment_table", null, values);
		}
	}
	
	/**
	 * Returns the shared list itself, not a copy; its content depends on which loader ran last.
	 */
	public List<ForumTopic> getNotices(){
		
		return notices;
	}
	
	/**
	 * Replaces the content of notices with all unread notices for the current user, newest id
	 * first, and returns that same list. It covers one forum, or all forums when forumId is -1.
	 * The list is cleared only when the query returns a cursor.
	 */
	public List<ForumTopic> loadUnreadNotices(long forumId){
		
		AppLog.info("dcc", "getUnReadNoticeList");
		Cursor cursor = null;
		String [] selectionArgs;
		if(forumId == -1){
			selectionArgs = new String[2];
			selectionArgs[0] = "0";
			selectionArgs[1] = "" + currentUserId;
			cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? order by forum_notice_comment_id desc ", 
					selectionArgs);
		}else{
			String forumIdString = "" + forumId;
			selectionArgs = new String[3];
			selectionArgs[0] = "0";
			selectionArgs[1] = "" + currentUserId;
			selectionArgs[2] = forumIdString;
			cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? and forum_id=?  order by forum_notice_comment_id desc ",
					selectionArgs);
		}
		
		
		if (cursor != null) {

			notices.clear();
			int avatarUrlIndex = 8;
			int forumTopicContentIndex = 9;
			int replyCommentIdIndex = 10;
			while (cursor.moveToNext()) {

				long id = cursor.getLong(0);
				long topicId = cursor.getLong(1);
				long followId = cursor.getLong(2);
				String followerName = cursor.getString(3);
				long replyId = cursor.getLong(4);
				String replyName = cursor.getString(5);
				String content = cursor.getString(6);
				String date = cursor.getString(7);
				String avatarUrl = cursor.getString(avatarUrlIndex);
				String forumTopicContent = cursor.getString(forumTopicContentIndex);
				long replyCommentId = cursor.getLong(replyCommentIdIndex);
				int topicWithStatusInt = cursor.getInt(13);
				String topicWithStatus = cursor.getString(14);
				boolean topicWithStatusBoolean;
				if(topicWithStatusInt == 1)
					topicWithStatusBoolean = true;
				else
					topicWithStatusBoolean = false;
				// The forum id comes from each row, unlike in loadNewUnreadNotices and
				// loadReadNotices. This matters when forumId is -1 and the rows span several
				// forums.
				ForumTopic forumNotice  = new ForumTopic(followId, followerName, forumTopicContent, topicId, replyCommentId, id, content, AppUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss"), avatarUrl, cursor.getLong(cursor.getColumnIndex("forum_id")), replyId, replyName, topicWithStatusBoolean, topicWithStatus, topicWithStatusInt);
				notices.add(forumNotice);
			}
			
			cursor.close();
		}
		
		return notices;
	}
	
	/**
	 * Deletes all notices under one topic in one forum for the current user.
	 */
	public void deleteTopicComments(long topicId, long forumId){
		
		database.execSQL("delete from forum_notice_comment_table where forum_topic_id=? and forum_id=? and userId=?",
					new String[]{"" + topicId, "" + forumId, "" + currentUserId});
	}
	
	/**
	 * Counts the current user's unread notices across all forums by loading the matching rows and
	 * taking the cursor's row count.
	 */
	public int getUnreadNoticeCount(){
		
		AppLog.info("dcc", "getUnReadNoticeListTotalCount");
		Cursor cursor = null;
		int count = 0;
		cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? order by forum_notice_comment_id desc ", 
				new String[]{"0", "" + currentUserId});
		if(cursor != null){
			
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Counts the page that loadReadNoticesBefore would load, without loading it. forumId is
	 * matched as given, and limit 0,10 caps the result at 10, so 0 means no older read notice
	 * exists.
	 */
	public int countReadNoticesBefore(long forumId, long beforeReplyId){
		
		AppLog.info("dcc", "getReadNoticeListCountNextPage");
		String [] selectionArgs = new String[4];
		selectionArgs[0] = "1";
		selectionArgs[1] = "" + currentUserId;
		selectionArgs[2] = "" + forumId;
		selectionArgs[3] = "" + beforeReplyId;
		int count = 0;
		Cursor cursor = null;
		cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? and forum_id=? and forum_notice_comment_id < ? order by forum_notice_comment_id desc limit 0 , 10", 
				selectionArgs);
		if(cursor != null){
			
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Marks every notice in the forum as read for the current user. Those rows then drop out of
	 * the unread loaders and counts and show up in the read page loaders.
	 */
	public void markForumRead(long forumId){
		
		ContentValues values = new ContentValues();
		values.put("forum_notice_comment_isread", 1);
		database.update("forum_notice_comment_table", values, "forum_id=? and userId=?", new String[]{"" + forumId, "" + currentUserId});
	}
	
	/**
	 * Puts the forum's unread notices at the head of notices in newest-first order and keeps the
	 * existing entries after them, without clearing. Example: a list holding ids 8 and 7 plus
	 * unread ids 12 and 11 becomes 12, 11, 8, 7. Each notice gets the forumId argument rather than
	 * the row's column.
	 */
	public List<ForumTopic> loadNewUnreadNotices(long forumId){
		
		/*
		 * 加载当前论坛新未读评论
		 */
		AppLog.info("dcc", "getUnReadNoticeListWhenNewNotice");
		Cursor cursor = null;
		String [] selectionArgs = new String[3];
		selectionArgs[0] = "0";
		selectionArgs[1] = "" + currentUserId;
		selectionArgs[2] = "" + forumId;
		cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? and forum_id=?  order by forum_notice_comment_id desc ",
				selectionArgs);
		
		if (cursor != null) {

			int avatarUrlIndex = 8;
			// Next insertion position. Advancing it keeps the query's descending order at the head
			// instead of reversing it.
			int noticesIndex = 0;
			int forumTopicContentIndex = 9;
			int replyCommentIdIndex = 10;
			while (cursor.moveToNext()) { //加入到列表的头部

				long id = cursor.getLong(0);
				long topicId = cursor.getLong(1);
				long followId = cursor.getLong(2);
				String followerName = cursor.getString(3);
				long replyId = cursor.getLong(4);
				String replyName = cursor.getString(5);
				String content = cursor.getString(6);
				String date = cursor.getString(7);
				String avatarUrl = cursor.getString(avatarUrlIndex);
				String forumTopicContent = cursor.getString(forumTopicContentIndex);
				long replyCommentId = cursor.getLong(replyCommentIdIndex);
				int topicWithStatusInt = cursor.getInt(13);
				String topicWithStatus = cursor.getString(14);
				boolean topicWithStatusBoolean;
				if(topicWithStatusInt == 1)
					topicWithStatusBoolean = true;
				else
					topicWithStatusBoolean = false;
				ForumTopic forumNotice  = new ForumTopic(followId, followerName, forumTopicContent, topicId, replyCommentId, id, content, AppUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss"), avatarUrl, forumId, replyId, replyName, topicWithStatusBoolean, topicWithStatus, topicWithStatusInt);
				notices.add(noticesIndex, forumNotice);
				noticesIndex++;
			}
			
			cursor.close();
		}
		
		return notices;
	}
	
	/**
	 * Returns the array from the last saveComments call itself, or null if none has run.
	 */
	public long[] getReplyIds(){
		
		return replyIds;
	}
	
	/**
	 * A forumId of -1 deletes every notice of the current user; any other value deletes only that
	 * forum's notices.
	 */
	public void deleteNotices(long forumId){
		
		if(forumId == -1){
			
			database.execSQL("delete from forum_notice_comment_table where userId=?", new String[]{"" + currentUserId});
		}else{
			
			database.execSQL("delete from forum_notice_comment_table where userId=? and forum_id=? ", new String[]{"" + currentUserId, "" + forumId});
		}
	}
	
	/**
	 * Appends the newest 10 read notices of one forum to notices and returns the row count, which
	 * equals the number appended. forumId is matched as given and also set on each notice.
	 * loadReadNoticesBefore can continue from the last id of this first page.
	 */
	public int loadReadNotices(long forumId){
		
		int avatarUrlIndex = 8;
		int forumTopicContentIndex = 9;
		int replyCommentIdIndex = 10;
		AppLog.info("dcc", "getReadNoticeListNextPage");
		String [] selectionArgs = new String[3];
		selectionArgs[0] = "1";
		selectionArgs[1] = "" + currentUserId;
		String forumIdString = "" + forumId;
		selectionArgs[2] = forumIdString;
		Cursor cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? and forum_id=? order by forum_notice_comment_id desc limit 0 , 10", 
				selectionArgs);
		int count = 0;
		if(cursor != null){
			
			count = cursor.getCount();
			while(cursor.moveToNext()){
				
				long id = cursor.getLong(0);
				long topicId = cursor.getLong(1);
				long followId = cursor.getLong(2);
				String followerName = cursor.getString(3);
				long replyId = cursor.getLong(4);
				String replyName = cursor.getString(5);
				String content = cursor.getString(6);
				String date = cursor.getString(7);
				String avatarUrl = cursor.getString(avatarUrlIndex);
				String forumTopicContent = cursor.getString(forumTopicContentIndex);
				long replyCommentId = cursor.getLong(replyCommentIdIndex);
				int topicWithStatusInt = cursor.getInt(13);
				String topicWithStatus = cursor.getString(14);
				boolean topicWithStatusBoolean;
				if(topicWithStatusInt == 1)
					topicWithStatusBoolean = true;
				else
					topicWithStatusBoolean = false;
				ForumTopic forumNotice  = new ForumTopic(followId, followerName, forumTopicContent, topicId, replyCommentId, id, content, AppUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss"), avatarUrl, forumId, replyId, replyName, topicWithStatusBoolean, topicWithStatus, topicWithStatusInt);
				notices.add(forumNotice);
			}
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Counts unread notices for one forum, or for all forums when forumId is -1; the all-forum
	 * result equals getUnreadNoticeCount.
	 */
	public int getUnreadCountByForum(long forumId){
		
		AppLog.info("dcc", "getUnReadNoticeCountByForumId");
		int count = 0;
		Cursor cursor = null;
		if(forumId == -1){
			
			cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? order by forum_notice_comment_id desc ", 
					new String[]{"0", ""+currentUserId});
		}else{
			
			cursor = database.rawQuery("select * from forum_notice_comment_table where forum_notice_comment_isread=? and userId=? and forum_id=?  order by forum_notice_comment_id desc ", 
					new String[]{"0", ""+currentUserId, forumId + ""});
		}
		if(cursor != null){
			
			count = cursor.getCount();
			AppLog.verbose("dcc", "NoticePush all unReadCommentCount ="+ cursor.getCount() + " forumId=" + forumId);
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Counts every stored notice for the user with no read-flag condition, so unread rows are
	 * included. A forumId of -1 counts across all forums.
	 */
	public int getReadCountByForum(long forumId){
		
		AppLog.info("dcc", "getAllReadNoticeCountByForumId");
		Cursor cursor = null;
		int count = 0;
		if(forumId == -1){
			
			cursor = database.rawQuery("select * from forum_notice_comment_table where userId=? order by forum_notice_comment_id desc ", 
					new String[]{""+currentUserId});
		}else{
			
			cursor = database.rawQuery("select * from forum_notice_comment_table where userId=? and forum_id=?  order by forum_notice_comment_id desc ", 
					new String[]{""+currentUserId, forumId + ""});
		}
		if(cursor != null){
			
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}

}
