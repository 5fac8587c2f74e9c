package com.obnolio.xiaoxuntong.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.contact.ContactBase;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ArticleUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 *
 * 消息管理
 *
 */
public class MessageManager {

    public Topic noticeTopic;

    public Topic systemTopic;

    public Topic consumeTopic;

    public Topic attendanceTopic;

    public Topic chatTopic;

    private ChatMessage lastMessage;

    private ChatMessage currentMessage;

    /**
     * Chat list holding types 100, 200, 0 and 1, sorted by ascending latest time. Topped topics
     * appear twice.
     */
    public Vector<Topic> topics = new Vector<Topic>();

    public Vector<Topic> systemTopics = new Vector<Topic>();

    Vector<Topic> consumeTopics = new Vector<Topic>();

    Vector<Topic> attendanceTopics = new Vector<Topic>();

    Vector<Topic> homeworkTopics = new Vector<Topic>();

    private Topic commentTopic;

    private Topic homeworkTopic;

    /**
     * Number of topped chat topics, capped at 3 by setTopTopic.
     */
    private int topCount;

    /**
     * Running unread total kept only in memory. removeTopic, showTopicMessage and the increase and
     * decrease methods adjust it.
     */
    private int unreadCount = 0;

    static MessageManager instance;

    private SQLiteDatabase database;

    private ContactManager2 contactManager;

    Vector<Topic> pendingTopics = new Vector<Topic>();

    Queue<ContactBase> pendingQueue;

    public Vector<Topic> mainTopics = new Vector<Topic>();

    Topic currentTopic;

    private Map<Long, ChatMessage> messageCache;

    // 防止外项类对象创建对象，保证单例模式
    protected MessageManager() {
        // Runs once per instance. The database handle is taken now, and the default topics depend
        // on the user info, which must already be loaded when getInstance is first called.
        AppLog.info("peng", "create message manager");
        pendingQueue = new LinkedList();
        messageCache = new HashMap<>();
        database = MicroSchoolDatabase.getDatabase();

        // 加载默认话题
        initDefaultTopics();
    }

	/**
	 * Sorts topics by mLatestRecTime in ascending order, so the newest topic ends up last. If
	 * either topic or either time is null, the pair compares as equal.
	 */
	public class TopicTimeComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			return compareLatestTime((Topic) obj1, (Topic) obj2);
		}

		public int compareLatestTime(Topic obj1, Topic obj2) {
			if (obj1 != null && obj2 != null
					&& obj1.mLatestRecTime != null
					&& obj2.mLatestRecTime != null) {

				AppLog.verbose("lhs.mTopicTilte=" + obj1.mTopicTilte
						+ " lhs.mLatestRecTime=" + obj1.mLatestRecTime
						+ "rhs.topicTitle=" + obj2.mTopicTilte
						+ " rhs.mLatestRecTime=" + obj2.mLatestRecTime);

				if (obj1.mLatestRecTime.after(obj2.mLatestRecTime)) {
					return 1;
				} else if (obj1.mLatestRecTime.before(obj2.mLatestRecTime)) {
					return -1;
				}
			}
			return 0;
		}
	}

    /**
     * Group 5 is the value this class gives to topped topics. When both times are set, a first
     * argument in group 5 sorts after the second; otherwise a second argument in group 5 sorts
     * after the first; otherwise topics sort by ascending latest time. A null topic or time
     * compares as equal.
     */
    public class TopicGroupComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareGroupThenTime((Topic) obj1, (Topic) obj2);
        }

        public int compareGroupThenTime(Topic obj1, Topic obj2) {
            if (obj1 != null && obj2 != null
                    && obj1.mLatestRecTime != null
                    && obj2.mLatestRecTime != null) {
                if (obj1.mTopicGroup == 5) {
                    return 1;
                } else if (obj2.mTopicGroup == 5) {
                    return -1;
                }
                if (obj1.mLatestRecTime.after(obj2.mLatestRecTime)) {
                    return 1;
                } else if (obj1.mLatestRecTime.before(obj2.mLatestRecTime)) {
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * Returns the message id of the first state row the query gives for this terminate id and the
     * current user, or -1 when none match.
     */
    public static long findMessageId(SQLiteDatabase database, long terminateId) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        Cursor cursor = database
                .rawQuery(
                        "select message_id from message_state_table where message_terminate_id = ? and userId=? ",
                        new String[]{terminateId + "", userId + ""});
        long result = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    public static long saveTopic(SQLiteDatabase db, Topic topic) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        // A topic id of 0 or less means the topic is not stored yet. It is inserted and gets its
        // row id. Otherwise every column is rewritten by topic_id.
        if (topic.mTopicId <= 0) {
            // Dates are stored as text in the fixed, zero-padded pattern yyyy-MM-dd HH:mm:ss. That
            // is what makes the "order by" clauses on the time columns sort chronologically.
            // Changing the pattern breaks those orderings and parseDate in the readers.
            db.execSQL(
                    "insert into topic_table(topic_name,topic_receiver_id,topic_receiver_type,topic_create_time,userId,topic_is_unread)values (?,?,?,?,?,?)",
                    new String[]{topic.mTopicTilte,
                            topic.mReceiverId + "",
                            topic.mReceiverType + "",
                            AppUtils.formatDateWithPattern(topic.mCreateTime,
                                    "yyyy-MM-dd HH:mm:ss"),
                            userId + "", topic.unReadMsg + ""});
            // LAST_INSERT_ROWID() belongs to this connection. It must be read straight after the
            // insert, before any other insert on the same db, or the topic gets the wrong id.
            Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
            cursor.moveToFirst();
            topic.mTopicId = cursor.getLong(0);
            cursor.close();

        } else {
            ContentValues values = new ContentValues();
            values.put("topic_name", topic.mTopicTilte);
            values.put("topic_receiver_id", topic.mReceiverId);
            values.put("topic_receiver_type", topic.mReceiverType);
            values.put(
                    "topic_create_time",
                    AppUtils.formatDateWithPattern(topic.mCreateTime,
                            "yyyy-MM-dd HH:mm:ss"));
            values.put("userId", userId);
            values.put("topic_is_unread", topic.unReadMsg);
            db.update("topic_table", values, "topic_id = ?", new String[]{
                    topic.mTopicId + ""});
        }

        AppLog.verbose("zxo Topic save topicId=" + topic.mTopicId + "name="
                + topic.mTopicTilte + " receiVerId" + topic.mReceiverId
                + " receiverType=" + topic.mReceiverType + " unRead="
                + topic.unReadMsg);

        db.beginTransaction();
        // Only broadcast topics (type 200) keep receiver rows. The rows go in under one
        // transaction so a partial list is not committed.
        if (topic.mReceiverType == 200) {
            for (int k = 0; k < topic.getReceiverCount(); k++) {
                db.execSQL(
                        "insert into topic_receiver_table(topic_id , topic_receiver_uid , userId)values (?, ?, ?)",
                        new Object[]{topic.mTopicId,
                                topic.getReceiverIds()[k], userId});
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        return topic.mTopicId;
    }

    /**
     * Creates the instance on the first call. reset() clears it, so the next call builds a new
     * manager with fresh default topics.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    private void fillMessage(ChatMessage msg, Cursor cursor) {
        msg.msgId = cursor.getLong(cursor.getColumnIndex("message_id"));
        msg.mOriginateMessageID = cursor.getLong(cursor
                .getColumnIndex("message_originate_id"));
        msg.mSenderId = cursor.getLong(cursor
                .getColumnIndex("message_sender_id"));
        msg.mTopicId = cursor.getLong(cursor
                .getColumnIndex("message_topic_id"));
        msg.mContent = cursor
                .getString(cursor.getColumnIndex("message_content"));
        msg.mType = (short) cursor.getInt(cursor
                .getColumnIndex("message_content_type"));
        msg.mTopicType = (short) cursor.getInt(cursor
                .getColumnIndex("message_topic_type"));
        msg.audioLen = cursor.getInt(cursor
                .getColumnIndex("message_audio_len"));
        msg.replyContent = cursor.getString(cursor
                .getColumnIndex("message_reply_content"));
        msg.downloadProgress = cursor.getInt(cursor
                .getColumnIndex("message_download_progress"));
        msg.url = cursor.getString(cursor.getColumnIndex("message_content_url"));
        msg.clientUniKey = cursor.getString(cursor.getColumnIndex("message_client_unique_str"));

        // 图片消息: 预览地址与原图地址以 "#" 分隔
        if (msg.mType == 2) {
            String s = cursor.getString(cursor.getColumnIndex("message_content_url"));
            int resolutionIndex = s.indexOf("#");
            if (resolutionIndex >= 0) {
                msg.mPicPrivewUrl = s.substring(0, resolutionIndex);
                s = s.substring(resolutionIndex + 1);
            } else {
                msg.mPicPrivewUrl = s;
            }
            msg.mPicUrl = s;
            // The content column of a picture holds local paths in the same "preview#full" form.
            // It is skipped when empty, leaving both address fields unset.
            s = cursor.getString(cursor.getColumnIndex("message_content"));
            if (!TextUtils.isEmpty(s)) {
                resolutionIndex = s.indexOf("#");
                if (resolutionIndex >= 0) {
                    msg.mPicPrivewAddr = s.substring(0, resolutionIndex);
                    s = s.substring(resolutionIndex + 1);
                } else {
                    msg.mPicPrivewAddr = s;
                }
                msg.mPicAddr = s;
            }
        }

        msg.mRecvTime = AppUtils.parseDate(
                cursor.getString(cursor.getColumnIndex("message_recive_time")),
                "yyyy-MM-dd HH:mm:ss");

    }

    /**
     * Replaces the topic's messages with the cursor rows and caches each one. A null topic returns
     * without reading the cursor.
     */
    private void loadMessages(Topic t, Cursor cursor) {
        if (!AppUtils.isNotNull(t)) {
            return;
        }
        t.mMsgs.clear();
        while (cursor.moveToNext()) {
            ChatMessage msg = new ChatMessage();
            fillMessage(msg, cursor);
            t.mLatestRecTime = msg.mRecvTime;

            AppLog.verbose("Load topic and msg before=", "t.mLatestRecTime="
                    + t.mLatestRecTime);

            t.addMsg(msg, false);
            cacheMessage(msg);
        }
        // After the loop, the latest time is taken from the first held message, not from the last
        // row read. Callers check getCount() > 0 first, because firstElement() throws
        // NoSuchElementException when mMsgs is empty.
        t.mLatestRecTime = t.mMsgs.firstElement().mRecvTime;

        AppLog.verbose("Load topic and msg after=", "t.mLatestRecTime="
                + t.mLatestRecTime);

    }

    public static void saveMessage(SQLiteDatabase db, ChatMessage msg) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        AppLog.verbose("zxo save msg", "OriginateMessageID="
                + msg.mOriginateMessageID + " topicId=" + msg.mTopicId
                + " topicType=" + msg.mTopicType + " sendId=" + msg.mSenderId);

        // The Object array is bound by position to the 14 listed columns. Adding or moving a
        // column means changing both lists in the same order.
        db.execSQL(
                "insert into message_table(message_originate_id,message_sender_id,message_topic_id,"
                        + "message_content,message_content_url,message_content_type,message_recive_time,"
                        + "message_audio_len,message_is_mute,message_reply_content,userId,message_download_progress,"
                        + "message_client_unique_str,message_topic_type)"
                        + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        msg.mOriginateMessageID,
                        msg.mSenderId,
                        msg.mTopicId,
                        msg.mContent,
                        msg.url,
                        msg.mType,
                        AppUtils.formatDateWithPattern(msg.mRecvTime,
                                "yyyy-MM-dd HH:mm:ss"), msg.audioLen, msg.mReply,
                        msg.replyContent, userId, msg.downloadProgress,
                        msg.clientUniKey, msg.mTopicType});
        // The new row id becomes msgId and is copied into every receiver. The state rows below
        // depend on it, so it has to be read before they are written.
        Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
        cursor.moveToFirst();
        msg.msgId = cursor.getLong(0);
        cursor.close();
        db.beginTransaction();
        for (MessageReceiver mr : msg.mReceivers) {
            mr.msgId = msg.msgId;
            // The terminate id is stored as 0. markTerminateState and updateTerminateState later
            // match rows on that column.
            db.execSQL(
                    "insert into message_state_table(message_id,message_terminate_id,message_receiver_user_id,"
                            + "message_state,userId)values (?,?,?,?,?)",
                    new Object[]{msg.msgId, 0, mr.receiverUserId, mr.state,
                            userId});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void updateTopicUnread(SQLiteDatabase db, Topic topic) {
        ContentValues values = new ContentValues();
        values.put("topic_is_unread", topic.unReadMsg);

        AppLog.verbose("saveTopic before topicId=" + topic.mTopicId);

        db.update("topic_table", values, "topic_id = ?", new String[]{
                topic.mTopicId + ""});
    }

    /**
     * Builds the fixed summary topics for the current role. Teachers and other users get different
     * receiver ids and different sets. Existing topics are kept. userType 1 selects a separate
     * list, and the add order is the display order in mainTopics.
     */
    private void initDefaultTopics() {
        if (!Engine.getInstance().isTeacher()) {

            if (!AppUtils.isNotNull(this.noticeTopic)) {
                noticeTopic = new AnnouncementMessage(-1, (short) 4000);
                noticeTopic.setTopicTitle("通知");
            }
            if (!AppUtils.isNotNull(this.chatTopic)) {
                chatTopic = new Topic(-1, (short) 100);
                chatTopic.setTopicTitle("聊天");
            }
            if (!AppUtils.isNotNull(this.commentTopic)) {
                commentTopic = new Topic(-1, (short) 3000);
                commentTopic.setTopicTitle("评语");
            }
            if (!AppUtils.isNotNull(this.systemTopic)) {
                systemTopic = new Topic(4000, (short) 9000);
                systemTopic.setTopicTitle("系统");
            }

            if (!AppUtils.isNotNull(this.attendanceTopic)) {
                attendanceTopic = new ArticleMessage(4000, (short) 6000);
                attendanceTopic.setTopicTitle("考勤");
            }

            if (!AppUtils.isNotNull(this.homeworkTopic)) {
                homeworkTopic = new AnnouncementMessage(-1, (short) 2000);
                homeworkTopic.setTopicTitle("作业");
            }

            if (UserInfoManager.getInstance().getUserInfo().getRole() != 1) {
                mainTopics.add(noticeTopic);
                mainTopics.add(chatTopic);
                mainTopics.add(commentTopic);
                mainTopics.add(systemTopic);
            } else {
                mainTopics.add(noticeTopic);
                mainTopics.add(homeworkTopic);
                mainTopics.add(chatTopic);
                mainTopics.add(attendanceTopic);
            }

        } else {

            if (!AppUtils.isNotNull(this.noticeTopic)) {
                noticeTopic = new AnnouncementMessage(4000, (short) 4000);
                noticeTopic.setTopicTitle("通知");
            }
            if (!AppUtils.isNotNull(this.chatTopic)) {
                chatTopic = new Topic(4000, (short) 100);
                chatTopic.setTopicTitle("聊天");
            }
            if (!AppUtils.isNotNull(this.systemTopic)) {
                systemTopic = new Topic(4000, (short) 9000);
                systemTopic.setTopicTitle("系统");
            }

            if (!AppUtils.isNotNull(this.attendanceTopic)) {
                attendanceTopic = new ArticleMessage(4000, (short) 6000);
                attendanceTopic.setTopicTitle("考勤");
            }

            if (!AppUtils.isNotNull(this.consumeTopic)) {
                consumeTopic = new Topic(4000, (short) 5000);
                consumeTopic.setTopicTitle("消费");
            }

            if (UserInfoManager.getInstance().getUserInfo().getRole() != 1) {
                mainTopics.add(noticeTopic);
                mainTopics.add(chatTopic);
                mainTopics.add(systemTopic);
                mainTopics.add(attendanceTopic);
                mainTopics.add(consumeTopic);
            } else {
                mainTopics.add(noticeTopic);
                mainTopics.add(chatTopic);
                mainTopics.add(attendanceTopic);
            }
        }
    }

    /**
     * -1 means no message. Only the cache is searched, so a message not loaded through this class
     * returns null.
     */
    public ChatMessage getMessage(long msgId) {
        if (msgId == -1) {
            return null;
        }
        return messageCache.get(Long.valueOf(msgId));
    }

    /**
     * The message must be in the cache, because getMessage returns null otherwise. Matches on
     * terminateId and returns null when no receiver has it.
     */
    public MessageReceiver getReceiver(long msgId, long rId) {
        ChatMessage msg = getMessage(msgId);
        for (MessageReceiver mr : msg.mReceivers) {
            if (mr.terminateId == rId) {
                return mr;
            }
        }
        return null;
    }

    /**
     * Types 100 (contact), 0 and 1 (group) and 200 (broadcast) all share the chat summary topic.
     * Returns null for any other type, or for a type whose topic this role never created.
     */
    public Topic getTopicByType(int type) {

        if (type == 4000) {
            return this.noticeTopic;
        } else if (type == 100
                || type == 200
                || type == 0
                || type == 1) {
            return this.chatTopic;
        } else if (type == 9000) {
            return this.systemTopic;
        } else if (type == 5000) {
            return this.consumeTopic;
        } else if (type == 6000) {
            return this.attendanceTopic;
        } else if (type == 3000) {
            return this.commentTopic;
        } else if (type == 2000) {
            return this.homeworkTopic;
        }
        return null;
    }

    /**
     * Searches only the chat list and returns the first topic matching both receiver id and type.
     */
    public Topic getTopicByReceiver(long receiverId, short receiverType) {
        Iterator itr = this.topics.iterator();
        while (itr.hasNext()) {
            Topic t = (Topic) itr.next();
            if ((t.mReceiverType == receiverType)
                    && (t.mReceiverId == receiverId)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns an empty list unless userType is 1. Missing summary topics are created on demand.
     * The returned Vector is new on each call, but it holds the shared Topic objects.
     */
    public Vector<Topic> getDisplayTopics(boolean isSmallWindow) {
        Vector<Topic> mMainTopics = new Vector<Topic>();

        if (UserInfoManager.getInstance().getUserInfo().getRole() != 1) {
            return mMainTopics;
        }
        if (!Engine.getInstance().isTeacher()) {
            if (!AppUtils.isNotNull(this.noticeTopic)) {
                noticeTopic = new AnnouncementMessage(-1, (short) 4000);
                noticeTopic.setTopicTitle("通知");
            }
            if (!AppUtils.isNotNull(this.commentTopic)) {
                commentTopic = new Topic(-1, (short) 3000);
                commentTopic.setTopicTitle("评语");
            }
            if (this.homeworkTopic == null
                    && !AppUtils.isNotNull(homeworkTopic)) {
                homeworkTopic = new AnnouncementMessage(-1, (short) 2000);
                homeworkTopic.setTopicTitle("作业");
            }
            if (!AppUtils.isNotNull(this.chatTopic)) {
                chatTopic = new Topic(-1, (short) 100);
                chatTopic.setTopicTitle("聊天");
            }
            if (!AppUtils.isNotNull(this.systemTopic)) {
                systemTopic = new Topic(4000, (short) 9000);
                systemTopic.setTopicTitle("系统");
            }
            if (this.attendanceTopic == null
                    && !AppUtils.isNotNull(this.attendanceTopic)) {
                attendanceTopic = new ArticleMessage(4000, (short) 6000);
                attendanceTopic.setTopicTitle("考勤");
            }
            if (this.consumeTopic == null
                    && !AppUtils.isNotNull(consumeTopic)) {
                consumeTopic = new Topic(4000, (short) 5000);
                consumeTopic.setTopicTitle("消费");
            }
            // The small window shows only the system and consume topics.
            if (isSmallWindow) {
                mMainTopics.add(systemTopic);
                mMainTopics.add(consumeTopic);
            } else {
                mMainTopics.add(noticeTopic);
                mMainTopics.add(commentTopic);
                mMainTopics.add(homeworkTopic);
                mMainTopics.add(chatTopic);
                mMainTopics.add(systemTopic);
                mMainTopics.add(attendanceTopic);
                mMainTopics.add(consumeTopic);
            }
            return mMainTopics;
        } else {

            if (noticeTopic == null && !AppUtils.isNotNull(noticeTopic)) {
                noticeTopic = new AnnouncementMessage(4000, (short) 4000);
                noticeTopic.setTopicTitle("通知");
            }
            if (chatTopic == null && !AppUtils.isNotNull(chatTopic)) {
                chatTopic = new Topic(4000, (short) 100);
                chatTopic.setTopicTitle("聊天");
            }
            if (systemTopic == null && !AppUtils.isNotNull(systemTopic)) {
                systemTopic = new Topic(4000, (short) 9000);
                systemTopic.setTopicTitle("系统");
            }
            if (attendanceTopic == null && !AppUtils.isNotNull(attendanceTopic)) {
                attendanceTopic = new ArticleMessage(4000, (short) 6000);
                attendanceTopic.setTopicTitle("考勤");
            }
            if (consumeTopic == null && !AppUtils.isNotNull(consumeTopic)) {
                consumeTopic = new Topic(4000, (short) 5000);
                consumeTopic.setTopicTitle("消费");
            }
            if (isSmallWindow) {
                mMainTopics.add(systemTopic);
                mMainTopics.add(consumeTopic);
            } else {
                mMainTopics.add(noticeTopic);
                mMainTopics.add(chatTopic);
                mMainTopics.add(systemTopic);
                mMainTopics.add(attendanceTopic);
                mMainTopics.add(consumeTopic);
            }
            return mMainTopics;

        }
    }

    public void updateReceiverState(long msgId, long uId, short state) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        ContentValues values = new ContentValues();
        values.put("message_state", state);
        String[] args = new String[]{msgId + "", uId + "", userId + ""};
        this.database
                .update("message_state_table", values,
                        "message_id=? and message_receiver_user_id=? and userId=? ",
                        args);

        // For msgId -1, only the database row is changed. Otherwise the message must be cached for
        // the in-memory receiver to be found.
        if (msgId != -1) {
            MessageReceiver mr = getReceiverByUser(msgId, uId);
            if (mr != null) {
                mr.state = state;
            }
        }
    }

    public void updateReceiverStateAndContent(long msgId, long uId,
                                              short state, String content) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        ContentValues values = new ContentValues();
        values.put("message_state", state);
        String[] args = new String[]{msgId + "", uId + "", userId + ""};
        this.database
                .update("message_state_table", values,
                        "message_id=? and message_receiver_user_id=? and userId=? ",
                        args);

        if (msgId != -1) {
            MessageReceiver mr = getReceiverByUser(msgId, uId);
            if (mr != null) {
                mr.state = state;
                mr.replyContent = content;
            }
        }
    }

    /**
     * Unlike the other updates, this one matches on message_originate_id alone, with no userId
     * condition. It touches only the database, not cached messages.
     */
    public void updateReplyContent(long originateId, String content) {
        ContentValues values = new ContentValues();
        values.put("message_reply_content", content);
        String[] args = new String[]{originateId + ""};
        this.database.update("message_table", values,
                "message_originate_id=?", args);
    }

    public void updateTerminateState(long tId, short state, String remark) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        ContentValues values = new ContentValues();
        values.put("message_state", state);
        values.put("message_reply_content", remark);
        String[] args = new String[]{tId + "", userId + ""};
        this.database
                .update("message_state_table", values,
                        "message_terminate_id=? and userId=? ", args);

        // The terminate id is mapped back to a message id. That message must be cached and hold a
        // receiver with this terminate id, or mr is null.
        long msgId = findMessageId(this.database, tId);
        if (msgId != -1) {
            MessageReceiver mr = getReceiver(msgId, tId);
            mr.state = state;
            mr.replyContent = remark;
        }
    }

    /**
     * Keyed by msgId, so a later message with the same id replaces the earlier one. Entries stay
     * until reset() clears the whole map.
     */
    public void cacheMessage(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        this.messageCache.put(Long.valueOf(msg.msgId), msg);
    }

    public void loadTopicMessages(Topic topic) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        String[] args = {topic.mTopicId + "", userId + "", "0"};
        Cursor cursor = this.database
                .rawQuery(
                        "select * from message_table where message_topic_id = ?  and userId=?  order by message_recive_time desc limit ? , 10",
                        args);

        if (cursor.getCount() > 0) {
            loadMessages(topic, cursor);
        } else {
            // 没有消息
            topic.mLatestRecTime = topic.mCreateTime;
        }
        cursor.close();

        for (ChatMessage msg : topic.mMsgs) {
            args = new String[]{msg.msgId + "", userId + ""};
            cursor = this.database
                    .rawQuery(
                            "select * from message_state_table where message_id = ? and userId=? ",
                            args);
            // moveToLast on an empty cursor leaves it before the first row, so the loop is skipped
            // and the message gets no receivers. Rows are added last to first.
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                MessageReceiver mr = new MessageReceiver();
                mr.msgId = msg.msgId;
                mr.terminateId = cursor.getLong(cursor
                        .getColumnIndex("message_terminate_id"));
                mr.receiverUserId = cursor.getLong(cursor
                        .getColumnIndex("message_receiver_user_id"));
                mr.state = (short) cursor.getInt(cursor
                        .getColumnIndex("message_state"));
                mr.replyContent = cursor.getString(cursor
                        .getColumnIndex("message_reply_content"));
                AppLog.verbose("zxo", "SendMessageProtocol msgId=" + msg.msgId
                        + " msgState=" + mr.state);
                // 未发送完成的消息标记为失败
                if (mr.state == 0) {
                    mr.state = 6;
                    AppLog.verbose("zxo", "SendMessageProtocol line247 msgId="
                            + msg.msgId + " msgState=" + mr.state);
                }
                msg.mReceivers.add(mr);
                cursor.moveToPrevious();
            }
            cursor.close();
        }
    }

    public void loadChatPreview(Topic topic, int count) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        Cursor cursor;
        String[] args = {userId + ""};
        String sql;
        // Any count other than 1 loads two messages. The query spans all chat messages (topic type
        // 100) of the user, not only this topic.
        if (count == 1) {
            sql = "select * from message_table where userId=?  and message_topic_type = 100 order by message_recive_time desc limit 0 , 1";
        } else {
            sql = "select * from message_table where userId=?  and message_topic_type = 100 order by message_recive_time desc limit 0 , 2";
        }
        cursor = this.database.rawQuery(sql, args);

        if (cursor.getCount() > 0) {
            loadMessages(topic, cursor);
        } else {
            // 没有消息
            topic.mLatestRecTime = topic.mCreateTime;
        }
        cursor.close();

        // loadMessages has already cached these same objects, so the replaced label text is also
        // what the cache returns for these ids.
        for (ChatMessage msg : topic.mMsgs) {
            if (msg.mType == 2) {
                msg.mContent = "图片";
            } else if (msg.mType == 4) {
                msg.mContent = "语音";
            } else if (msg.mType == 32) {
                msg.mContent = ArticleUtils
                        .parseArticleTitle(msg.mContent);
            } else if (msg.mType == 8) {
                msg.mContent = "小红花";
            }

            args = new String[]{msg.msgId + "", userId + ""};
            cursor = this.database
                    .rawQuery(
                            "select * from message_state_table where message_id = ? and userId=? ",
                            args);
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                MessageReceiver mr = new MessageReceiver();
                mr.msgId = msg.msgId;
                mr.terminateId = cursor.getLong(cursor
                        .getColumnIndex("message_terminate_id"));
                mr.receiverUserId = cursor.getLong(cursor
                        .getColumnIndex("message_receiver_user_id"));
                mr.state = (short) cursor.getInt(cursor
                        .getColumnIndex("message_state"));
                mr.replyContent = cursor.getString(cursor
                        .getColumnIndex("message_reply_content"));
                if (mr.state == 0) {
                    mr.state = 6;
                }
                msg.mReceivers.add(mr);
                cursor.moveToPrevious();
            }
            cursor.close();
        }
    }

    public void deleteMessage(Topic topic, ChatMessage msg) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String[] args = {msg.msgId + "", userId + ""};
        this.database
                .execSQL(
                        "delete from message_table where message_id = ?  and userId=? ",
                        args);
        this.database
                .execSQL(
                        "delete from message_state_table where message_id = ?  and userId=? ",
                        args);

        topic.mMsgs.remove(msg);

        // Emptiness is judged only on the loaded messages. removeTopic then deletes every stored
        // message of the topic, including pages not loaded.
        if (topic.mMsgs.size() == 0) {
            removeTopic(topic);
        }
    }

    /**
     * Moves the topic to the end of the list, where the newest topics sit. With a null message,
     * only the move happens. isFirst also counts toward the unread total.
     */
    public void showTopicMessage(Topic t, ChatMessage msg, boolean isFirst) {

        this.topics.remove(t);
        addTopic(t);
        if (msg == null) {
            return;
        }
        if (isFirst) {
            this.unreadCount += 1;
        }
        this.lastMessage = msg;
        t.addMsg(msg, isFirst);
        cacheMessage(msg);
    }

    public void saveCurrentTopic(HashMap<String, Object> map) {
        if (this.currentTopic != null) {
            map.put("current_topic_id", this.currentTopic.mTopicId);
        }
    }

    public void sortTopics(Vector<Topic> topicList) {
        Collections.sort(topicList, new TopicTimeComparator());
    }

    /**
     * Only stored rows of the current user are deleted. In-memory topics, cache and counters are
     * left as they are.
     */
    public void clearUserData(SQLiteDatabase db) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String[] args = {userId + ""};
        db.execSQL("delete from topic_table where userId=? ", args);
        db.execSQL("delete from topic_receiver_table where userId=? ", args);
        db.execSQL("delete from message_table where userId=? ", args);
        db.execSQL("delete from message_state_table where userId=? ", args);
    }

    public void loadTopicTypeMessages(short topicType) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String[] args = {userId + "", topicType + ""};
        Cursor cursor = this.database
                .rawQuery(
                        "select * from message_table where userId = ? and message_topic_type = ?  order by message_recive_time desc limit 0 , 1",
                        args);
        // getTopicByType must return a topic for topicType whenever a row exists. With null,
        // loadMessages returns early and the loop below reads mMsgs of null.
        Topic t = getTopicByType(topicType);

        if (cursor.getCount() > 0) {
            loadMessages(t, cursor);
            cursor.close();
            for (ChatMessage msg : t.mMsgs) {
                args = new String[]{msg.msgId + "", userId + ""};
                cursor = this.database
                        .rawQuery(
                                "select * from message_state_table where message_id = ? and userId=? ",
                                args);
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    MessageReceiver mr = new MessageReceiver();
                    mr.msgId = msg.msgId;
                    mr.terminateId = cursor.getLong(cursor
                            .getColumnIndex("message_terminate_id"));
                    mr.receiverUserId = cursor.getLong(cursor
                            .getColumnIndex("message_receiver_user_id"));
                    mr.state = (short) cursor.getInt(cursor
                            .getColumnIndex("message_state"));
                    mr.replyContent = cursor.getString(cursor
                            .getColumnIndex("message_reply_content"));
                    AppLog.verbose("zxo",
                            "SendMessageProtocol msgId=" + msg.msgId
                                    + " msgState=" + mr.state);
                    if (mr.state == 0) {
                        mr.state = 6;
                        AppLog.verbose("zxo",
                                "SendMessageProtocol line247 msgId=" + msg.msgId
                                        + " msgState=" + mr.state);
                    }
                    msg.mReceivers.add(mr);
                    cursor.moveToPrevious();
                }
                cursor.close();
            }
        } else {
            cursor.close();
        }

    }

    /**
     * Types without their own list, such as 4000, 3000, 0, 1 and 200, are not added anywhere.
     */
    public void addTopicToList(short topicType, Topic t) {
        if (topicType == 100) {
            this.topics.add(t);
        } else if (topicType == 2000) {
            this.homeworkTopics.add(t);
        } else if (topicType == 9000) {
            this.systemTopics.add(t);
        } else if (topicType == 5000) {
            this.consumeTopics.add(t);
        } else if (topicType == 6000) {
            this.attendanceTopics.add(t);
        }
    }

    /**
     * Loads the next 10 older messages and returns how many were found, 0 when none are left. The
     * SQL is built from numeric values only, so the concatenation carries no text from outside.
     */
    public int loadMoreMessages(Topic t) {
        int pageSize = 10;
        int start = t.mMsgs.size();
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        String sql = "select * from message_table where message_topic_id =  "
                + t.mTopicId + " and userId= " + userId
                + " order by message_recive_time desc limit " + start + " , "
                + pageSize;
        String[] args = {t.mTopicId + "", start + "", userId + ""};
        Cursor cursor = this.database.rawQuery(sql, null);

        int count = 0;
        Vector<ChatMessage> tempMessages = new Vector<ChatMessage>();
        if (cursor.getCount() > 0) {
            count = cursor.getCount();
            cursor.moveToLast();
            // The page comes newest first and is walked backwards, so the oldest message of the
            // page goes first. For example, with 10 held and 25 stored, start is 10. Rows 11 to 20
            // are read, row 20 goes first, and the 10 held messages follow.
            while (!cursor.isBeforeFirst()) {
                ChatMessage msg = new ChatMessage();
                fillMessage(msg, cursor);
                args = new String[]{msg.msgId + "", userId + ""};
                Cursor stateCursor = this.database
                        .rawQuery(
                                "select * from message_state_table where message_id = ? and userId=? ",
                                args);
                stateCursor.moveToLast();
                // Unlike the other loaders, this one does not read reply content and keeps state 0
                // as stored.
                while (!stateCursor.isBeforeFirst()) {
                    MessageReceiver mr = new MessageReceiver();
                    mr.msgId = msg.msgId;
                    mr.terminateId = stateCursor.getLong(stateCursor
                            .getColumnIndex("message_terminate_id"));
                    mr.receiverUserId = stateCursor.getLong(stateCursor
                            .getColumnIndex("message_receiver_user_id"));
                    mr.state = (short) stateCursor.getInt(stateCursor
                            .getColumnIndex("message_state"));
                    msg.mReceivers.add(mr);
                    stateCursor.moveToPrevious();
                }
                stateCursor.close();
                cacheMessage(msg);
                tempMessages.add(msg);

                cursor.moveToPrevious();
            }
            for (ChatMessage msg : t.mMsgs) {
                tempMessages.add(msg);
            }
            // mMsgs is replaced by a new Vector only when rows were found. Code holding the old
            // Vector does not see the older page.
            t.mMsgs = tempMessages;
        }
        cursor.close();
        return count;
    }

    public int getUnreadCount(short topicType) {
        // An aggregate query returns exactly one row even when no topic matches, so the count
        // check does not detect "no topics".
        String[] args = {
                UserInfoManager.getInstance().getUserInfo().getUserId() + "",
                topicType + ""};
        Cursor cursor = this.database
                .rawQuery(
                        "select sum(topic_is_unread) from topic_table where userId =?  and topic_receiver_type = ?",
                        args);
        int number = 0;
        if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
            number = cursor.getInt(0);
        }
        cursor.close();
        return number;
    }

    /**
     * Same cache requirement as getReceiver, but this one matches on receiverUserId.
     */
    public MessageReceiver getReceiverByUser(long msgId, long rId) {
        ChatMessage msg = getMessage(msgId);
        for (MessageReceiver mr : msg.mReceivers) {
            if (mr.receiverUserId == rId) {
                return mr;
            }
        }
        return null;
    }

    /**
     * There is no early return, so the last topic with this receiver id wins, whatever its type.
     */
    public Topic getTopicByReceiverId(long topicReceiverId) {
        Topic mTopic = null;
        Iterator itr = this.topics.iterator();
        while (itr.hasNext()) {
            Topic t = (Topic) itr.next();
            if (t.mReceiverId == topicReceiverId) {
                mTopic = t;
            }
        }
        return mTopic;
    }

    /**
     * Only type 100 searches topics. Group and broadcast types (0, 1, 200) live in topics too, but
     * return null here. Matching uses the receiver id only.
     */
    public Topic findTopicInList(long topicReceiverId, short topicType) {

        Iterator itr = this.topics.iterator();
        if (topicType == 100) {
            itr = this.topics.iterator();
            while (itr.hasNext()) {
                Topic mTopic = (Topic) itr.next();
                if (mTopic.mReceiverId == topicReceiverId) {
                    return mTopic;
                }
            }
        } else if (topicType == 2000) {
            itr = this.homeworkTopics.iterator();
            while (itr.hasNext()) {
                Topic mTopic = (Topic) itr.next();
                if (mTopic.mReceiverId == topicReceiverId) {
                    return mTopic;
                }
            }
        } else if (topicType == 9000) {
            itr = this.systemTopics.iterator();
            while (itr.hasNext()) {
                Topic mTopic = (Topic) itr.next();
                if (mTopic.mReceiverId == topicReceiverId) {
                    return mTopic;
                }
            }
        } else if (topicType == 5000) {
            itr = this.consumeTopics.iterator();
            while (itr.hasNext()) {
                Topic mTopic = (Topic) itr.next();
                if (mTopic.mReceiverId == topicReceiverId) {
                    return mTopic;
                }
            }
        } else if (topicType == 6000) {
            itr = this.attendanceTopics.iterator();
            while (itr.hasNext()) {
                Topic mTopic = (Topic) itr.next();
                if (mTopic.mReceiverId == topicReceiverId) {
                    return mTopic;
                }
            }
        }
        return null;
    }

    public Topic findTopic(long topicReceiverId, short topicType) {
        return findTopicInList(topicReceiverId, topicType);
    }

    /**
     * Changes only the in-memory total, with no lower bound.
     */
    public void decreaseUnread(int number) {
        this.unreadCount -= number;
    }

    public void setCurrentMessage(ChatMessage msg) {
        this.currentMessage = msg;
    }

    /**
     * Loads the single newest message of topic type 9000 into t. count is not used.
     */
    public void loadChatMessages(Topic t, int count) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        String[] args = {userId + ""};
        Cursor cursor = this.database
                .rawQuery(
                        "select * from message_table where userId=?  and message_topic_type = 9000 order by message_recive_time desc limit 0 , 1",
                        args);
        if (cursor.getCount() > 0) {
            loadMessages(t, cursor);
        } else {
            // 没有消息
            t.mLatestRecTime = t.mCreateTime;
        }
        cursor.close();

        for (ChatMessage msg : t.mMsgs) {
            if (msg.mType == 2) {
                msg.mContent = "图片";
            } else if (msg.mType == 4) {
                msg.mContent = "语音";
            } else if (msg.mType == 32) {
                msg.mContent = msg.mContent;
            } else if (msg.mType == 8) {
                msg.mContent = "小红花";
            }

            args = new String[]{msg.msgId + "", userId + ""};
            cursor = this.database
                    .rawQuery(
                            "select * from message_state_table where message_id = ? and userId=? ",
                            args);
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                MessageReceiver mr = new MessageReceiver();
                mr.msgId = msg.msgId;
                mr.terminateId = cursor.getLong(cursor
                        .getColumnIndex("message_terminate_id"));
                mr.receiverUserId = cursor.getLong(cursor
                        .getColumnIndex("message_receiver_user_id"));
                mr.state = (short) cursor.getInt(cursor
                        .getColumnIndex("message_state"));
                mr.replyContent = cursor.getString(cursor
                        .getColumnIndex("message_reply_content"));
                AppLog.verbose("zxo", "SendMessageProtocol msgId=" + msg.msgId
                        + " msgState=" + mr.state);
                if (mr.state == 0) {
                    mr.state = 6;
                    AppLog.verbose("zxo", "SendMessageProtocol line247 msgId="
                            + msg.msgId + " msgState=" + mr.state);
                }
                msg.mReceivers.add(mr);
                cursor.moveToPrevious();
            }
            // The title is set once per message, so it changes only when t received at least one
            // message.
            t.setTopicTitle("系统");
            cursor.close();
        }
    }

    public void showChatTopicMessage(Topic t, ChatMessage msg, boolean isFirst) {
        // 只有聊天话题才会移动到列表末尾
        if (t.mReceiverType == 100) {
            this.topics.remove(t);
            addTopic(t);
        }
        if (msg == null) {
            return;
        }
        if (isFirst) {
            this.unreadCount += 1;
        }
        this.lastMessage = msg;
        t.addMsg(msg, isFirst);
        cacheMessage(msg);
    }

    /**
     * Expects the map that saveCurrentTopic filled. A missing key fails on unboxing, and a topic
     * no longer in topics restores as null.
     */
    public void restoreCurrentTopic(HashMap<String, Object> map) {
        this.currentTopic = getTopicById(((Long) map.get("current_topic_id"))
                .longValue());
    }

    public boolean isTopicListEmpty() {
        if (this.topics == null) {
            return true;
        }
        return this.topics.size() == 0;
    }

    /**
     * 9000 sums the system topics. Every other value sums the chat types 100, 200, 0 and 1, the
     * same set loadTopics reads.
     */
    public int getTotalUnread(short topicType) {
        String[] args = {UserInfoManager.getInstance().getUserInfo().getUserId() + ""};
        String sql = "select sum(topic_is_unread) from topic_table where userId =?  and (topic_receiver_type = 100 or topic_receiver_type = 200 or topic_receiver_type = 0 or topic_receiver_type = 1)";

        if (topicType == 9000) {
            sql = "select sum(topic_is_unread) from topic_table where userId =?  and topic_receiver_type = 9000";
        }
        Cursor cursor = this.database.rawQuery(sql, args);
        int total = 0;
        if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
            total = cursor.getInt(0);
        }
        cursor.close();

        return total;
    }

    public Topic getTopicById(long topicId) {
        Iterator itr = this.topics.iterator();
        while (itr.hasNext()) {
            Topic t = (Topic) itr.next();
            if (t.mTopicId == topicId) {
                return t;
            }
        }
        return null;
    }

    public void loadTopics() {
        this.topCount = 0;
        this.database = MicroSchoolDatabase.getDatabase();
        this.contactManager = ContactManager2.getInstance2();

        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        Cursor cursor = this.database
                .rawQuery(
                        "select * from topic_table where userId=?  and (topic_receiver_type = 100 or topic_receiver_type = 200 or topic_receiver_type = 0 or topic_receiver_type = 1) order by topic_create_time desc",
                        new String[]{userId + ""});

        // The list is cleared only when rows exist. With no stored topics, the previous in-memory
        // topics stay.
        if (cursor.getCount() > 0) {
            this.topics.clear();
            // Rows come newest first and are walked from the last one, so older topics are added
            // first. The final sortTopics sets the real order.
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                long topicId = cursor
                        .getLong(cursor.getColumnIndex("topic_id"));
                String topicTitle = cursor.getString(cursor
                        .getColumnIndex("topic_name"));
                long topicReceiverid = cursor.getLong(cursor
                        .getColumnIndex("topic_receiver_id"));
                short topicReceiverType = cursor.getShort(cursor
                        .getColumnIndex("topic_receiver_type"));
                short isTop = cursor.getShort(cursor
                        .getColumnIndex("topic_is_top"));
                int topGroup = 0;
                if (isTop != 0) {
                    topGroup = 1;
                }
                int unreadCount = cursor.getInt(cursor
                        .getColumnIndex("topic_is_unread"));

                Topic t = null;
                // A contact topic whose contact cannot be found is skipped and not loaded.
                if (topicReceiverType == 100) {
                    ContactBase contact = this.contactManager
                            .findContactById(topicReceiverid);
                    if (contact == null) {
                        AppLog.error("LXC",
                                "can not find topic contact receiverId"
                                        + topicReceiverid + "topicName="
                                        + topicTitle);
                    } else {
                        t = new Topic(topicReceiverid, topicReceiverType);
                    }
                } else if (topicReceiverType == 1
                        || topicReceiverType == 0) {
                    t = new GroupMessage(topicReceiverid, topicReceiverType);
                } else if (topicReceiverType == 200) {
                    // Broadcast topics are built without receivers. The loop below fills them from
                    // topic_receiver_table once all topics are loaded.
                    t = new BroadcastMessage(topicId, null);
                }
                if (t != null) {
                    t.mTopicId = topicId;
                    t.mTopicTilte = topicTitle;
                    t.mCreateTime = AppUtils.parseDate(
                            cursor.getString(cursor
                                    .getColumnIndex("topic_create_time")),
                            "yyyy-MM-dd HH:mm:ss");
                    this.topics.add(t);
                    if (topGroup != 0) {
                        // A topped topic is added a second time, so every topic in group 5 appears
                        // twice in topics. removeTopic removes it twice, untopTopic removes one
                        // copy, and setTopTopic adds two copies. Keep all of these in step.
                        this.topics.add(t);
                        t.mTopicGroup = 5;
                        this.topCount += 1;
                    }
                    t.unReadMsg = unreadCount;
                    AppLog.verbose("Topic load unRead=" + unreadCount + " name="
                            + t.mTopicTilte);
                }
                cursor.moveToPrevious();
            }
        }
        cursor.close();

        Iterator<Topic> itr = this.topics.iterator();
        while (itr.hasNext()) {
            Topic t = itr.next();
            loadTopicMessages(t);

            AppLog.verbose("sortTopic", "topictitle=" + t.mTopicTilte
                    + " topictime=" + t.mLatestRecTime);
        }
        itr = this.topics.iterator();
        while (itr.hasNext()) {
            Topic topic = itr.next();
            // Every type 200 topic in topics must be a BroadcastMessage at this point, or the cast
            // below throws.
            if (topic.mReceiverType == 200) {
                String[] strray = {topic.mTopicId + "", userId + ""};
                cursor = this.database
                        .rawQuery(
                                "select * from topic_receiver_table where topic_id = ?  and userId=? ",
                                strray);
                // The array is sized by the row count and filled from the last row back, so slot 0
                // holds the last row.
                long[] receivers = new long[cursor.getCount()];
                cursor.moveToLast();
                int i = 0;
                while (!cursor.isBeforeFirst()) {
                    receivers[i] = cursor
                            .getLong(cursor
                                    .getColumnIndex("topic_receiver_uid"));
                    i++;
                    cursor.moveToPrevious();
                }

                // 设置广播的接受者
                ((BroadcastMessage) topic).receivers = receivers;
                cursor.close();
            }
        }
        sortTopics(this.topics);
    }

    public void increaseUnread(int number) {
        this.unreadCount += number;
    }

    public void markTerminateState(long terminateId, short state) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        ContentValues values = new ContentValues();
        values.put("message_state", state);
        String[] args = new String[]{terminateId + "", userId + ""};
        this.database
                .update("message_state_table", values,
                        "message_terminate_id=? and userId=? ", args);

        // Same requirement as updateTerminateState: the message must be cached and contain a
        // receiver with this terminate id.
        long msgId = findMessageId(this.database, terminateId);
        if (msgId != -1) {
            MessageReceiver mr = getReceiver(msgId, terminateId);
            mr.state = state;
        }
    }

    public boolean setTopTopic(Topic topic) {
        if (topic.mTopicId == -1) {
            return false;
        }
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        // At most 3 topics can be topped. An unsaved topic (id -1) is refused before this check.
        if (this.topCount < 3) {
            ContentValues values = new ContentValues();
            values.put("topic_is_top", 1);
            String[] args = new String[]{topic.mTopicId + "", userId + ""};
            this.database.update("topic_table", values,
                    "topic_id =?  and userId=? ", args);
            // The topic is moved to the end and held twice, matching how loadTopics stores topped
            // topics.
            this.topics.remove(topic);
            this.topics.add(topic);
            this.topics.add(topic);

            topic.mTopicGroup = 5;
            this.topCount += 1;
            return true;
        }
        return false;
    }

    public Topic getMainTopicByType(short type) {
        Iterator itr = this.mainTopics.iterator();
        while (itr.hasNext()) {
            Topic topic = (Topic) itr.next();
            if (topic.mReceiverType == type) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Only system topics whose contact can be found are loaded. The list is cleared only when rows
     * exist, and top count is reset to 0.
     */
    public void loadSystemTopics() {
        this.topCount = 0;
        this.database = MicroSchoolDatabase.getDatabase();
        this.contactManager = ContactManager2.getInstance2();
        Cursor cursor = null;
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        // 加载系统信息
        cursor = this.database
                .rawQuery(
                        "select * from topic_table where userId=?  and topic_receiver_type = 9000 order by topic_create_time desc",
                        new String[]{userId + ""});
        if (cursor.getCount() > 0) {
            this.systemTopics.clear();
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                long topicId = cursor
                        .getLong(cursor.getColumnIndex("topic_id"));
                String topicTitle = cursor.getString(cursor
                        .getColumnIndex("topic_name"));
                long topicReceiverid = cursor.getLong(cursor
                        .getColumnIndex("topic_receiver_id"));
                short topicReceiverType = cursor.getShort(cursor
                        .getColumnIndex("topic_receiver_type"));
                cursor.getShort(cursor
                        .getColumnIndex("topic_is_top"));
                ContactBase contact = this.contactManager
                        .findContactById(topicReceiverid);
                if (contact == null) {
                    AppLog.error("LXC", "can not find topic contact");
                } else {
                    Topic t = new Topic(topicReceiverid, topicReceiverType);
                    t.mTopicId = topicId;
                    t.mTopicTilte = topicTitle;
                    t.mCreateTime = AppUtils.parseDate(
                            cursor.getString(cursor
                                    .getColumnIndex("topic_create_time")),
                            "yyyy-MM-dd HH:mm:ss");
                    this.systemTopics.add(t);
                }
                cursor.moveToPrevious();
            }
        }
        cursor.close();

        Iterator<Topic> itr = this.systemTopics.iterator();
        while (itr.hasNext()) {
            Topic t = itr.next();
            loadTopicMessages(t);
        }
        sortTopics(this.systemTopics);
    }

    public void setCurrentTopic(Topic t) {
        this.currentTopic = t;
    }

    public Vector<Topic> getTopics() {
        return this.topics;
    }

    public boolean removeTopic(Topic topic) {
        if (topic == null) {
            return true;
        }
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        // The topic's unread messages are taken off the running total before its data is deleted.
        this.unreadCount -= topic.unReadMsg;
        clearTopicMessages(topic);
        String[] args = {topic.mTopicId + "", userId + ""};
        this.database.execSQL(
                "delete from topic_table where topic_id = ?  and userId=? ",
                args);
        if (topic.mReceiverType == 200) {
            this.database
                    .execSQL(
                            "delete from topic_receiver_table where topic_id = ?  and userId=? ",
                            args);
        }
        // A topped topic is held twice, so one removal is done here and one below, and the top
        // count drops by one.
        if (topic.mTopicGroup == 5) {
            this.topics.remove(topic);
            this.topCount -= 1;
        }

        this.topics.remove(topic);
        return true;
    }

    public Vector<Topic> getConsumeTopics() {
        return this.consumeTopics;
    }

    /**
     * Each message row and its state rows are deleted in one transaction. Returns true whether or
     * not a topic was given.
     */
    public boolean clearTopicMessages(Topic topic) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        if (topic != null) {
            String[] args = {topic.mTopicId + "", userId + ""};
            Cursor cursor = this.database
                    .rawQuery(
                            "select * from message_table where message_topic_id = ?  and userId=? ",
                            args);

            this.database.beginTransaction();
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                long messageId = cursor.getLong(cursor
                        .getColumnIndex("message_id"));
                args = new String[]{messageId + "", userId + ""};
                this.database
                        .execSQL(
                                "delete from message_table where message_id = ?  and userId=? ",
                                args);
                this.database
                        .execSQL(
                                "delete from message_state_table where message_id = ?  and userId=? ",
                                args);
                cursor.moveToPrevious();
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            cursor.close();
            topic.mMsgs.clear();
        }
        return true;
    }

    public Vector<Topic> getAttendanceTopics() {
        return this.attendanceTopics;
    }

    public boolean untopTopic(Topic topic) {
        if ((this.topics != null) && (this.topics.contains(topic))) {
            long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
            ContentValues values = new ContentValues();
            values.put("topic_is_top", 0);
            String[] args = new String[]{topic.mTopicId + "", userId + ""};
            this.database.update("topic_table", values,
                    "topic_id =?  and userId=? ", args);
            // Removes one of the two copies and recomputes the group from the latest time. The
            // list is then re-sorted with the group comparator. Returns true even when the topic
            // was not in the list.
            this.topics.remove(topic);
            topic.mTopicGroup = topic
                    .computeTopicGroup(topic.mLatestRecTime);
            sortTopicList();
            this.topCount -= 1;
        }
        return true;
    }

    public Vector<Topic> getMainTopics() {
        return this.mainTopics;
    }

    public void addTopic(Topic topic) {
        topics.add(topic);
        if (this.topCount > 0) {
            for (Topic t : topics) {
                this.topics.remove(t);
                this.topics.add(t);
            }
        }
    }

    public Topic getCurrentTopic() {
        return this.currentTopic;
    }

    public int getUnreadTopicCount() {
        int count = 0;
        Iterator itr = this.topics.iterator();
        while (itr.hasNext()) {
            Topic topic = (Topic) itr.next();
            if (topic.unReadMsg > 0) {
                count += 1;
            }
        }
        return count;
    }

    public void sortTopicList() {
        TopicGroupComparator c = new TopicGroupComparator();
        Collections.sort(this.topics, c);
    }

    public int getUnreadTotal() {
        return this.unreadCount;
    }

    public ChatMessage getLastMessage() {
        return this.lastMessage;
    }

    public ChatMessage getCurrentMessage() {
        return this.currentMessage;
    }

    public void reset() {
        if (this.pendingQueue != null) {
            this.pendingQueue.clear();
        }
        if (this.topics != null) {
            this.topics.clear();
        }
        if (this.topics != null) {
            this.topics.clear();
        }
        if (this.messageCache != null) {
            this.messageCache.clear();
        }

        this.unreadCount = 0;
        // Anyone still holding the old instance keeps working on a separate object. getInstance
        // builds a new one on the next call.
        instance = null;
    }

    public void refreshTopics() {
        for (Topic t : this.topics) {
            t.sortMsgs();
        }
    }

    /**
     * Highest originate id among the user's chat messages (topic type 100), or 0 when there are
     * none.
     */
    public long getLatestOriginateId() {
        String[] args = {UserInfoManager.getInstance().getUserInfo().getUserId() + ""};
        Cursor cursor = this.database
                .rawQuery(
                        "select * from message_table where userId =?  and message_topic_type = 100 order by message_originate_id desc limit 0, 1",
                        args);
        long orginateId = 0L;
        if (cursor.moveToNext()) {
            orginateId = cursor.getLong(cursor
                    .getColumnIndex("message_originate_id"));
        }
        cursor.close();
        return orginateId;
    }
}
