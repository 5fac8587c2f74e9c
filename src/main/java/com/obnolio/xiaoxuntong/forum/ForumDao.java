/*
 * Keeps a local copy of one forum's topics, comments, images and likes in the app's encrypted
 * SQLite tables, and rebuilds them into in-memory ForumTopic2 objects. One shared instance holds
 * the current forum id, the loaded topic list and lists of ids picked for deletion. Most queries
 * and writes filter by the forumId field, so setForumId or fromParams must run before loading or
 * saving. Server topics come in through saveTopics, which writes each topic with its comments,
 * images and likes in one transaction. loadTopics and loadMoreTopics then read pages of ten,
 * highest id first, and attach each topic's children; author names are swapped for a contact's
 * getClassName value when getUserAlias finds the contact.
 */
package com.obnolio.xiaoxuntong.forum;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.microschool.protocol.ForumGetTopicProtocol.Comment;
import com.obnolio.microschool.protocol.ForumGetTopicProtocol.Like;
import com.obnolio.microschool.protocol.ForumGetTopicProtocol.Topic;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ForumDao {
	
	private static ForumDao instance = null;
	/**
	 * Static and refreshed on every getInstance call; deleteSelected, deleteTopic and
	 * countTopicsByAuthor read it.
	 */
	private static long currentUserId;

	private long forumId;
	private int forumType;
	private String forumName;
	private long schoolId;
	/**
	 * Topics in display order, highest id first. loadTopics clears it; loadMoreTopics and
	 * loadTopicById append to it. loadMoreTopics uses the last element's id as its paging cursor.
	 */
	private List<ForumTopic2> topics = null;
	private SQLiteDatabase database = null;
	private int sortType;
	private boolean editing = false;
	private boolean hasMore = false;
	private List<Long> likeIds = new ArrayList<Long>();
	/**
	 * Topic ids queued for deleteSelected.
	 */
	private List<Long> topicIds = new ArrayList<Long>();
	// topics of a browse reply whose details are to be fetched
	private List<Long> addTopicIds = new ArrayList<Long>();
	/**
	 * Parallel to commentTopicIds: entry i here is a comment whose topic id is entry i there.
	 * deleteSelected reads both at the same index, so commentTopicIds must be at least as long as
	 * this list.
	 */
	private List<Long> commentIds = new ArrayList<Long>();
	private List<Long> commentTopicIds = new ArrayList<Long>();
	private int unreadTotal;
	private ForumTopic2 selectedTopic = null;
	
	/**
	 * 获取ForumDao
	 * */
	public static ForumDao getInstance() {
		if (instance == null) {
			instance = new ForumDao();
		}
		// Re-read on every call rather than only on creation, so a user change after the singleton
		// exists takes effect at the next getInstance.
		currentUserId = UserInfoManager.getInstance().getUserInfo().getUserId();
		return instance;
	}
	
	/**
	 * 构造
	 * */
	private ForumDao() {
		topics = new ArrayList<ForumTopic2>();
		// The database handle is taken once, when the singleton is built.
		database = MicroSchoolDatabase.getDatabase();
	}
	
	/**
	 * set forum type
	 * */
	public void setForumType(int forumType) {
		this.forumType = forumType;
	}
	
	/**
	 * get forum type
	 * */
	public int getForumType() {
		return this.forumType;
	}
	
	/**
	 * 设置话题类型
	 * */
	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
	
	/**
	 * 删除选中的话题和评论
	 * 同时删除与选中话题相关联的点赞数据、评论数据、图片数据
	 * */
	public void deleteSelected() {
		// All the deletes share one transaction and take effect together once
		// setTransactionSuccessful and endTransaction run.
		database.beginTransaction();
		for (int i = 0; i < topicIds.size(); i++) {
			// For each queued topic, its images, comments, topic row and likes are removed, all
			// limited to the current forumId.
			database.execSQL("delete from forum_image_table where forum_topic_id=? and forum_id=?", new String[]{"" + topicIds.get(i),"" + forumId});
			database.execSQL("delete from forum_comment_table where forum_topic_id=? and forum_id=?", new String[]{"" + topicIds.get(i),"" + forumId});
			database.execSQL("delete from forum_topic_table where forum_topic_id=? and forum_id=?", new String[]{"" + topicIds.get(i),"" + forumId});
			database.execSQL("delete from forum_like_table where forum_topic_id=? and forum_id=?", new String[]{"" + topicIds.get(i),"" + forumId});
			// The notice rows are matched by forum and current user, not by topic, so this same
			// delete runs once per queued topic.
			database.execSQL("delete from forum_notice_topic_table where forum_id=? and userId=?", new String[]{"" + forumId,"" + currentUserId});
		}
		// Removes individual queued comments, pairing commentIds[i] with commentTopicIds[i].
		for (int i = 0; i < commentIds.size(); i ++) {
			database.execSQL("delete from forum_comment_table where forum_comment_id=? and forum_topic_id=? and forum_id=?", 
					new String[] {"" + commentIds.get(i), "" + commentTopicIds.get(i), "" + forumId});
		}
		
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	public List<Long> getCommentTopicIds() {
		return commentTopicIds;
	}
	/**
	 * 根据评论ID、话题ID删除表中对应的评论数据
	 * @param commentId 评论ID
	 * @param topicId 话题ID
	 * */
	public void deleteComment(long commentId, long topicId) {
		database.execSQL("delete from forum_comment_table where forum_comment_id=? and forum_topic_id=? and forum_id=?", 
				new String[] {"" + commentId, "" + topicId, "" + forumId});
	}
	/**
	 * 根据话题的ID、圈子ID、点赞用户的ID删除表中对应的数据
	 * @param topicId 话题ID
	 * @param forumId 圈子ID
	 * @param authorId 用户ID
	 * */
	public void deleteLike(long topicId, long forumId, long authorId) {
		database.execSQL("delete from forum_like_table where forum_topic_id=? and forum_id=? and forum_comment_author_id=?", 
				new String[] {"" + topicId, "" + forumId, "" + authorId});
	}
	/**
	 * 根据评论ID读取评论，加入话题的评论列表
	 */
	public void loadCommentById(ForumTopic2 topic, long commentId) {
		// Filters by the topic's own forum id, not the forumId field. Columns are read by position
		// (3 author id, 4 name, 5 reply id, 6 reply name, 7 content, 8 time), and the id comes
		// from the argument. Matches are appended without checking whether the comment is already
		// in the list.
		Cursor topicCursor = database.rawQuery("select * from forum_comment_table where forum_comment_id=? and forum_topic_id=? and forum_id=?", new String[] {"" + commentId, "" + topic.getTopicId(), "" + topic.getForumId()});
		if (topicCursor != null) {
			while (topicCursor.moveToNext()) {
				long authorId = topicCursor.getLong(3);
				String authorName = topicCursor.getString(4);
				long replyId = topicCursor.getLong(5);
				String replyName = topicCursor.getString(6);
				String content = topicCursor.getString(7);
				String timeString = topicCursor.getString(8);
				ForumComment fc = new ForumComment(commentId, authorId, authorName, replyId, replyName, content, AppUtils.parseDate(timeString, "yyyy-MM-dd HH:mm:ss"));
				topic.getComments().add(fc);
			}
			topicCursor.close();
		}
	}
	/**
	 * 获取该用户的点赞信息
	 */
	public void loadCurrentUserLikes(ForumTopic2 topic) {
		long currentuser = UserInfoManager.getInstance().getUserInfo().getUserId();
		// Reads only the current user's like rows for this topic and appends them to
		// topic.getLikes(), using column 2 for author id, 3 for name and 4 for time.
		Cursor topicCursor = database.rawQuery("select * from forum_like_table where forum_topic_id=? and forum_id=? and forum_comment_author_id=?", new String[] {"" + topic.getTopicId(), "" + topic.getForumId(),"" + currentuser });
		if (topicCursor != null) {
			while (topicCursor.moveToNext()) {
				long authorId = topicCursor.getLong(2);
				String authorName = topicCursor.getString(3);
				String timeString = topicCursor.getString(4);
				ForumLike ll = new ForumLike(authorId, authorName, AppUtils.parseDate(timeString, "yyyy-MM-dd HH:mm:ss"));
				topic.getLikes().add(ll);
			}
			topicCursor.close();
		}
	}
	/**
	 * 当前用户对某条话题点赞时，携带的信息
	 * 将点赞信息加到数据库中
	 * @param like 点赞数据
	 * */
	public void saveLike(ForumLike like) {
		ContentValues values = new ContentValues();
		values.put("forum_id", forumId);
		values.put("forum_topic_id", like.getTopicId());
		values.put("forum_comment_author_id", like.getAuthorId());
		// A contact alias, if one is found, is stored instead of the name carried by the like.
		String alias = getUserAlias(like.getAuthorId());
		values.put("forum_comment_author_name", alias == null ? like.getAuthorName() : alias);
		AppLog.verbose("LikeData", "doLike save forumId="+forumId+"TopicId="+like.getTopicId()+" AuthorName()="+like.getAuthorName());
		AppLog.verbose("LikeData", "doLike save alias="+alias);
		// The like time is the moment of saving, not a time taken from the like.
		values.put("forum_like_time", AppUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// replace inserts the row, or replaces any row that clashes with it on a unique
		// constraint, so saving the same like again does not fail.
		database.replace("forum_like_table", null, values);
	}
	/**
	 * 当前用户对某条话题评论时，携带的信息
	 * 将评论信息加到数据表中
	 * @param comment 评论数据
	 * */
	public void saveComment(ForumComment comment) {
		ContentValues values = new ContentValues();
		values.put("forum_comment_id", comment.getCommentId());
		// Uses the comment's own forum id. The author name is stored as given, with no alias
		// lookup.
		values.put("forum_id", comment.getForumId());
		values.put("forum_topic_id", comment.getTopicId());
		values.put("forum_comment_author_id", comment.getAuthorId());
		values.put("forum_comment_author_name", comment.getAuthorName());
		values.put("forum_comment_reply_id", comment.getReplyId());
		values.put("forum_comment_reply_name", comment.getReplyName());
		values.put("forum_comment_content", comment.getContent());
		values.put("forum_comment_time", AppUtils.formatDateWithPattern(comment.getCreatedDate(), "yyyy-MM-dd HH:mm:ss"));
		database.replace("forum_comment_table", null, values);
	}
	/**
	 * 保存话题主题进数据库
	 */
	public void saveTopic(Topic topic) {
		ContentValues values = new ContentValues();
		values.put("forum_topic_id", topic.id);
		// The topic row is keyed by the forumId field, while saveTopics passes topic.forumId to
		// the child savers. The loaders filter children by the field, so both ids must match for
		// comments, images and likes to be found again.
		values.put("forum_id", forumId);
		values.put("forum_topic_author_id", topic.author);
		String alias = getUserAlias(topic.author);
		values.put("forum_topic_author_name", alias == null ? topic.authorName : alias);
		values.put("forum_topic_author_url", topic.authorURL);
		values.put("forum_topic_content", topic.content);
		values.put("forum_topic_imgCount", topic.imgCount);
		values.put("forum_topic_time", AppUtils.formatDateWithPattern(topic.time, "yyyy-MM-dd HH:mm:ss"));
		values.put("forum_topic_type", topic.type);
		values.put("forum_topic_video_url", topic.video);
		// The local video and preview paths are stored empty; only the remote URLs come from the
		// topic.
		values.put("forum_topic_video_path","");
		values.put("forum_topic_video_preview_url",topic.videoImage);
		values.put("forum_topic_video_preview_path","");
		values.put("forum_topic_video_duration",topic.videoLength);
		database.replace("forum_topic_table", null, values);
	}
	/**
	 * 保存话题主题image
	 */
	public void saveImages(long forumId, long topicId, String[] imglarge, String[] imgSmall) {
		// Nothing is saved unless both arrays are non-null. The loop runs over imglarge's length
		// and also indexes imgSmall, so imgSmall must be at least as long or indexing throws.
		if (imglarge != null && imgSmall != null) {
			for (int i = 0; i < imglarge.length; i++) {
				ContentValues values = new ContentValues();
				// The id is the decimal digits joined as text. For example, forumId 12, topicId
				// 345 and the first image (i = 0) give "123451". loadImages orders a topic's
				// images by this id.
				values.put("forum_image_id", "" + forumId + topicId + (i + 1));
				values.put("forum_id", forumId);
				values.put("forum_topic_id", topicId);
				values.put("forum_image_url", imglarge[i]);
				values.put("forum_image_path", "");
				values.put("forum_image_thumb_url", imgSmall[i]);
				values.put("forum_image_thumb_path", "");
				database.replace("forum_image_table", null, values);
			}
		}
	}
	
	/**
	 * 主题话题的用户ID、用户名称
	 * @param authorId 用户ID
	 * @param authorName 用户名称
	 * */
	public void updateTopicAuthorName(long authorId, String authorName) {
		ContentValues values = new ContentValues();
		values.put("forum_topic_author_name", authorName);
		// Renames the author on every stored topic by that author id, in all forums, not only the
		// current one.
		database.update("forum_topic_table", values, "forum_topic_author_id=?", new String[] {"" + authorId});
	}
	/**
	 * 修改评论话题的用户ID、用户名称
	 * */
	public void updateCommentAuthorName(long authorId, String authorName) {
		ContentValues values = new ContentValues();
		values.put("forum_comment_author_name", authorName);
		database.update("forum_comment_table", values, "forum_comment_author_id=?", new String[] {"" + authorId});
	}
	/**
	 * 修改评论的回复用户ID、话题评论人用户名称
	 * */
	public void updateReplyName(long replyId, String replyName) {
		ContentValues values = new ContentValues();
		values.put("forum_comment_reply_name", replyName);
		database.update("forum_comment_table", values, "forum_comment_reply_id=?", new String[] {"" + replyId});
	}

	/*
	 * 在一个事务中批量保存话题及其评论、图片和点赞*/
	public void saveTopics(List<Topic> topicList) {
		// If any save throws, the finally block ends the transaction without
		// setTransactionSuccessful, so the whole batch is rolled back.
		database.beginTransaction();
		try {
			for (int i = 0; i < topicList.size(); i++) {
				Topic topic = topicList.get(i);
				saveTopic(topic);
				// Children are written under the topic's own forum id; see saveTopic for why it
				// must equal forumId.
				saveComments(topic.forumId, topic.id, topic.comments);
				saveImages(topic.forumId, topic.id, topic.imgUrl, topic.thumbUrl);
				saveLikes(topic.forumId, topic.id, topic.likes);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Both the author and the replier are looked up separately for an alias, and each falls back
	 * to the name sent with the comment.
	 */
	public void saveComments(long forumId, long topicId, List<Comment> commentList) {
		for (int i = 0; i < commentList.size(); i++) {
			Comment comment = commentList.get(i);
			ContentValues values = new ContentValues();
			values.put("forum_comment_id", comment.id);
			values.put("forum_id", forumId);
			values.put("forum_topic_id", topicId);
			values.put("forum_comment_author_id", comment.author);
			String alias = getUserAlias(comment.author);
			values.put("forum_comment_author_name", alias == null ? comment.authorName : alias);
			values.put("forum_comment_reply_id", comment.replier);
			alias = getUserAlias(comment.replier);
			values.put("forum_comment_reply_name", alias == null ? comment.replyName : alias);
			values.put("forum_comment_content", comment.content);
			values.put("forum_comment_time", AppUtils.formatDateWithPattern(comment.time, "yyyy-MM-dd HH:mm:ss"));
			database.replace("forum_comment_table", null, values);
		}
	}

	public void saveLikes(long forumId, long topicId, List<Like> likeList) {
		// All stored likes for the topic are removed first, so the saved set exactly matches
		// likeList. A like withdrawn on the server disappears, and an empty list clears them all.
		database.execSQL("delete from forum_like_table where forum_topic_id=? and forum_id=?", new String[] {""
				+ topicId, "" + forumId});
		for (int i = 0; i < likeList.size(); i++) {
			Like like = likeList.get(i);
			ContentValues values = new ContentValues();
			values.put("forum_id", forumId);
			values.put("forum_topic_id", topicId);
			values.put("forum_comment_author_id", like.author);
			String alias = getUserAlias(like.author);
			AppLog.info("LikeData", "save topicId="+topicId+"forumId ="+forumId+" author="+like.authorName);
			values.put("forum_comment_author_name", alias == null ? like.authorName : alias);
			// Every like in a batch is stamped with the save time, not a server time.
			values.put("forum_like_time", AppUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss"));
			database.replace("forum_like_table", null, values);
		}
	}

	public void loadTopics() {
		// The first page is the ten highest topic ids in the current forum; the limit is bound as
		// the string "10".
		Cursor topicCursor = database.rawQuery(
				"select * from forum_topic_table where forum_id=? order by forum_topic_id desc limit 0 , ?",
				new String[] {"" + forumId, "10"});
		if (topicCursor != null) {
			// The old list is cleared only when a cursor comes back, and then refilled from it.
			topics.clear();
			while (topicCursor.moveToNext()) {
				long id = topicCursor.getLong(0);
				long forumId = topicCursor.getLong(1);
				long authorId = topicCursor.getLong(2);
				String authorName = topicCursor.getString(3);
				String authorURL = topicCursor.getString(4);
				String content = topicCursor.getString(5);
				// Columns are read by position: column 6 and the local path columns 10 and 12 are
				// skipped. A change to the table's column order would change what lands in each
				// field.
				String timeString = topicCursor.getString(7);
				// The image count is read as text and parsed as a byte; null, non-numeric text or
				// a value above 127 throws NumberFormatException.
				byte imgCount = Byte.parseByte(topicCursor.getString(8));
				String videoUrl = topicCursor.getString(9);
				String videoImag = topicCursor.getString(11);
				int videoLengh = topicCursor.getInt(13);
				ForumTopic2 topic = new ForumTopic2(id, forumId, authorId, authorName, authorURL, content,
						AppUtils.parseDate(timeString, "yyyy-MM-dd HH:mm:ss"), imgCount,videoUrl,videoImag,videoLengh);
				// Each topic costs three more queries to fill its images, comments and likes.
				loadImages(topic);
				loadComments(topic);
				loadLikes(topic);
				topics.add(topic);
			}
			topicCursor.close();
		}
	}

	/*
	 * 加载下一页话题，返回本次读取的条数
	 */
	public int loadMoreTopics() {
		// Paging uses a key, not an offset: with ids 50 down to 41 loaded, the query asks for ids
		// below 41 and returns up to ten, 40 down to 31. If topics is empty, topics.get(-1)
		// throws; the catch swallows it and 0 is returned.
		Cursor topicCursor = null;
		int count = 0;
		try{
			topicCursor = database.rawQuery(
					"select * from forum_topic_table where forum_id=? and forum_topic_id<? order by forum_topic_id desc limit 0 , ?",
					new String[] {"" + forumId, "" + topics.get(topics.size() - 1).getTopicId(), "10"});
			if (topicCursor != null) {
				// The row count is taken before reading, and the caller gets it back; 0 means no
				// older topics were found.
				count = topicCursor.getCount();
				while (topicCursor.moveToNext()) {
					long id = topicCursor.getLong(0);
					long forumId = topicCursor.getLong(1);
					long authorId = topicCursor.getLong(2);
					String authorName = topicCursor.getString(3);
					String authorURL = topicCursor.getString(4);
					String content = topicCursor.getString(5);
					String timeString = topicCursor.getString(7);
					byte imgCount = Byte.parseByte(topicCursor.getString(8));
					String videoUrl = topicCursor.getString(9);
					String videoImag = topicCursor.getString(11);
					int videoLength = topicCursor.getInt(13);
					ForumTopic2 topic = new ForumTopic2(id, forumId, authorId, authorName, authorURL, content,
							AppUtils.parseDate(timeString, "yyyy-MM-dd HH:mm:ss"), imgCount,videoUrl,videoImag,videoLength);
					loadImages(topic);
					loadComments(topic);
					loadLikes(topic);
					topics.add(topic);
				}
				topicCursor.close();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(topicCursor != null) {
				topicCursor.close();
			}
		}
		return count;
	}

	/**
	 * Comments come back oldest id first and are appended to the topic's list, filtered by the
	 * forumId field.
	 */
	private void loadComments(ForumTopic2 topic) {
		Cursor topicCursor = database.rawQuery(
				"select * from forum_comment_table where forum_topic_id=? and forum_id=? order by forum_comment_id asc ",
				new String[] {"" + topic.getTopicId(), "" + forumId});
		if (topicCursor != null) {
			while (topicCursor.moveToNext()) {
				long commentId = topicCursor.getLong(0);
				long authorId = topicCursor.getLong(3);
				String authorName = topicCursor.getString(4);
				long replyId = topicCursor.getLong(5);
				String replyName = topicCursor.getString(6);
				String content = topicCursor.getString(7);
				String timeString = topicCursor.getString(8);
				ForumComment fc = new ForumComment(commentId, authorId, authorName, replyId, replyName, content,
						AppUtils.parseDate(timeString, "yyyy-MM-dd HH:mm:ss"));
				topic.getComments().add(fc);
			}
			topicCursor.close();
		}
	}

	/*
	 *  从数据库读取话题的图片
	 */
	private void loadImages(ForumTopic2 topic) {
		Cursor topicCursor = database
				.rawQuery(
						"select * from forum_image_table where forum_topic_id=? and forum_id=? order by forum_image_id asc ",
						new String[] {"" + topic.getTopicId(), "" + forumId});
		if (topicCursor != null) {
			while (topicCursor.moveToNext()) {
				// Column 3 holds the large image URL and column 5 the thumbnail URL; the path
				// columns are not read. ForumImage takes the thumbnail first.
				String imageUrl = topicCursor.getString(3);
				String thumbnailUrl = topicCursor.getString(5);
				ForumImage ii = new ForumImage(thumbnailUrl, imageUrl);
				topic.getImages().add(ii);
			}
			topicCursor.close();
		}
	}
	/*
	 * 从数据库读取话题的点赞信息
	 */
	private void loadLikes(ForumTopic2 topic) {
		// Ordering by the stored time string works because the "yyyy-MM-dd HH:mm:ss" format sorts
		// as text in time order.
		Cursor topicCursor = database.rawQuery(
				"select * from forum_like_table where forum_topic_id=? and forum_id=? order by forum_like_time asc ",
				new String[] {"" + topic.getTopicId(), "" + forumId});
		if (topicCursor != null) {
			while (topicCursor.moveToNext()) {
				long authorId = topicCursor.getLong(2);
				String authorName = topicCursor.getString(3);
				String timeString = topicCursor.getString(4);
				ForumLike ll = new ForumLike(authorId, authorName, AppUtils.parseDate(timeString,
						"yyyy-MM-dd HH:mm:ss"));
				topic.getLikes().add(ll);
				AppLog.verbose("LikeData", "get topicId="+topic.getTopicId()+"FORUM_ID ="+forumId+" authorName="+authorName);
			}
			topicCursor.close();
		}
	}
	/*
	 *  根据ID获取话题
	 */
	public ForumTopic2 loadTopicById(long topicId) {
		// Returns the topic built from the last matching row, or null if none matches. Any match
		// is also appended to topics, so calling this twice for the same id adds it twice.
		AppLog.info("dcc","getTopicInfoByTopicId");
		ForumTopic2 topic = null;
		Cursor topicCursor = database.rawQuery(
				"select * from forum_topic_table where forum_topic_id=? and forum_id=?",
				new String[] {"" + topicId, "" + forumId});
		if (topicCursor != null) {
			while (topicCursor.moveToNext()) {
				long forumid = topicCursor.getLong(1);
				long authorId = topicCursor.getLong(2);
				String authorName = topicCursor.getString(3);
				String authorURL = topicCursor.getString(4);
				String content = topicCursor.getString(5);
				String timeString = topicCursor.getString(7);
				byte imgCount = Byte.parseByte(topicCursor.getString(8));
				String videoUrl = topicCursor.getString(9);
				String videoImage = topicCursor.getString(11);
				int videoLength = topicCursor.getInt(13);
				topic = new ForumTopic2(topicId, forumid, authorId, authorName, authorURL, content,
						AppUtils.parseDate(timeString, "yyyy-MM-dd HH:mm:ss"), imgCount,videoUrl,videoImage,videoLength);
				loadImages(topic);
				loadComments(topic);
				loadLikes(topic);
				topics.add(topic);
			}
			topicCursor.close();
		}
		return topic;
	}

	/*
	 * 判断列表中指定位置的话题是否已被该用户点赞*/
	public boolean isLikedAt(int topicIndex, long authorId) {
		// A negative index gives false, but an index at or past the list size throws from
		// topics.get.
		if (topicIndex < 0)
				return false;
		ForumTopic2 t2 = topics.get(topicIndex);
		if (t2.getLikes() != null && t2.getLikes().size() > 0) {
			for (ForumLike l : t2.getLikes()) {
				if (authorId == l.getAuthorId()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	public long getForumId() {
		return forumId;
	}
	
	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	public String getForumName() {
		return forumName;
	}
	
	public void setForumName(String forumName) {
		this.forumName = forumName;
	}
	
	public void fromParams(HashMap<String, Object> params) {
		// Each key must be present: a missing forum_id or school_id casts to a null Long, and
		// unboxing it into the long field throws NullPointerException.
		forumId = (Long) params.get("forum_id");
		schoolId = (Long) params.get("school_id");
		forumName = (String) params.get("forum_name");
	}

	public void toParams(HashMap<String, Object> params) {
		params.put("forum_id", forumId);
		params.put("school_id", schoolId);
		params.put("forum_name", forumName);
	}
	/**
	 * 获取ID为[id]的联系人名称，找不到联系人时返回null
	 * */
	public String getUserAlias(long id) {
		// Returns the found contact's getClassName value; with no contact the callers fall back to
		// the name sent by the server.
		Contact c = ContactManager2.getInstance2().findContactById(id);
		if (c != null)
			return c.getClassName();
		return null;
	}


	public List<ForumTopic2> getTopics() {
		return topics;
	}
	/**
	 * 判断该用户是否已对该话题点赞
	 */
	public boolean hasLike(ForumTopic2 topic, long currentUserId) {
		// Compares against the given user id, not the static currentUserId. A null topic or an
		// empty like list gives false.
		if (topic == null)
			return false;
		if (topic.getLikes() != null && topic.getLikes().size() > 0) {
			for (ForumLike l : topic.getLikes()) {
				if (currentUserId == l.getAuthorId()) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns the first like in memory by that user, or null when there is none.
	 */
	public ForumLike findLike(ForumTopic2 topic, long currentUserId) {
		if (topic == null) return null;
		if (topic.getLikes() != null && topic.getLikes().size() > 0) {
			for (ForumLike l : topic.getLikes()) {
				if (currentUserId == l.getAuthorId()) {
					return l;
				}
			}
		}
		return null;
	}
	
	/**
	 * Changes only the in-memory list; the stored row stays until deleteLike removes it.
	 */
	public void removeLike(ForumTopic2 topic, long currentUserId) {
		ForumLike like = findLike(topic, currentUserId);
		if (like != null) {
			topic.getLikes().remove(like);
		}
	}	

	public void setEditing(boolean editing) {
		this.editing = editing;
	}
	
	public int countTopicsByAuthor(long authorId) {
		int count = 0;
		// Joins with forum_table to count the author's topics across every forum linked to the
		// current user. A forum linked to that user more than once would count its topics more
		// than once.
		Cursor topicCursor = database.rawQuery(
				"select forum_topic_id from forum_topic_table a , forum_table b "+
				" where a.forum_topic_author_id=?  and b.userId=? and  a.forum_id=b.forum_id",
				new String[] {"" + authorId,"" + currentUserId });
		if (topicCursor != null) {
			count = topicCursor.getCount();
			topicCursor.close();
		}
		return count;
	}
	
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public List<Long> getLikeIds() {
		return likeIds;
	}

	public List<Long> getCommentIds() {
		return commentIds;
	}
	
	public List<Long> getTopicIds() {
		return topicIds;
	}

	public List<Long> getAddTopicIds() {
		return addTopicIds;
	}
	
	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public long getSchoolId() {
		return schoolId;
	}
	public void setUnreadTotal(int total) {
		this.unreadTotal = total;
	}

	public int getUnreadTotal() {
		return unreadTotal;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSelectedTopic(ForumTopic2 topic) {
		this.selectedTopic = topic;
	}

	public ForumTopic2 getSelectedTopic() {
		return this.selectedTopic;
	}
	
	/**
	 * 	删除单条主题<br>
	 * 同时删除点赞和评论
	 * @param topicId 话题id
	 */
	public void deleteTopic(long topicId) {
		// Removes the same rows as one pass of deleteSelected's topic loop, but each statement
		// runs on its own, not inside a transaction.
		database.execSQL("delete from forum_image_table where forum_topic_id=? and forum_id=?", new String[]{"" + topicId,"" + forumId});
		database.execSQL("delete from forum_comment_table where forum_topic_id=? and forum_id=?", new String[]{"" + topicId,"" + forumId});
		database.execSQL("delete from forum_topic_table where forum_topic_id=? and forum_id=?", new String[]{"" + topicId,"" + forumId});
		database.execSQL("delete from forum_like_table where forum_topic_id=? and forum_id=?", new String[]{"" + topicId,"" + forumId});
		database.execSQL("delete from forum_notice_topic_table where forum_id=? and userId=?", new String[]{"" + forumId,"" + currentUserId});
	}

	/**
	 * Applies one new name to that user id everywhere it appears: topic author, comment author and
	 * comment reply target.
	 */
	public void updateAuthorName(long authorId, String authorName) {
		updateTopicAuthorName(authorId, authorName);
		updateCommentAuthorName(authorId, authorName);
		updateReplyName(authorId, authorName);
	}
	
}
