/*
 * Stores evaluation messages as NoticeMessage objects in evaluation_msg_table of the SQLCipher
 * database, scoped to the signed-in user's userId and xxtId from UserInfoManager. saveNotice
 * writes one message with replace, and readNotice maps a row back onto the same NoticeMessage
 * fields. The query methods return one row by notice_id, the ten newest rows, or the ten rows
 * older than a given time for paging. The single shared instance also keeps the list filled by
 * queryRecentNotices, a current notice, a callback and a static search keyword for callers to
 * share.
 */
package com.obnolio.xiaoxuntong.evaluation;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 评估消息(数据库操作)
 */
public class EvaluationMsgDao {

    /**
     * Created on the first getInstance call; the private constructor keeps this the only instance.
     */
    private static EvaluationMsgDao instance;

    private SQLiteDatabase database;
    /**
     * queryRecentNotices clears and refills this list in place rather than replacing it, so a
     * reference taken from getNotices sees each new query's rows.
     */
    private List<NoticeMessage> notices;
    private NoticeMessage currentNotice;
    /**
     * Static, so setSearchKeyword on the instance changes the value every caller sees through the
     * class; nothing in this class reads it.
     */
    public static String searchKeyword = "";

    private com.obnolio.xiaoxuntong.service.callback.ServiceCallback callback;

    public void setCallback(com.obnolio.xiaoxuntong.service.callback.ServiceCallback callback) {
        this.callback = callback;
    }

    public static EvaluationMsgDao getInstance() {
        if (instance == null) {
            instance = new EvaluationMsgDao();
        }
        return instance;
    }

    private EvaluationMsgDao() {
        if (notices == null) {
            notices = new ArrayList<NoticeMessage>();
        }
        // The handle is taken once here and used by every method except findNoticeIdByMsgId, which
        // fetches its own.
        this.database = MicroSchoolDatabase.getDatabase();
    }

    /**
     * Fills msg from the cursor's current row, the inverse of saveNotice's mapping: notice_id goes
     * to receiverId, msg_id to noticeId, author_id to groupId, title to remark, eva_type to
     * scheduleState, send_state to attachmentCount, notice_receiver_cnt to replyCount and
     * notice_receiver_json to attachmentName.
     */
    private void readNotice(Cursor cursor, NoticeMessage msg) {
        msg.setReceiverId(cursor.getLong(cursor.getColumnIndex("notice_id")));
        msg.setNoticeId(cursor.getLong(cursor.getColumnIndex("msg_id")));
        msg.setGroupId(cursor.getLong(cursor.getColumnIndex("author_id")));
        msg.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
        msg.setSenderAvatar(cursor.getString(cursor.getColumnIndex("avatar_url")));
        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
        msg.setRemark(cursor.getString(cursor.getColumnIndex("title")));
        // time is stored as text in the same pattern saveNotice writes, so it parses back to the
        // stored date.
        msg.setSendDate(AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("time")), "yyyy-MM-dd HH:mm:ss"));
        msg.setScheduleState(cursor.getInt(cursor.getColumnIndex("eva_type")));
        // eva_recipients feeds both url and sendTarget, while saveNotice writes that column from
        // url alone.
        msg.setUrl(cursor.getString(cursor.getColumnIndex("eva_recipients")));
        msg.setSendTarget(cursor.getString(cursor.getColumnIndex("eva_recipients")));
        msg.setAttachmentCount(cursor.getInt(cursor.getColumnIndex("send_state")));
        msg.setReplyCount(cursor.getInt(cursor.getColumnIndex("notice_receiver_cnt")));
        msg.setAttachmentName(cursor.getString(cursor.getColumnIndex("notice_receiver_json")));
    }


    /**
     * Returns the notice_id of the first row for this userId with the given msg_id, or 0 when none
     * matches. saveNotice uses it so a message already stored under the same msg_id keeps its
     * notice_id.
     */
    private long findNoticeIdByMsgId(long msgId) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        SQLiteDatabase db = MicroSchoolDatabase.getDatabase();
        String sql = "select * from evaluation_msg_table where userId=?  and msg_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{userId + "", msgId + ""});
        long noticeId = 0;
        if (cursor.moveToFirst()) {
            noticeId = cursor.getLong(cursor.getColumnIndex("notice_id"));
        }
        cursor.close();
        return noticeId;
    }


    /**
     * Only rows of the current xxtId are removed; if none match, nothing changes.
     */
    public void deleteNotice(long noticeId) {
        String sql = "delete from evaluation_msg_table where notice_id=?  and xxtId=? ";
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        this.database.execSQL(sql, new String[]{noticeId + "", xxtId});
    }


    /**
     * Writes msgObj as one row with replace, so a row clashing on a unique key is replaced rather
     * than duplicated. notice_id is chosen in this order: receiverId when positive; otherwise the
     * notice_id of a stored row with the same positive msg_id; otherwise it is left out. For
     * example, receiverId 0 and noticeId 57, with a stored row for msg_id 57 under notice_id 12,
     * reuse 12. Any exception is printed and swallowed, so callers get no error.
     */
    public void saveNotice(NoticeMessage msgObj) {
        try {
            long id = -1;
            long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
            String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
            ContentValues con = new ContentValues();
            con.put("msg_id", msgObj.getNoticeId());
            con.put("author_id", msgObj.getGroupId());
            con.put("author_name", msgObj.getAuthorName());
            con.put("title", msgObj.getRemark());
            con.put("avatar_url", msgObj.getSenderAvatar());
            con.put("content", msgObj.getContent());
            // The fixed-width pattern puts the most significant part first, so ordering by time
            // and the text comparison in queryNoticesBefore follow chronological order.
            con.put("time", AppUtils.formatDateWithPattern(msgObj.getSendDate(), "yyyy-MM-dd HH:mm:ss"));
            con.put("send_state", msgObj.getAttachmentCount());
            con.put("eva_type", msgObj.getScheduleState());
            con.put("eva_recipients", msgObj.getUrl());
            con.put("notice_receiver_cnt", msgObj.getReplyCount());
            con.put("notice_receiver_json", msgObj.getAttachmentName());
            con.put("userId", userId);
            con.put("xxtId", xxtId);
            if (msgObj.getReceiverId() <= 0) {
                long noticeId = 0;
                if (msgObj.getNoticeId() > 0) {
                    noticeId = findNoticeIdByMsgId(msgObj.getNoticeId());
                }
                if (noticeId > 0) {
                    con.put("notice_id", noticeId);
                }
            } else {
                con.put("notice_id", msgObj.getReceiverId());
            }
            // replace returns the row id, or -1 on failure, and that value becomes receiverId; an
            // exception thrown before this line leaves receiverId unchanged.
            id = database.replace("evaluation_msg_table", null, con);
            msgObj.setReceiverId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    /**
     * Returns the row with this notice_id for the current userId and xxtId, or null when none
     * matches.
     */
    public NoticeMessage queryNotice(long noticeId) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();

        NoticeMessage msg = null;
        String[] sqlStr = new String[]{"" + userId, xxtId, noticeId + ""};
        Cursor cursor = database.rawQuery("select * from evaluation_msg_table where userId=?  and xxtId=?  and notice_id=?", sqlStr);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                msg = new NoticeMessage();
                readNotice(cursor, msg);
            }
        }
        cursor.close();
        return msg;
    }


    /**
     * Reloads the ten rows with the latest time for the current user into the shared notices list
     * and returns that same list, not a copy.
     */
    public List<NoticeMessage> queryRecentNotices() {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();

        NoticeMessage msg = null;
        Cursor cursor = null;
        String[] sqlStr = new String[]{"" + userId, xxtId};
        cursor = database.rawQuery("select * from evaluation_msg_table where userId=?  and xxtId=?  order by time desc limit 0, 10", sqlStr);
        if (cursor != null) {
            // The list is cleared only when a cursor came back, so a null cursor would leave the
            // previous rows in place.
            notices.clear();
            AppLog.info("dcc", "####addMsg mStaticsInfoList.clear()" + notices.size());
            while (cursor.moveToNext()) {
                msg = new NoticeMessage();
                readNotice(cursor, msg);
                notices.add(msg);
            }
        }
        cursor.close();
        return notices;
    }

    /**
     * Returns a new list of up to ten rows whose time text sorts before date, newest first. date
     * must use yyyy-MM-dd HH:mm:ss for the comparison to follow time order; passing the time of
     * the oldest row shown fetches the next page. The shared notices list is untouched.
     */
    public List<NoticeMessage> queryNoticesBefore(String date) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();

        NoticeMessage msg = null;
        Cursor cursor = null;
        List<NoticeMessage> cloudMsgList = new ArrayList<NoticeMessage>();
        String[] sqlStr = new String[]{"" + userId, xxtId, date};
        String sql = "select * from evaluation_msg_table where userId=?  and xxtId=?  and time < ?  order by time desc limit 0, 10";
        cursor = database.rawQuery(sql, sqlStr);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                msg = new NoticeMessage();
                readNotice(cursor, msg);
                cloudMsgList.add(msg);
            }
        }
        cursor.close();
        return cloudMsgList;
    }

    public void setCurrentNotice(NoticeMessage msg) {
        this.currentNotice = msg;
    }

    public List<NoticeMessage> getNotices() {
        return notices;
    }

    public NoticeMessage getCurrentNotice() {
        return currentNotice;
    }
}
