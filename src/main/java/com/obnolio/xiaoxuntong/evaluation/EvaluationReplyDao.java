package com.obnolio.xiaoxuntong.evaluation;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageProtocol;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 评估回复(数据库操作)
 */
public class EvaluationReplyDao {

    /**
     * Lazily created singleton; the database handle is taken once in the constructor.
     */
    private static EvaluationReplyDao instance;

    private SQLiteDatabase database;
    private List<NoticeMessage> replies;
    private NoticeMessage currentReply;
    /**
     * Static, so one value is shared by every user of this class.
     */
    public static String keyword = "";
    public static String searchTag = "";

    private com.obnolio.xiaoxuntong.service.callback.ServiceCallback callback;

    public void setCallback(com.obnolio.xiaoxuntong.service.callback.ServiceCallback callback) {
        this.callback = callback;
    }

    public static EvaluationReplyDao getInstance() {
        if (instance == null) {
            instance = new EvaluationReplyDao();
        }
        return instance;
    }

    private EvaluationReplyDao() {
        if (replies == null) {
            replies = new ArrayList<NoticeMessage>();
        }
        this.database = MicroSchoolDatabase.getDatabase();
    }

    /**
     * True when at least one row for the current user and this message still has read_state 0.
     */
    private boolean hasUnreadReply(long messageId) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        SQLiteDatabase database = MicroSchoolDatabase.getDatabase();
        String sql = "select * from evaluation_rev_msg_table where userId=?  and msg_id =?  and read_state=0";
        Cursor cursor = database.rawQuery(sql, new String[]{"" + userId, "" + messageId});
        boolean flag = cursor.getCount() > 0 ? true : false;
        cursor.close();
        return flag;
    }

    /**
     * At most 10 rows strictly older than date, newest first, for the current user and xxtId. The
     * time column holds fixed-width "yyyy-MM-dd HH:mm:ss" text, so the text comparison follows
     * time order; date must use that same format. Returns a new list and leaves the cached replies
     * untouched.
     */
    public List<NoticeMessage> queryRepliesBefore(String date) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();

        NoticeMessage msg = null;
        Cursor cursor = null;
        List<NoticeMessage> cloudMsgList = new ArrayList<NoticeMessage>();
        String[] sqlStr = new String[]{"" + userId, xxtId, date};
        String sql = "select * from evaluation_rev_msg_table where userId=?  and xxtId=?  and time < ?  order by time desc limit 0, 10";
        cursor = database.rawQuery(sql, sqlStr);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                msg = new NoticeMessage();
                // Column-to-field mapping must mirror saveReply: author_id to groupId, title to
                // remark, eva_type to scheduleState, eva_recipients to url, eva_mapid to
                // expireTime.
                msg.setNoticeId(cursor.getLong(cursor.getColumnIndex("msg_id")));
                msg.setGroupId(cursor.getLong(cursor.getColumnIndex("author_id")));
                msg.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
                msg.setSenderAvatar(cursor.getString(cursor.getColumnIndex("avatar_url")));
                msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                msg.setRemark(cursor.getString(cursor.getColumnIndex("title")));
                msg.setSendDate(AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("time")), "yyyy-MM-dd HH:mm:ss"));
                msg.setScheduleState(cursor.getInt(cursor.getColumnIndex("eva_type")));
                msg.setUrl(cursor.getString(cursor.getColumnIndex("eva_recipients")));
                msg.setExpireTime(cursor.getInt(cursor.getColumnIndex("eva_mapid")));
                msg.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
                cloudMsgList.add(msg);
            }
        }
        cursor.close();
        return cloudMsgList;
    }


    /**
     * Removes only the current user's row for this message.
     */
    public void deleteReply(long noticeId) {
        String sql = "delete from evaluation_rev_msg_table where msg_id=?  and userId=? ";
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        this.database.execSQL(sql, new String[]{noticeId + "", userId + ""});
    }


    /**
     * needRemind maps to read_state 0, otherwise 1. Saving with updateReadState true keeps an
     * existing unread row unread.
     */
    public void saveNoticeMessage(NoticeMessageProtocol receiveMessage, boolean needRemind) {
        NoticeMessage newsMsg = new NoticeMessage();
        newsMsg.setNoticeId(receiveMessage.receiveMessageID);
        newsMsg.setGroupId(receiveMessage.receiverid);
        newsMsg.setAuthorName(receiveMessage.senderName);
        String content = AppUtils.bytesToStringSafe(receiveMessage.content);
        newsMsg.setContent(content);
        newsMsg.setSendDate(receiveMessage.createtime);
        newsMsg.setScheduleState(receiveMessage.homeworkType);
        newsMsg.setReadState((needRemind) ? (0) : (1));
        newsMsg.setUrl("");
        newsMsg.setNeedReply(receiveMessage.isRead == 1 ? true : false);
        EvaluationReplyDao.getInstance().saveReply(newsMsg, true);
    }

    public void setCurrentReply(NoticeMessage msg) {
        this.currentReply = msg;
    }

    /**
     * Any failure is printed and swallowed, so callers cannot tell whether the row was written.
     */
    public void saveReply(NoticeMessage msgObj, boolean updateReadState) {
        try {
            long id = -1;
            long userId = UserInfoManager.getInstance().getUserInfo()
                    .getUserId();
            String xxtId = UserInfoManager.getInstance().getUserInfo()
                    .getXxtId();
            ContentValues con = new ContentValues();
            con.put("msg_id", msgObj.getNoticeId());
            con.put("author_id", msgObj.getGroupId());
            con.put("author_name", msgObj.getAuthorName());
            con.put("title", msgObj.getRemark());
            con.put("avatar_url", msgObj.getSenderAvatar());
            con.put("content", msgObj.getContent());
            con.put("time", AppUtils.formatDateWithPattern(msgObj.getSendDate(), "yyyy-MM-dd HH:mm:ss"));
            con.put("read_state", msgObj.getReadState());
            con.put("eva_type", msgObj.getScheduleState());
            con.put("eva_recipients", msgObj.getUrl());
            con.put("eva_mapid", msgObj.getExpireTime());
            con.put("userId", userId);
            con.put("xxtId", xxtId);
            // Forces read_state back to 0 when an unread row already exists, so replacing that row
            // never marks it read.
            if (updateReadState) {
                boolean hasUnread = this.hasUnreadReply(msgObj.getNoticeId());
                if (hasUnread) {
                    con.put("read_state", 0);
                }
            }
            // Inserts, or replaces a row that conflicts on a unique key. Returns the row id, or -1
            // on error.
            id = database.replace("evaluation_rev_msg_table", null, con);
            AppLog.info("dcc", "id=" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages from the server in steps of 10, the same as the local page size.
     */
    public void requestReplies(boolean refreshList, int categoryId) {
        NoticeMessageListProtocol req = new NoticeMessageListProtocol();
        req.command = 24837;
        // Throws NumberFormatException if the xxtId is not numeric.
        req.xxtid = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        // When loading more, the cursor is the last cached reply. queryRecentReplies orders newest
        // first, so this is the oldest shown. A refresh or an empty cache sends 0.
        if (replies != null && replies.size() > 0 && !refreshList) {
            req.msgId = replies.get(replies.size() - 1).getNoticeId();
        } else {
            req.msgId = 0;
        }

        req.count = 10;
        req.type = categoryId;
        // 1 for refresh, 2 for loading more.
        req.mode = (refreshList) ? ((byte) 1) : ((byte) 2);
        byte[] sendBuf = req.clientPack();

        // Nothing is sent when packing yields null.
        if (sendBuf != null) {
            ServiceRequest msg = new ServiceRequest(1, 0L, sendBuf);
            Engine.getInstance().sendMessage(msg);
        }
    }

    /**
     * Refills the shared replies list in place and returns it, so lists already handed out change
     * too. The list is cleared only when a cursor was obtained.
     */
    public List<NoticeMessage> queryRecentReplies() {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        NoticeMessage msg = null;
        Cursor cursor = null;
        cursor = database.rawQuery("select * from evaluation_rev_msg_table where userId=?  and xxtId=?  order by time desc limit 0, 10 ", new String[]{"" + userId, xxtId});
        if (cursor != null) {
            replies.clear();
            AppLog.info("dcc", "####addMsg mStaticsInfoList.clear()" + replies.size());
            while (cursor.moveToNext()) {
                msg = new NoticeMessage();
                msg.setNoticeId(cursor.getLong(cursor.getColumnIndex("msg_id")));
                msg.setGroupId(cursor.getLong(cursor.getColumnIndex("author_id")));
                msg.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
                msg.setSenderAvatar(cursor.getString(cursor.getColumnIndex("avatar_url")));
                msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                msg.setRemark(cursor.getString(cursor.getColumnIndex("title")));
                msg.setSendDate(AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("time")), "yyyy-MM-dd HH:mm:ss"));
                msg.setScheduleState(cursor.getInt(cursor.getColumnIndex("eva_type")));
                msg.setUrl(cursor.getString(cursor.getColumnIndex("eva_recipients")));
                msg.setExpireTime(cursor.getInt(cursor.getColumnIndex("eva_mapid")));
                msg.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
                replies.add(msg);
            }
        }
        cursor.close();
        return replies;
    }

    /**
     * Counts the current user's rows whose read_state is 1, across all xxtIds.
     */
    public int countUnread() {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String sql = "select * from evaluation_rev_msg_table where userId=?  and read_state=?";
        Cursor cursor = this.database.rawQuery(sql, new String[]{"" + userId, "" + 1});
        int numRows = 0;
        if (cursor != null) {
            numRows = cursor.getCount();
        }
        if (cursor != null)
            cursor.close();
        return numRows;
    }

    /**
     * Live list, replaced in content by each queryRecentReplies call.
     */
    public List<NoticeMessage> getReplies() {
        return replies;
    }

    public NoticeMessage getCurrentReply() {
        return currentReply;
    }
}
