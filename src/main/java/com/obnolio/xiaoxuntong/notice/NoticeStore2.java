/*
 * Keeps a per-user local cache of sent notices in an encrypted SQLite database and asks the server
 * for more of them. Rows in notice_msg_table are filtered by the current user's userId and xxtId,
 * while images and audio sit in side tables keyed by notice_id. Reads turn each main row into a
 * NoticeMessage through readNoticeFromCursor, which then runs two more queries for that notice's
 * images and audio. loadNoticesByType refills the shared noticeList, and requestNotices reads the
 * last entry of that list as its paging point, so the two are meant to be used together.
 */
package com.obnolio.xiaoxuntong.notice;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obnolio.microschool.protocol.notice.NoticeSendedMessageProtocol;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Single shared store, created lazily by getInstance. The database handle is taken once in the
 * constructor and reused by most queries.
 */
public class NoticeStore2 {
	private static NoticeStore2 instance;
	
	/**
	 * Holds the latest page from loadNoticesByType. The same list object is cleared and refilled,
	 * so callers holding it through getNoticeList see each reload.
	 */
	private List<NoticeMessage> noticeList;
	/**
	 * Static values that the instance setters overwrite, so every user of the class shares them.
	 */
	public static String userName = "";
	public static String token = "";
	private boolean loaded = false;
	private SQLiteDatabase database;
	private NoticeMessage currentNotice;
	private NoticeStore2(){
		if (noticeList == null){
			noticeList = new ArrayList<NoticeMessage>();
		}	
		database = MicroSchoolDatabase.getDatabase();
	}
	
	public static NoticeStore2 getInstance(){
		if (instance == null){
			instance = new NoticeStore2();
		}
		return instance;
	}
	
	/**
	 * Fills msg from the cursor's current row. Each column is paired with the setter used for it
	 * here, and saveNotice writes the same columns, so the two mappings must change together. For
	 * every row it also runs one image query and one audio query.
	 */
	private void readNoticeFromCursor(Cursor c, NoticeMessage msg) {
		msg.setReceiverId(c.getLong(c.getColumnIndex("notice_id")));
		msg.setNoticeId(c.getLong(c.getColumnIndex("msg_id")));
		msg.setUrgent(c.getInt(c.getColumnIndex("notice_is_intransit")) == 1);
		msg.setGroupId(c.getLong(c.getColumnIndex("author_id")));
        msg.setAuthorName(c.getString(c.getColumnIndex("author_name")));
        msg.setSenderAvatar(c.getString(c.getColumnIndex("avatar_url")));
		msg.setContent(c.getString(c.getColumnIndex("content")));
		msg.setRemark(c.getString(c.getColumnIndex("title")));
		
		// The time column holds text in the same pattern saveNotice writes, so parsing round-trips
		// the stored value.
		String dateString = c.getString(c.getColumnIndex("time"));
		Date date = AppUtils.parseDate(dateString, "yyyy-MM-dd HH:mm:ss");
		msg.setSendDate(date);
        msg.setReadCount(c.getInt(c.getColumnIndex("receipt_num")));
        msg.setAttachmentCount(c.getInt(c.getColumnIndex("send_state")));
        msg.setReplyCount(c.getInt(c.getColumnIndex("notice_receiver_cnt")));
        msg.setAttachmentName(c.getString(c.getColumnIndex("notice_receiver_json")));
        msg.setMaxLength(c.getInt(c.getColumnIndex("notice_type")));
        msg.setReceiptState(c.getInt(c.getColumnIndex("notice_job_type")));
        msg.setUrl(c.getString(c.getColumnIndex("eva_recipients")));
        msg.setUnreadCount(c.getInt(c.getColumnIndex("notice_is_need_receipt")));
        msg.setScheduleTime(c.getLong(c.getColumnIndex("notice_send_at_time")));
        msg.setNeedReceipt(c.getInt(c.getColumnIndex("notice_hide_prefix")));   
        msg.setPriority(c.getInt(c.getColumnIndex("notice_schedule_finish")));  
        msg.setSendTarget(c.getString(c.getColumnIndex("notice_receivers")));       
        loadImages(msg);
        loadAudio(msg);
	}
	

    /**
     * Returns the notice_id of the current user's row with this server msg_id, or 0 when none
     * exists. It fetches the database from MicroSchoolDatabase each time instead of using the
     * cached field.
     */
    private long findNoticeIdByMsgId(long msgId) {

        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        Cursor cursor = MicroSchoolDatabase
                .getDatabase()
                .rawQuery(
                        "select * from notice_msg_table where userId=? "
                                + " and xxtId =? "
                                + " and msg_id=?",
                        new String[] { "" + userId, xxtId, "" + msgId });
        long id = 0;
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("notice_id"));
        }
        cursor.close();
        return id;
    }

	/**
	 * Copies every image row for the notice, in notice_image_id order, into two parallel arrays.
	 * Thumbnail URLs go to setAttachments and full URLs go to setImagePaths.
	 */
	private void loadImages(NoticeMessage msg) {
		Cursor c = database.rawQuery("select * from notice_send_image_table where notice_id=?"
				+ "order by notice_image_id asc ", new String[]{""+msg.getClientId()});
		if (c != null) {
			int index = 0;
			String[] pics = new String[c.getCount()];
			String[] thumbs = new String[c.getCount()];
			while (c.moveToNext()) {
				pics[index] = c.getString(c.getColumnIndex("notice_image_url"));
				thumbs[index] = c.getString(c.getColumnIndex("notice_image_thumb_url"));
				index ++;
			}
			msg.setAttachments(thumbs);
			msg.setImagePaths(pics);
		}
		c.close();
	}
	
	/**
	 * Only the first audio row, the one with the lowest notice_audio_id, is read. Its length is
	 * passed to setSystemType.
	 */
	private void loadAudio(NoticeMessage msg){
	    Cursor cursor = database.rawQuery("select * from notice_send_audio_table where notice_id=? "
                + " order by notice_audio_id asc ", new String[]{""+msg.getClientId()});
	    if (cursor != null && cursor.moveToFirst()){
	        String url = cursor.getString(cursor.getColumnIndex("notice_audio_url"));
	        msg.setAudioUrl(url);
	        int duration = cursor.getInt(cursor.getColumnIndex("notice_audio_length"));
	        msg.setSystemType(duration);
	    }
	    cursor.close();
	}
	
	/**
	 * Returns null when the current user has no row with this notice_id.
	 */
	public NoticeMessage getNotice(long noticeId){
		NoticeMessage result = null;
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
		String sql = "select * from notice_msg_table" + " where userId=? "
		+ " and xxtId =? "
		+ " and notice_id=?";
		Cursor c = database.rawQuery(sql, new String[]{""+userId, xxtId, ""+noticeId});
		if (c != null && c.moveToFirst()) {
			result = new NoticeMessage();
			readNoticeFromCursor(c, result);
		}
		c.close();
		return result;
	}

	/**
	 * Loads the ten newest notices of one type. Ordering is by the time text, which sorts in date
	 * order because the stored pattern is fixed-width and starts with the year.
	 */
	public List<NoticeMessage> loadNoticesByType(int type) {
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
		
		String sql = "select * from notice_msg_table" + " where userId=? "
				+ " and xxtId =? "+ " and notice_type =? "
				+" order by time desc limit 0, 10 ";
		Cursor c = database.rawQuery(sql, new String[]{""+userId, xxtId, ""+type});
	
		// The list is cleared before the rows are read, so an empty result leaves noticeList
		// empty.
		noticeList.clear();
		if (c != null) {
			AppLog.info("dcc","####addMsg mStaticsInfoList.clear()"+noticeList.size());
			while (c.moveToNext()) {
				NoticeMessage msg = new NoticeMessage();
				readNoticeFromCursor(c, msg);
				noticeList.add(msg);
			}
		}
		c.close();
		return noticeList;
	}

	/**
	 * Returns up to ten notices of the given type that are strictly older than time, newest first,
	 * in a new list that leaves noticeList alone. time must use the stored pattern, yyyy-MM-dd
	 * HH:mm:ss, for the text comparison to work.
	 */
	public List<NoticeMessage> loadOlderNotices(int noticeType, String time) {
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
		
		List<NoticeMessage> moreList = new ArrayList<NoticeMessage>();
		String sql = "select * from notice_msg_table" + " where userId=? "
				+ " and xxtId =? "+ " and notice_type =? "
				+ " and time < ? "
				+" order by time desc limit 0, 10";
		Cursor c = database.rawQuery(sql, new String[]{""+userId, xxtId, ""+noticeType, time});
		if (c != null) {
			while (c.moveToNext()) {
				NoticeMessage msg = new NoticeMessage();
				readNoticeFromCursor(c, msg);
				moreList.add(msg);
			}
		}
		c.close();
		return moreList;
	}	
	
	/**
	 * Replaces the notice's audio with at most one row. Old rows are always deleted first, so an
	 * empty URL or a duration of zero or less just clears the audio.
	 */
	public void saveAudio(long noticeId, String attachmentUrl, int audioDuration) {
	    database.execSQL("delete from notice_send_audio_table where notice_id=?", new String[]{noticeId+""});
	    
	    if (!TextUtils.isEmpty(attachmentUrl) && audioDuration > 0) {
            ContentValues cv = new ContentValues();
            // The id is built by joining text, not by adding numbers. For example, noticeId 42
            // gives "421".
            cv.put("notice_audio_id", noticeId + "1");
            cv.put("notice_id", noticeId);
            cv.put("notice_audio_url", attachmentUrl);
            cv.put("notice_audio_length", audioDuration);
            database.replace("notice_send_audio_table", null, cv);
        }
	}
	
	/**
	 * Replaces every image row for the notice. With null arrays the delete still runs, so the
	 * notice ends up with no images.
	 */
	public void saveImages(long noticeId, String[] pics, String[] thumbs) {
		database.execSQL("delete from notice_send_image_table where notice_id=?", new String[]{noticeId+""});
		
		if (pics != null && thumbs != null) {
			for (int i = 0; i < pics.length; i ++) {
		        ContentValues cv = new ContentValues();
		        // Ids are the notice id followed by the 1-based index. For notice 42 the images
		        // get "421", "422", and so on.
		        cv.put("notice_image_id", noticeId+""+(i+1));
		        cv.put("notice_id", noticeId);
				cv.put("notice_image_url", pics[i]);
				cv.put("notice_image_path", "");
				cv.put("notice_image_thumb_url", thumbs[i]);
				cv.put("notice_image_thumb_path", "");
				database.replace("notice_send_image_table", null, cv);
			}
		}
	}
	
	/**
	 * Inserts or replaces the notice row for the current user, then stores the resulting row id
	 * through setReceiverId. Any exception is caught and printed, so on failure the message keeps
	 * its earlier value.
	 */
	public void saveNotice(NoticeMessage notice){
		ContentValues cv = new ContentValues();
		try{
			long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
			String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
			cv.put("msg_id", notice.getMsgId());
			cv.put("author_id", notice.getAuthorId());
		    cv.put("author_name", notice.getAuthorName());
			cv.put("title", notice.getTitle());
			cv.put("avatar_url", notice.getAvatarUrl());
			cv.put("content", notice.getContent());
			cv.put("time", AppUtils.formatDateWithPattern(notice.getSendDate(), "yyyy-MM-dd HH:mm:ss"));
			cv.put("userId", userId);
			cv.put("xxtId", xxtId);
			cv.put("eva_recipients", notice.getEvaRecipients());
			cv.put("receipt_num", notice.getReceiptNum());
			cv.put("send_state", notice.getAttachmentCount());
			cv.put("notice_receiver_cnt", notice.getReceiverCount());
			cv.put("notice_receiver_json", notice.getReceiverJson());
			cv.put("notice_type", notice.getNoticeType());
			cv.put("notice_job_type", notice.getJobType());
			cv.put("notice_is_need_receipt", notice.getIsNeedReceipt());
			cv.put("notice_hide_prefix", notice.getHidePrefix());
			cv.put("notice_send_at_time", notice.getSendAtTime());
			cv.put("notice_schedule_finish", notice.getScheduleFinish());
			cv.put("notice_receivers", notice.getReceivers());
			cv.put("notice_system_type", notice.getNoticeSystemType());
			cv.put("notice_is_intransit", notice.isInTransit() ? 1 : 0);

			// When the notice is not in transit, notice_id is chosen in this order: a positive
			// client id is used as it is; otherwise an existing row with the same msgId is reused;
			// otherwise notice_id is left out and the database assigns one.
			if(!notice.isInTransit()){
			    long clientId=0;
			    if(notice.getClientId()<=0){
			        //new message: reuse the existing row if one is stored for this msgId
			        if(notice.getMsgId()>0){
			            clientId= findNoticeIdByMsgId(notice.getMsgId());
			        }
			        if(clientId>0){
			            cv.put("notice_id", clientId);
			        }
			    }else{
			        //update message 
			        cv.put("notice_id", notice.getClientId());
			    }
			}
			else{
                // When in transit, an existing row for the msgId is reused only if both the msgId
                // and the client id are positive.
                if (notice.getMsgId() > 0 && notice.getClientId() > 0) {
                    long clientId = findNoticeIdByMsgId(notice.getMsgId());
                    long cllent2 = notice.getClientId();
                    if (clientId > 0) {
                        cv.put("notice_id", clientId);
                    }
                    AppLog.verbose("clientId2=" + clientId + "cllent2="+ cllent2);
                }										
			}
			
			// replace removes any row that conflicts with the new values before inserting. It
			// returns the new row id, or -1 on error.
			long rowId = database.replace("notice_msg_table", null, cv);
			notice.setReceiverId(rowId);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setUserName(String username){
		this.userName = username;
	}
	
	/**
	 * Sends a download request for ten notices. A refresh uses mode 1 and msgId 0; paging uses
	 * mode 2 and the msgId of the last notice in noticeList.
	 */
	public void requestNotices(boolean isRefresh, int requestNoticeType) {
		NoticeSendedMessageProtocol NOTICE_DOWNLOAD_MSG = new NoticeSendedMessageProtocol();
		NOTICE_DOWNLOAD_MSG.command = 0x6109;
		
		if (noticeList != null && noticeList.size() > 0 && !isRefresh) {
			NOTICE_DOWNLOAD_MSG.msgId = noticeList.get(noticeList.size() - 1).getMsgId();
		} else {
			NOTICE_DOWNLOAD_MSG.msgId = 0;
		}
		// The xxtId must be numeric text, or Long.parseLong throws NumberFormatException.
		NOTICE_DOWNLOAD_MSG.xxtid = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
		NOTICE_DOWNLOAD_MSG.count = 10;
		NOTICE_DOWNLOAD_MSG.mode = isRefresh ? (byte) 1 : (byte) 2;
		NOTICE_DOWNLOAD_MSG.type = requestNoticeType;
		
		byte[] pack = NOTICE_DOWNLOAD_MSG.clientPack();
		// Nothing is sent if packing returns null.
		if (pack != null) {
			Engine.getInstance().sendMessage(
					new ServiceRequest(1, 0L, pack));
		}
	}

    public List<NoticeMessage> getNoticeList() {
		return noticeList;
	}
    
    /**
     * Matches only on notice_id, with no user filter.
     */
    public void deleteNotice(long noticeId){
        database.execSQL("delete from notice_msg_table where notice_id=? ", new String[]{noticeId+""});
    }
    
    /**
     * Both helpers delete before they insert, so the stored attachments become exactly those on
     * msg, keyed by its client id.
     */
    public void saveAttachments(NoticeMessage msg){
        saveImages(msg.getClientId(), msg.getImageUrls(), msg.getThumbUrls());
        saveAudio(msg.getClientId(), msg.getAudioUrl(), msg.getAudioLength());
    }
	public void setToken(String token) {
		this.token = token;
	}

    /**
     * A plain holder for the notice the app is working on. Nothing else in this class reads it.
     */
    public NoticeMessage getCurrentNotice() {
        return currentNotice;
    }

    public void setCurrentNotice(NoticeMessage currentNotice) {
        this.currentNotice = currentNotice;
    }

}
