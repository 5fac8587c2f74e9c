/*
 * Keeps an in-memory page of forum topics written by one user (userId) and mirrors forum data to
 * the local SQLCipher database. loadTopics and loadMoreTopics read up to 10 topics at a time,
 * newest first, only from type-1 forums joined to the logged-in user. For each topic they load its
 * images, comments and likes through the load helpers. The save methods turn server protocol
 * objects into rows with replace, preferring a contact's name over the name the server sent. Id
 * lists, filled by callers through their getters, mark topics and comments for the batch removal
 * done by deleteMarked.
 */
package com.obnolio.xiaoxuntong.forum;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.microschool.protocol.ForumGetTopicProtocol;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ForumTopicStore
{
	/**
	 * Shared store returned by getInstance. The constructor is also public, so other instances can
	 * exist beside it.
	 */
	private static ForumTopicStore theInstance = null;
	/**
	 * Author whose topics are listed. It is also the speaker id of the default speakerInfo and the
	 * userId used when clearing forum_notice_topic_table rows.
	 */
	private long userId = 0;
	private String keyword = "";
	private List<ForumTopic2> topics = null;
	private SQLiteDatabase db = null;
	private String token = null;
	private String useTag = null;
	private List<Long> savedTopicIds = new ArrayList<Long>();
	/**
	 * deletedTopicIds and deletedForumIds are parallel: entry i of each names one topic, so both
	 * must be grown together. deleteMarked reads them but does not clear them.
	 */
	private List<Long> deletedTopicIds = new ArrayList<Long>();
	private List<Long> savedForumIds = new ArrayList<Long>();
	private List<Long> deletedForumIds = new ArrayList<Long>();
	/**
	 * Parallel with deletedCommentTopicIds and deletedCommentForumIds: index i gives a comment id,
	 * its topic and its forum.
	 */
	private List<Long> deletedCommentIds = new ArrayList<Long>();
	private List<Long> deletedCommentTopicIds = new ArrayList<Long>();
	private List<Long> deletedCommentForumIds = new ArrayList<Long>();
	private ForumSpeakerInfo speakerInfo = null;
	
	
	public ForumTopicStore(long userId)
	{
		this.topics = new ArrayList<ForumTopic2>();
		this.db = MicroSchoolDatabase.getDatabase();
		this.speakerInfo = new ForumSpeakerInfo(userId);
		this.userId = userId;
	}
	
	/**
	 * userId only matters on the first call; later calls return the existing store whatever id
	 * they pass.
	 */
	public static ForumTopicStore getInstance(long userId)
	{
		if (theInstance == null)
		{
			theInstance = new ForumTopicStore(userId);
		}
		
		return theInstance;
	}
	
	private void loadImages(ForumTopic2 topic)
	{
		String[] args = new String[]{topic.getTopicId() + "", topic.getForumId() + ""};
		Cursor cursor = db.rawQuery("select * from forum_image_table where forum_topic_id=? and forum_id=? order by forum_image_id asc ", args);
		if (cursor != null)
		{
			// Columns 3 and 5 hold the full and thumbnail URLs; columns 4 and 6 are read and
			// discarded. Images are appended in image-id order to whatever the topic already
			// holds, so loading the same topic twice duplicates them.
			while (cursor.moveToNext())
			{
				String url = cursor.getString(3);
				cursor.getString(4);
				String thumbUrl = cursor.getString(5);
				cursor.getString(6);
				// ForumImage takes the thumbnail URL first and the full URL second.
				ForumImage image = new ForumImage(thumbUrl,url);
				topic.getImages().add(image);
			}
			cursor.close();
		}
	}
	
	public void loadLikes(ForumTopic2 topic)
	{
		String[] args = new String[]{topic.getTopicId() + "", topic.getForumId() + ""};
		Cursor cursor = db.rawQuery("select * from forum_like_table where forum_topic_id=? and forum_id=? order by forum_like_time asc ", args);
		if (cursor != null)
		{
			// Column 2 is the liker id, 3 the name and 4 the time text, which is parsed with the
			// pattern saveLike and saveLikes write. Rows come oldest like first and are appended
			// to the topic's current list.
			while (cursor.moveToNext())
			{
				long authorId = cursor.getLong(2);
				String authorName = cursor.getString(3);
				String like_time = cursor.getString(4);
				
				ForumLike like = new ForumLike(authorId, authorName, AppUtils.parseDate(like_time, "yyyy-MM-dd HH:mm:ss"));
				topic.getLikes().add(like);
			}
			cursor.close();
		}
	}
	
	private void loadComments(ForumTopic2 topic)
	{
		String[] args = new String[]{topic.getTopicId() + "", topic.getForumId() + ""};
		Cursor cursor = db.rawQuery("select * from forum_comment_table where forum_topic_id=? and forum_id=? order by forum_comment_id asc ", args);
		if (cursor != null)
		{
			// Column 0 is the comment id, and columns 3 to 8 are author id, author name, reply id,
			// reply name, content and time. Rows come in comment-id order.
			while (cursor.moveToNext())
			{
				long id = cursor.getLong(0);
				long clientId = cursor.getLong(3);
				String authorName = cursor.getString(4);
				long replyId = cursor.getLong(5);
				String replyName = cursor.getString(6);
				String content = cursor.getString(7);
				String commentTime = cursor.getString(8);
				
				AppLog.info("dcc", "commentId=" + id + ", authorName=" + authorName + ",content=" + content);
				
				ForumComment comment = new ForumComment(id,clientId, authorName, replyId, replyName, content,
						AppUtils.parseDate(commentTime, "yyyy-MM-dd HH:mm:ss"));
				
				topic.getComments().add(comment);
			}
			cursor.close();
		}
	}
	
	public void loadTopics()
	{
		// The arguments are, in order: the topic author (this store's userId), the logged-in user
		// who must own the forum_table row, and the page size 10.
		String[] args = new String[]{userId + "", UserInfoManager.getInstance().getUserInfo().getUserId() + "", 10 + ""};
		Cursor cursor = db.rawQuery("select a.* from forum_topic_table a , forum_table b  where a.forum_topic_author_id=? and  b.userId=? and  a.forum_id= b.forum_id and b.forum_type = 1 order by  a.forum_topic_id desc limit 0 , ?", args);
		if (cursor != null)
		{
			// The cached list is cleared only when the query returns a cursor, so the previous
			// topics stay when it does not.
			topics.clear();
			
			while (cursor.moveToNext())
			{
				// Columns 6, 10 and 12 are skipped. loadMoreTopics uses the same indexes, so both
				// methods must change together.
				long topicId = cursor.getLong(0);
				long forumId = cursor.getLong(1);
				long authorId = cursor.getLong(2);
				String authorName = cursor.getString(3);
				String authorUrl = cursor.getString(4);
				String content = cursor.getString(5);
				String createdDate = cursor.getString(7);
				byte imgCount = Byte.parseByte(cursor.getString(8));
				String videoUrl = cursor.getString(9);
				String videoImage = cursor.getString(11);
				int videoLength = cursor.getInt(13);
				
				ForumTopic2 topic = new ForumTopic2(topicId, forumId, authorId, authorName, authorUrl, content, 
						AppUtils.parseDate(createdDate, "yyyy-MM-dd HH:mm:ss"), imgCount,
						videoUrl, videoImage, videoLength);
				
				this.loadImages(topic);
				this.loadComments(topic);
				this.loadLikes(topic);
				
				this.topics.add(topic);
			}
			cursor.close();
		}
	}
	
	public void deleteTopic(long topicId,long forumId)
	{
		String[] args = new String[]{topicId+"",forumId+""};
		// Removes the topic's images, comments, topic row and likes from the database only.
		// Callers drop the topic from getTopics themselves.
		db.execSQL("delete from forum_image_table where " +
				"forum_topic_id=? and forum_id=?",args);
		db.execSQL("delete from forum_comment_table where " +
				"forum_topic_id=? and forum_id=?",args);
		db.execSQL("delete from forum_topic_table where " +
				"forum_topic_id=? and forum_id=?",args);
		db.execSQL("delete from forum_like_table where " +
				"forum_topic_id=? and forum_id=?",args);
		// Notice rows are matched by forum and this store's userId alone, so every notice row for
		// that forum and user is removed, not just those for this topic.
		String[] args2 = new String[]{forumId+"", userId+""};
		db.execSQL("delete from forum_notice_topic_table where " +
				"forum_id=? and userId=?",args2);

	}
	
	public void deleteComment(long commentId,long topicId,long forumId)
	{
		// Deletes the stored row only; the comment stays in any ForumTopic2 list until the caller
		// removes it.
		String[] args = new String[]{commentId+"",topicId+"",forumId+""};
		db.execSQL("delete from forum_comment_table where " +
				"forum_comment_id=? and forum_topic_id=? and forum_id=?",args);
	}
	
	public void saveComments(long forumId, long topicId, List<ForumGetTopicProtocol.Comment> comments)
	{
		
		for (int i = 0; i < comments.size(); ++i)
		{
			ForumGetTopicProtocol.Comment comment = comments.get(i);
			ContentValues values = new ContentValues();
			values.put("forum_comment_id", comment.id);
			values.put("forum_id", forumId);
			values.put("forum_topic_id", topicId);
			values.put("forum_comment_author_id", comment.author);
			
			// A known contact's name replaces the server-sent name. getAuthorName returns null
			// when no contact is found, and the server value is then used. The replied-to user
			// below gets the same fallback.
			String authorName = this.getAuthorName(comment.author);
			if (authorName == null)
			{
				authorName = comment.authorName;
			}
			
			values.put("forum_comment_author_name", authorName);
			values.put("forum_comment_reply_id", comment.replier);
			
			String replyName = this.getAuthorName(comment.replier);
			if (replyName == null)
			{
				replyName = comment.replyName;
			}
			
			values.put("forum_comment_reply_name", replyName);
			values.put("forum_comment_content", comment.content);
			// The time is written as yyyy-MM-dd HH:mm:ss text, the pattern loadComments and
			// loadComment parse back.
			values.put("forum_comment_time", AppUtils.formatDateWithPattern(comment.time, "yyyy-MM-dd HH:mm:ss"));
			db.replace("forum_comment_table", null, values);
		}
	}
	
	public void saveImages(long forumId, long topicId, String[] imagesUrl, String[] imageThumbUrl)
	{
		// imageThumbUrl must be at least as long as imagesUrl, since it is indexed by the same i.
		if (imagesUrl == null || imageThumbUrl == null)
		{
			return;
		}
		
		for (int i = 0; i < imagesUrl.length; ++i)
		{
			ContentValues values = new ContentValues();
			// The image id is the decimal text of forumId, topicId and the 1-based position joined
			// together. For example, forumId 12, topicId 345 and the first image give "123451".
			// Saving the same topic again yields the same ids, so replace overwrites the old rows.
			values.put("forum_image_id", "" + forumId + topicId + (i+1));
			values.put("forum_id", forumId);
			values.put("forum_topic_id", topicId);
			values.put("forum_image_url", imagesUrl[i]);
				
			AppLog.verbose("saveImageData", "imagesUrl=" + imagesUrl[i]);
				
			// Local paths start empty; only the URLs come from the server.
			values.put("forum_image_path", "");
			values.put("forum_image_thumb_url", imageThumbUrl[i]);
			values.put("forum_image_thumb_path", "");
			db.replace("forum_image_table", null, values);
		}
	}
	
	public void saveLike( long forumId, ForumLike like)
	{
		ContentValues values = new ContentValues();
		values.put("forum_id", forumId);
		// The topic key comes from like.getTopicId(), so setTopicId must be called first or 0 is
		// stored. The like time written is the current time.
		values.put("forum_topic_id", like.getTopicId());
		values.put("forum_comment_author_id", like.getAuthorId());
		String authorName = this.getAuthorName(like.getAuthorId());
		if (authorName == null)
		{
			authorName = like.getAuthorName();
		}
		values.put("forum_comment_author_name", authorName);
		values.put("forum_like_time", AppUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss"));
		
		db.replace("forum_like_table", null, values);
	}
	
	public void saveTopic( ForumGetTopicProtocol.Topic topic)
	{
		ContentValues values = new ContentValues();
		values.put("forum_topic_id", topic.id);
		values.put("forum_id", topic.forumId);
		values.put("forum_topic_author_id", topic.author);
		String authorName = this.getAuthorName(topic.author);
		if (authorName == null)
		{
			authorName = topic.authorName;
		}
		values.put("forum_topic_author_name", authorName);
		values.put("forum_topic_author_url", topic.authorURL);
		values.put("forum_topic_content", topic.content);
		values.put("forum_topic_imgCount", topic.imgCount);
		values.put("forum_topic_time", AppUtils.formatDateWithPattern(topic.time, "yyyy-MM-dd HH:mm:ss"));
		values.put("forum_topic_type", topic.type);
		values.put("forum_topic_video_url", topic.video);
		// Video and preview paths start empty. The time is written with the pattern loadTopics
		// parses.
		values.put("forum_topic_video_path", "");
		values.put("forum_topic_video_preview_url", topic.videoImage);
		values.put("forum_topic_video_preview_path", "");
		values.put("forum_topic_video_duration", topic.videoLength);
		
		db.replace("forum_topic_table", null, values);
	}
	
	public void setSpeakerInfo(ForumSpeakerInfo speakerInfo2)
	{
		// Replaces the speaker built in the constructor for userId.
		this.speakerInfo = speakerInfo2;
	}
	
	public void saveComment(ForumComment comment)
	{
		ContentValues values = new ContentValues();
		values.put("forum_comment_id", comment.getCommentId());
		// Forum and topic ids come from the comment's setters, since its constructor leaves them
		// at 0.
		values.put("forum_id", comment.getForumId());
		values.put("forum_topic_id", comment.getTopicId());
		values.put("forum_comment_author_id", comment.getAuthorId());
		values.put("forum_comment_author_name", comment.getAuthorName());
		values.put("forum_comment_reply_id", comment.getReplyId());
		values.put("forum_comment_reply_name", comment.getReplyName());
		values.put("forum_comment_content", comment.getContent());
		values.put("forum_comment_time", AppUtils.formatDateWithPattern(comment.getCreatedDate(), "yyyy-MM-dd HH:mm:ss"));
		
		db.replace("forum_comment_table", null, values);
	}
	
	public void loadMyLikes(ForumTopic2 topic)
	{
		// Unlike loadLikes, this reads only the logged-in user's likes. They are appended, so
		// calling both methods for one topic lists that user's likes twice.
		long authorId = UserInfoManager.getInstance().getUserInfo().getUserId();
		String[] args = new String[]{topic.getTopicId() + "", topic.getForumId() + "", authorId+""};
		Cursor cursor = db.rawQuery("select * from forum_like_table where forum_topic_id=? and forum_id=? and forum_comment_author_id=?", args);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				long id = cursor.getLong(2);
				String name = cursor.getString(3);
				String timeText = cursor.getString(4);
				
				ForumLike like = new ForumLike(id, name, AppUtils.parseDate(timeText, "yyyy-MM-dd HH:mm:ss"));
				topic.getLikes().add(like);
			}
			cursor.close();
		}
	}
	
	public void loadComment(ForumTopic2 topic, long commentId)
	{
		String[] args = new String[]{commentId+"", topic.getTopicId() + "", topic.getForumId() + ""};
		// Appends the rows matching this comment, topic and forum. The passed commentId is used as
		// the id rather than column 0.
		Cursor cursor = db.rawQuery("select * from forum_comment_table where forum_comment_id=? and forum_topic_id=? and forum_id=?", args);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				long authorId = cursor.getLong(3);
				String authorName = cursor.getString(4);
				long replyId = cursor.getLong(5);
				String replyName = cursor.getString(6);
				String content = cursor.getString(7);
				String createDate = cursor.getString(8);
				
				ForumComment comment = new ForumComment(commentId, authorId, authorName, replyId, replyName, content, AppUtils.parseDate(createDate, "yyyy-MM-dd HH:mm:ss"));
				topic.getComments().add(comment);
			}
			cursor.close();
		}
	}
	
	public void saveTopics(List<ForumGetTopicProtocol.Topic> topics)
	{
		// All topics, comments, images and likes are written in one transaction. If any save
		// throws, setTransactionSuccessful is skipped and endTransaction rolls the batch back.
		// topic.likes must not be null, because both the log line and saveLikes call size() on it.
		this.db.beginTransaction();
		try
		{
			for (int i = 0; i < topics.size(); ++i)
			{
				ForumGetTopicProtocol.Topic topic = topics.get(i);
				
				AppLog.info("getTopicId", "saveData( forumId=" + topic.forumId +" topicId=" + topic.id + " like.size="+ topic.likes.size() + " content=" + topic.content);
				
				this.saveTopic(topic);
				this.saveComments(topic.forumId, topic.id, topic.comments);
				this.saveImages(topic.forumId, topic.id, topic.imgUrl,topic.thumbUrl);
				this.saveLikes(topic.forumId, topic.id, topic.likes);
			}
			
			this.db.setTransactionSuccessful();
		}
		finally
		{
			this.db.endTransaction();
		}
	}
	
	public boolean hasLiked(int index, long authorId)
	{
		// A negative index means no topic is chosen and yields false. Any other index must be
		// below getTopics().size(). The likes are then scanned for the given author id.
		if (index < 0)
		{
			return false;
		}
		
		ForumTopic2 topic = this.topics.get(index);
		if (topic.getLikes() != null && topic.getLikes().size() > 0)
		{
			for (ForumLike like : topic.getLikes())
			{
				if (authorId == like.getAuthorId())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public int loadMoreTopics()
	{
		// The last cached topic's id bounds the query, so the list must hold at least one topic.
		// For example, with last id 120 the call returns up to 10 topics with ids below 120,
		// newest first, and appends them.
		String[] args = new String[]{userId + "", UserInfoManager.getInstance().getUserInfo().getUserId() + "",topics.get(topics.size()-1).getTopicId() + "",10 + ""};
		Cursor cursor = db.rawQuery("select a.* from forum_topic_table a , forum_table b  where a.forum_topic_author_id=? and  b.userId=? and  a.forum_id=b.forum_id and b.forum_type = 1 and a.forum_topic_id<? order by a.forum_topic_id desc limit 0 , ?", args);
		int count = 0;
		if (cursor != null)
		{
			// The row count is returned; 0 tells the caller there is nothing older to load.
			count = cursor.getCount();
			
			while (cursor.moveToNext())
			{
				long topicId = cursor.getLong(0);
				long forumId = cursor.getLong(1);
				long authorId = cursor.getLong(2);
				String authorName = cursor.getString(3);
				String authorUrl = cursor.getString(4);
				String content = cursor.getString(5);
				String createdDate = cursor.getString(7);
				byte imgCount = Byte.parseByte(cursor.getString(8));
				String videoUrl = cursor.getString(9);
				String videoImage = cursor.getString(11);
				int videoLength = cursor.getInt(13);
				
				ForumTopic2 topic = new ForumTopic2(topicId, forumId, authorId, authorName, authorUrl, content, 
						AppUtils.parseDate(createdDate, "yyyy-MM-dd HH:mm:ss"), imgCount,
						videoUrl, videoImage, videoLength);
				this.loadImages(topic);
				this.loadComments(topic);
				this.loadLikes(topic);
				this.topics.add(topic);
			}
			cursor.close();
		}
		
		return count;
		
	}
	
	public String getAuthorName(long authorId)
	{
		// The contact's class name serves as the display name. The method returns null when the id
		// is not among the contacts.
		Contact contact = ContactManager2.getInstance2().findContactById(authorId);
		if (contact != null)
		{
			return contact.getClassName();
		}
		return null;
	}
	
	public void deleteLike(long topicId, long forumId, long authorId)
	{
		// Removes only the stored row for this author on the topic; removeLike updates the
		// in-memory list.
		String[] args = new String[]{topicId+"", forumId+"", authorId+""};
		db.execSQL("delete from forum_like_table where " +
				"forum_topic_id=? and forum_id=? and forum_comment_author_id=?",args);
	}
	
	public void saveLikes(long forumId, long topicId, List<ForumGetTopicProtocol.Like> likes)
	{
		String[] values = new String[] { topicId + "", forumId + "" };
		// All stored likes of the topic are removed first, so the server list replaces the local
		// one; an empty list leaves the topic with no likes. Each row is stamped with the current
		// time.
		db.execSQL("delete from forum_like_table where forum_topic_id=? and forum_id=?", values);
		
		for (int i = 0; i < likes.size(); ++i)
		{
			ForumGetTopicProtocol.Like like = likes.get(i);
			ContentValues cValues = new ContentValues();
			cValues.put("forum_id", forumId);
			cValues.put("forum_topic_id", topicId);
			cValues.put("forum_comment_author_id", like.author);
			String authorName = this.getAuthorName(like.author);
			if (authorName == null)
			{
				authorName = like.authorName;
			}
			cValues.put("forum_comment_author_name", authorName);
			cValues.put("forum_like_time", AppUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss"));
			db.replace("forum_like_table", null, cValues);
		}
		
		AppLog.info("dcc", "saveLikeData end " + AppUtils.formatDateWithPattern(new Date(), "HH:mm:ss SSS"));
	}

	public void removeLike(ForumTopic2 topic, long authorId)
	{
		// Only the first like by this author is removed from the in-memory list; the database row
		// is left to deleteLike.
		ForumLike like = this.findLike(topic, authorId);
		if (like != null)
		{
			topic.getLikes().remove(like);
		}
	}
	
	public ForumLike findLike(ForumTopic2 topic, long authorId)
	{
		// A null topic, a null likes list or no matching author all return null.
		if (topic == null)
		{
			return null;
		}
		
		if (topic.getLikes() != null && topic.getLikes().size() > 0)
		{
			for (ForumLike like : topic.getLikes())
			{
				if (authorId == like.getAuthorId())
				{
					return like;
				}
			}
		}
		
		return null;
	}
	
	public void deleteMarked()
	{
		// Each marked topic loses its images, comments and topic row, plus this user's notice rows
		// for its forum; stored likes are not removed here. Marked comments are then deleted by
		// their id, topic and forum. The marked lists keep their entries afterwards.
		this.db.beginTransaction();
		for (int i = 0; i < deletedTopicIds.size(); ++i)
		{
			db.execSQL("delete from forum_image_table where forum_topic_id=? and forum_id=?", 
					new String[]{"" + String.valueOf(deletedTopicIds.get(i)), "" + String.valueOf(deletedForumIds.get(i))});
			db.execSQL("delete from forum_comment_table where forum_topic_id=? and forum_id=?", 
					new String[]{"" + String.valueOf(deletedTopicIds.get(i)), "" + String.valueOf(deletedForumIds.get(i))});
			db.execSQL("delete from forum_topic_table where forum_topic_id=? and forum_id=?", 
					new String[]{"" + String.valueOf(deletedTopicIds.get(i)), "" + String.valueOf(deletedForumIds.get(i))});
			db.execSQL("delete from forum_notice_topic_table where forum_id=? and userId=?", 
					new String[]{"" + String.valueOf(deletedForumIds.get(i)), "" + userId});
		}
		
		for (int i = 0; i < deletedCommentIds.size(); ++i)
		{
			AppLog.info("dcc", "deletedCommentIds.get(i)=" + String.valueOf(deletedCommentIds.get(i)));
			
			db.execSQL("delete from forum_comment_table where forum_comment_id=? and forum_topic_id=? and forum_id=?", 
					new String[]{"" + String.valueOf(deletedCommentIds.get(i)), 
					"" + String.valueOf(deletedCommentTopicIds.get(i)), 
					"" + String.valueOf(deletedCommentForumIds.get(i))});
		}
		
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
	}

	public List<ForumTopic2> getTopics()
	{
		return topics;
	}

	public List<Long> getDeletedTopicIds()
	{
		return deletedTopicIds;
	}

	public List<Long> getDeletedCommentIds()
	{
		return deletedCommentIds;
	}

	public List<Long> getSavedTopicIds()
	{
		return savedTopicIds;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public ForumSpeakerInfo getSpeakerInfo()
	{
		return speakerInfo;
	}

	/**
	 * Returns savedForumIds under another name. As with the other list getters, callers add to the
	 * returned list directly.
	 */
	public List<Long> getPendingForumIds()
	{
		return savedForumIds;
	}

	public List<Long> getDeletedForumIds()
	{
		return deletedForumIds;
	}

	public List<Long> getDeletedCommentTopicIds()
	{
		return deletedCommentTopicIds;
	}

	public List<Long> getDeletedCommentForumIds()
	{
		return deletedCommentForumIds;
	}
}
