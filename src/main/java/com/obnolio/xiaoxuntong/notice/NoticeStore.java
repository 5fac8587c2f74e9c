/*
 * Stores received notices in the local SQLCipher database and reads them back, with every query
 * scoped to the signed-in user from UserInfoManager. Server messages enter through saveFromServer,
 * which maps protocol fields onto a NoticeMessage and writes the main row with saveMessage, plus
 * image rows. refreshAttachments later rewrites images with thumbnails, and audio. Reads go
 * through bindCursor, which fills a NoticeMessage from a notice_rev_msg_table row and then pulls
 * its images and audio from side tables keyed by msg_id. loadLocalNotices refills the shared
 * noticeList, and requestNoticeList takes the paging anchor for the next server request from that
 * list's last entry.
 */
package com.obnolio.xiaoxuntong.notice;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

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

public class NoticeStore {
    private static NoticeStore instance;
    private SQLiteDatabase database;
    public static String EMPTY_TEXT = "";
    private NoticeMessage currentNotice;
    // 当前显示的通告集合
    private List<NoticeMessage> noticeList;
    public boolean syncing;

    /**
     * Lazily creates the single instance on first call, so all callers share its database handle,
     * noticeList and currentNotice.
     */
    public static NoticeStore getInstance() {
        if (NoticeStore.instance == null) {
            NoticeStore.instance = new NoticeStore();
        }
        return NoticeStore.instance;
    }


    private NoticeStore() {
        if (noticeList == null) {
            this.noticeList = new ArrayList<NoticeMessage>();
        }
        // The handle is captured once here; markRead and updateNoticeState fetch it again before
        // writing.
        database = MicroSchoolDatabase.getDatabase();
    }

    /**
     * 根据查询到的操作数据库cursor，绑定到数据对象
     */
    private void bindCursor(Cursor cursor, NoticeMessage notice) {
        // This column-to-field mapping mirrors saveMessage in reverse: content_id goes to
        // senderId, author_id to groupId, title to remark, is_receipt to unreadCount, notice_type
        // to maxLength and notice_job_type to receiptState, so changing one side requires changing
        // the other.
        notice.setNoticeId(cursor.getLong(cursor.getColumnIndex("msg_id")));
        notice.setSenderId(cursor.getLong(cursor.getColumnIndex("content_id")));
        notice.setGroupId(cursor.getLong(cursor.getColumnIndex("author_id")));
        notice.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
        notice.setSenderAvatar(cursor.getString(cursor.getColumnIndex("avatar_url")));
        notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
        notice.setRemark(cursor.getString(cursor.getColumnIndex("title")));
        // saveMessage writes time as text with this same pattern, so the two patterns must stay
        // identical for the stored date to read back correctly.
        notice.setSendDate(AppUtils.parseDate(cursor.getString(cursor
                .getColumnIndex("time")), "yyyy-MM-dd HH:mm:ss"));
        notice.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
        notice.setUnreadCount(cursor.getInt(cursor.getColumnIndex("is_receipt"))); //是否反馈
        notice.setMaxLength(cursor.getInt(cursor.getColumnIndex("notice_type")));
        notice.setReceiptState(cursor.getInt(cursor.getColumnIndex("notice_job_type")));
        AppLog.verbose("0603_Notice  messageId=" + notice.getNoticeId() + " readState=" + notice.getReadState() + "msContentId=" + notice.getSenderId());

        // Side-table lookups run after the main columns because both key on the noticeId set
        // above.
        loadImages(notice);
        if (notice.getImagePaths() != null && notice.getImagePaths().length > 0) {
            AppLog.verbose("0603_Notice getImagesUrl=" +
                    notice.getNoticeId() + notice.getImagePaths());
        }
        loadAudio(notice);
    }

    /**
     * get notice images
     */
    private void loadImages(NoticeMessage notice) {
        // Rows come back in notice_image_id order; saveImages and saveImagesWithThumbs build that
        // id from msg_id and the 1-based position.
        Cursor cursor = database
                .rawQuery("select * from notice_recv_image_table"
                        + " where msg_id=?order by notice_image_id asc ",
                        new String[]{"" + notice.getNoticeId()});
        if (cursor != null) {
            // The arrays are sized from the row count, so a notice without images gets two empty
            // arrays rather than null. Thumbnails go into attachments and full images into
            // imagePaths, which are the fields refreshAttachments passes back to
            // saveImagesWithThumbs.
            String[] imageUrls = new String[cursor.getCount()];
            String[] thumbUrls = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                imageUrls[i] = cursor.getString(cursor.getColumnIndex("notice_image_url"));
                thumbUrls[i] = cursor.getString(cursor.getColumnIndex("notice_image_thumb_url"));
                i++;
            }
            notice.setAttachments(thumbUrls);
            notice.setImagePaths(imageUrls);
        }
        cursor.close();
    }
    /**
     * 查询语音内容
     */
    private void loadAudio(NoticeMessage notice) {
        // Only the first audio row is used. Its URL is kept in title and its length in sendState,
        // the same fields refreshAttachments reads when saving audio.
        Cursor cursor = database
                .rawQuery("select * from notice_recv_audio_table"
                        + " where msg_id=?  order by notice_audio_id asc ",
                        new String[]{"" + notice.getNoticeId()});
        if (cursor != null && cursor.moveToFirst()) {
            notice.setTitle(cursor.getString(cursor.getColumnIndex("notice_audio_url")));
            notice.setSendState(cursor.getInt(cursor.getColumnIndex("notice_audio_length")));
        }
        cursor.close();
    }

    /**
     * 查询作业通告是否已读
     */
    public int queryReadState(long parseLong, String contentText) {
        // Stays 0, meaning unread, when no matching row exists.
        int readState = 0;
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        // Matches on content_id rather than msg_id, with notice_type fixed at 2, and filters only
        // by userId.
        Cursor cursor = database.rawQuery("select read_state from notice_rev_msg_table where userId=?  and notice_type=? and content_id=?",
                new String[] { "" + userId, String.valueOf(2), String.valueOf(parseLong) });
        if (cursor != null && cursor.moveToNext()) {
            readState = cursor.getInt(0);
        }
        AppLog.verbose("homeworkNotificationPush  作业 状态", readState == 0 ? "未读" : "已读" + "contentId=" + parseLong + " content=" + contentText);
        if (cursor != null) {
            cursor.close();
        }
        return readState;
    }

    /**
     * 默认获取
     */
    public NoticeMessage queryLatestNotice(short noticeType) {
        // With limit 1 the loop runs at most once, and null is returned when the user has no
        // notice of this type.
        NoticeMessage notice = null;
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        Cursor cursor = database
                .rawQuery(
                        "select * from notice_rev_msg_table where userId=?  and xxtId =?  and notice_type = ?  order by time desc limit 0 , 1",
                        new String[]{"" + userId, xxtId, String.valueOf(noticeType)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                notice = new NoticeMessage();
                bindCursor(cursor, notice);
            }
        }
        cursor.close();
        return notice;
    }

    /**
     * 默认获取
     */
    public List<NoticeMessage> loadLocalNotices(int noticeType) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        // Newest first and at most 10 rows; the fixed-width time text sorts in chronological
        // order.
        Cursor cursor = database
                .rawQuery(
                        "select * from notice_rev_msg_table where userId=?  and xxtId =?  and notice_type =?  order by time desc limit 0, 10 ",
                        new String[]{"" + userId, xxtId, "" + noticeType});
        if (cursor != null) {
            // The shared noticeList is cleared and refilled in place. The returned list is
            // therefore the same instance getNoticeList hands out and the one requestNoticeList
            // reads its paging anchor from.
            noticeList.clear();
            AppLog.info("dcc", "####addMsg mStaticsInfoList.clear()" + noticeList.size());
            while (cursor.moveToNext()) {
                NoticeMessage notice = new NoticeMessage();
                bindCursor(cursor, notice);
                noticeList.add(notice);
                AppLog.verbose("0603_Notice get from local msgId=" +
                        notice.getNoticeId() + " readState=" + notice.getReadState() + "msContentId=" +
                        notice.getSenderId() + " msg=" + notice.getContent());
            }
        }
        cursor.close();
        return noticeList;
    }

    /**
     * 根据条件读取本地通行消息
     *
     * @param noticeType
     * @param messageTime
     * @return
     */
    public List<NoticeMessage> loadOlderNotices(int noticeType, String messageTime) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        List<NoticeMessage> olderNotices = new ArrayList<NoticeMessage>();
        // messageTime must use the same yyyy-MM-dd HH:mm:ss text form, because it is compared
        // against the stored text. Passing the oldest loaded time returns up to the next 10 older
        // rows in a new list, leaving noticeList untouched.
        Cursor cursor = database
                .rawQuery(
                        "select * from notice_rev_msg_table " +
                                "where userId=?  and xxtId =?  and notice_type =?" +
                                "  and time < ?  order by time desc limit 0, 10",
                        new String[]{"" + userId, xxtId, "" + noticeType, messageTime});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NoticeMessage notice = new NoticeMessage();
                bindCursor(cursor, notice);
                olderNotices.add(notice);
            }
        }
        cursor.close();
        return olderNotices;
    }

    /**
     * 将未读变为已读
     *
     * @param noticeType 通告类型
     * @param contentId  通告服务器编号
     */
    public void markRead(int noticeType,long contentId) {
        // Re-fetches the handle before writing. Matches by content_id, so every row of this type
        // that shares the content id is marked read; updateNoticeState matches by msg_id instead.
        database = MicroSchoolDatabase.getDatabase();
        database.execSQL("update notice_rev_msg_table set read_state=1 where userId=?  and notice_type=? and content_id=?",
                new String[]{String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()), "" + noticeType, "" + contentId});
    }

    /**
     * 删除通告消息
     * notice_rev_msg_table
     */
    public void deleteMessage(long messageId) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        // Scoped to the current user, so a row with the same msg_id stored under another userId
        // stays.
        database.execSQL("delete from notice_rev_msg_table where msg_id=?  and userId=? ",
                new String[]{"" + messageId, "" + userId});
    }

    /**
     * save notice audio
     *
     * @param noticeId
     * @param audioUrl
     * @param audioLength
     */
    public void saveAudio(long noticeId, String audioUrl, int audioLength) {
        // Old audio rows are removed first in every case, so calling with an empty URL or a
        // non-positive length clears the notice's audio.
        database.execSQL("delete from notice_recv_audio_table where " +
                "msg_id=?", new String[]{"" + noticeId});
        if (!TextUtils.isEmpty(audioUrl) && audioLength > 0) {
            ContentValues values = new ContentValues();
            // The id is text formed by appending "1" to the notice id; for example, notice 42
            // gives "421".
            values
                    .put("notice_audio_id", noticeId + "1");
            values.put("msg_id", noticeId);
            values.put("notice_audio_url", audioUrl);
            values.put("notice_audio_length", audioLength);

            database.replace("notice_recv_audio_table", null, values);
        }
    }

    /**
     * 保存图片
     *
     * @param messageId
     * @param imagesUrl
     */
    public void saveImages(long messageId, String[] imagesUrl) {
        // Existing images are deleted before the null check, so passing null clears them.
        database.execSQL("delete from notice_recv_image_table where msg_id=?",
                new String[]{"" + messageId});
        if (imagesUrl == null) {
            return;
        }
        int i = 0;
        while (i < imagesUrl.length) {
            ContentValues values = new ContentValues();
            // The id is the message id followed by the 1-based position, as text: message 42 gives
            // "421" and "422", and its tenth image gives "4210".
            values.put("notice_image_id", "" + messageId + (i + 1));
            values.put("msg_id", messageId);
            values.put("notice_image_url", imagesUrl[i]);
            values.put("notice_image_path", "");
            // Thumbnail columns are left empty here; saveImagesWithThumbs is the method that fills
            // them.
            values.put("notice_image_thumb_url", "");
            values.put("notice_image_thumb_path", "");
            AppLog.info("dcc", "imagesUrl[" + i + "]=" + imagesUrl[i]);
            database.replace("notice_recv_image_table", null, values);
            i++;
        }
    }

    /**
     * 保存图片和缩略图
     *
     * @param messageId
     * @param imagesUrl
     * @param thumbsUrl
     */
    public void saveImagesWithThumbs(long messageId, String[] imagesUrl, String[] thumbsUrl) {
        database.execSQL("delete from notice_recv_image_table where msg_id=?",
                new String[]{"" + messageId});
        // If either array is null, the method stops after the delete and leaves the notice without
        // images.
        if (imagesUrl == null || thumbsUrl == null) {
            return;
        }
        int i = 0;
        // The loop runs over imagesUrl, so thumbsUrl must be at least as long; position i of each
        // array goes into the same row.
        while (i < imagesUrl.length) {
            ContentValues values = new ContentValues();
            values.put("notice_image_id", "" + messageId + (i + 1));
            values.put("msg_id", messageId);
            values.put("notice_image_url", imagesUrl[i]);
            values.put("notice_image_path", "");
            values.put("notice_image_thumb_url", thumbsUrl[i]);
            values.put("notice_image_thumb_path", "");
            database.replace("notice_recv_image_table", null, values);
            i++;
        }
    }

    /**
     * 从服务器解析到的消息对象保存本地消息记录中
     *
     * @param message      消息对象
     * @param needDownload
     */
    public void saveFromServer(NoticeMessageProtocol message, boolean needDownload) {
        // Maps protocol fields onto the NoticeMessage fields that saveMessage writes: contentID to
        // senderId (content_id), type to maxLength (notice_type), and homeworkType to receiptState
        // (notice_job_type).
        NoticeMessage ms = new NoticeMessage();
        ms.setNoticeId(message.receiveMessageID);
        ms.setSenderId(message.contentID);
        ms.setAuthorName(message.senderName);
        ms.setContent(AppUtils.bytesToStringSafe(message.content));
        ms.setSendDate(message.createtime);
        // unreadCount is stored in is_receipt, so is_receipt is written as 0 for every server
        // message.
        ms.setUnreadCount(0);
        ms.setMaxLength(message.type);
        ms.setReceiptState(message.homeworkType);
        ms.setReadState(message.isRead); //为0则通告未读
        AppLog.verbose("0603_Notice from server messageId=" +
                message.receiveMessageID + " readState=" + message.isRead + " message.readState=" + ms.getReadState() + "msContentId=" +
                ms.getSenderId() + " msg=" + ms.getContent());
        // 0表示未读，1表示已读
        ms.setNeedReply(message.isRead == 1);
        // 产生接收记录
        getInstance().saveMessage(ms, true);
        // The main row is written before the images, and images are saved only when the message
        // carries some. saveImages stores them with empty thumbnail URLs.
        if (message.imgUrl != null && message.imgUrl.length > 0) {
            ms.setImagePaths(message.imgUrl);
            getInstance().saveImages(ms.getNoticeId(), message.imgUrl);
        }
    }

    /**
     * 刷新附件，包括原图、缩略图和语音
     *
     * @param message
     */
    public void refreshAttachments(NoticeMessage message) {
        // Attachments are keyed by getNoticeId here, the same id loadImages and loadAudio look them
        // up by.
        saveImagesWithThumbs(message.getNoticeId(), message.getImagePaths(), message.getAttachments());
        // The audio URL and length travel in title and sendState, matching how loadAudio sets
        // them.
        saveAudio(message.getNoticeId(), message.getTitle(),
                message.getSendState());
    }

    /**
     * 保存消息
     *
     * @param message        消息对象
     * @param isFromReceiver
     */
    public void saveMessage(NoticeMessage message, boolean isFromReceiver) {
        // 保存通知公告.
        ContentValues values = null;
        // Any exception here, including one from reading user info, is printed and swallowed, so
        // the caller is never told that the notice was not stored.
        try {
            long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
            String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
            values = new ContentValues();
            values.put("msg_id", message.getNoticeId()); // 服务端推送的消息编号
            values.put("content_id", message.getSenderId()); // 通告正文编号
            values.put("author_id", message.getGroupId()); //发布者id
            values.put("author_name", message.getAuthorName()); //发布者name
            values.put("title", message.getRemark()); // 通告标题
            values.put("avatar_url", message.getSenderAvatar()); //发布者头像
            values.put("content", message.getContent());  // 通告内容
            values.put(
                    "time",
                    AppUtils.formatDateWithPattern(message.getSendDate(), "yyyy-MM-dd HH:mm:ss")); // 通告时间
            values.put("read_state", message.getReadState());  // 通告是否已读
            values.put("notice_type", message.getMaxLength());
            values.put("userId", userId);
            values.put("xxtId", xxtId);
            values.put("is_receipt", message.getUnreadCount());
            values.put("notice_job_type", message.getReceiptState());
            // replace inserts the row, or deletes and reinserts it when it clashes with an
            // existing row on a unique or primary key, so saving the same notice again overwrites
            // it.
            long id = database.replace("notice_rev_msg_table", null, values);
            AppLog.info("dcc", "id=" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * 获取通告列表
     *
     * @param noticeType 通告类型
     */
    public void requestNoticeList(boolean isRefresh, int noticeType) {
        NoticeMessageListProtocol protocol = new NoticeMessageListProtocol();
        protocol.command = 24837;
        // Long.parseLong throws NumberFormatException if xxtId is not numeric.
        protocol.xxtid = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        // When loading more, the last and oldest entry of noticeList, as filled by
        // loadLocalNotices, supplies msgId. A refresh or an empty list sends 0.
        if (noticeList != null && noticeList.size() > 0 && !isRefresh) {
            protocol.msgId = noticeList.get(noticeList.size() - 1).getNoticeId();
        } else {
            protocol.msgId = 0L;
        }
        protocol.type = noticeType;
        protocol.count = 10;
        // Mode 1 marks a refresh and mode 2 a load-more; the page size of 10 matches the local
        // query limit.
        protocol.mode = isRefresh ? (byte) 1 : (byte) 2;
        // Nothing is sent when packing yields null.
        byte[] data = protocol.clientPack();
        if (data != null) {
            ServiceRequest request = new ServiceRequest(1,
                    0L, data);
            Engine.getInstance().sendMessage(request);
        }
    }

    /**
     * 统计未读的通告个数
     *
     * @param noticeType 通告类型
     */
    public int countUnread(int noticeType) {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        // Counts unread rows by fetching them and taking the cursor's row count. The query filters
        // by userId and type but not by xxtId.
        Cursor cursor = database.rawQuery("select * from notice_rev_msg_table where userId=?  and notice_type=? and read_state=?",
                new String[]{"" + userId, "" + noticeType, "0"});
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    public List<NoticeMessage> getNoticeList() {
        return noticeList;
    }

    /**
     * 修改为已读
     *
     * @param noticeType
     */
    public void updateNoticeState(int noticeType, long messageId) {
        // Same as markRead, but targets a single row by msg_id.
        database = MicroSchoolDatabase.getDatabase();
        AppLog.verbose("updateNoticeState messageId=" + messageId + "noticeType=" + noticeType);
        database.execSQL("update notice_rev_msg_table set read_state=1 where userId=?  and notice_type=? and msg_id=?",
                new String[]{String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()), "" + noticeType, "" + messageId});
    }

    /**
     * currentNotice is only set and read through these two accessors; none of this class's queries
     * use it.
     */
    public void setCurrentNotice(NoticeMessage currentNotice) {
        this.currentNotice = currentNotice;
    }

    public NoticeMessage getCurrentNotice() {
        return currentNotice;
    }
}
