/*
 * Holds one notice as a Serializable bean. It stores ids, sender and author, text, send date,
 * attachment and image path arrays, and integer state flags whose values are named by the
 * constants at the top. Most members are plain getters and setters, and a few setters turn
 * booleans into those integer codes. A second group of getters exposes existing fields under other
 * names, so several fields are read by two getters. Of that group, only audioUrl has a field of
 * its own.
 */
package com.obnolio.xiaoxuntong.adapter4;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

public class NoticeMessage implements Serializable {
	public static final int SEND_STATE_NOSEND = 0;
	public static final int SEND_STATE_SEND = 1;
	public static final int NEED_RECEIPT_FALSE = 0;
	public static final int NEED_RECEIPT_TRUE = 1;
	public static final int NOTICE_MSG_STATE_UNREAD = 0;
	public static final int NOTICE_MSG_STATE_READ = 1;
	public static final int NOTICE_MSG_SCHEDULE_FINISH = 0;
	public static final int NOTICE_MSG_SCHEDULE_WAIT = 1;

	private long noticeId;
	private long senderId;
	private String authorName;
	private long receiverId;
	private long groupId;
	private String title;
	private String content;
	private Date sendDate;
	private int needReply;
	private int needReceipt;
	private int replyCount;
	private String[] attachments;
	private String[] imagePaths;
	private int attachmentCount;
	private String attachmentName;

	private int maxLength;

	private String sendTarget;

	public int systemType;

	/**
	 * A new notice starts unread until setReadState changes it.
	 */
	private int readState = NOTICE_MSG_STATE_UNREAD;

	private int sendState;

	private int readCount;
	private int unreadCount;
	private int receiptState;

	private int scheduleState = NOTICE_MSG_SCHEDULE_FINISH;
	private int priority = 0;
	private boolean urgent = false;

	private String remark;
	private String url;
	private String senderAvatar;
	private long expireTime;
	private long scheduleTime;
	/**
	 * Starts at -1 and no method here assigns it, so getNoticeSystemType returns -1 for any
	 * instance built by the default constructor.
	 */
	private int noticeType = -1;

	public int getPriority() {
		return priority;
	}

	public String getSendTarget() {
		return sendTarget;
	}

	public int getNeedReceipt() {
		return needReceipt;
	}

	/**
	 * True only for 1 (NEED_RECEIPT_TRUE). Any other stored value, such as a raw int passed to
	 * setNeedReceipt(int), reads false.
	 */
	public boolean isNeedReceipt() {
		return needReceipt == 1;
	}

	public int getSystemType() {
		return systemType;
	}

	public String getSourceLabel() {
		int type = this.systemType;
		// Both labels start with three spaces. systemType 0 selects the first label and every
		// other value selects the second.
		String label = type == 0 ? "   自APP" : "   自平台";
		return label;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public long getNoticeId() {
		return noticeId;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public void setNeedReply(boolean needReply) {
		// Stored as 1 or 0; no getter here returns needReply.
		this.needReply = needReply ? 1 : 0;
	}

	public void setAttachments(String[] attachments) {
		this.attachments = attachments;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setScheduleState(int scheduleState) {
		this.scheduleState = scheduleState;
	}

	public void setNoticeId(long value) {
		this.noticeId = value;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public void setNeedReceipt(boolean needReceipt) {
		// This is the boolean overload; the int overload below stores its argument unchanged, so
		// values other than 0 and 1 can be kept.
		this.needReceipt = needReceipt ? NEED_RECEIPT_TRUE : NEED_RECEIPT_FALSE;
	}

	public void setImagePaths(String[] imagePaths) {
		this.imagePaths = imagePaths;
	}

	public long getReceiverId() {
		return receiverId;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setScheduleTime(long scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getContent() {
		return content;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String[] getAttachments() {
		return attachments;
	}

	public void setReceiptState(int receiptState) {
		this.receiptState = receiptState;
	}

	public void setSendTarget(String sendTarget) {
		this.sendTarget = sendTarget;
	}

	public String[] getImagePaths() {
		return imagePaths;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getReadState() {
		return readState;
	}

	public void setNeedReceipt(int needReceipt) {
		this.needReceipt = needReceipt;
	}

	public boolean isRead() {
		// 1 is NOTICE_MSG_STATE_READ; every other value reads as unread, not only 0.
		return readState == 1;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	public String getRemark() {
		return remark;
	}

	public int getScheduleState() {
		return scheduleState;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public String getUrl() {
		return url;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public int getReplyCount() {
		return replyCount;
	}

	@NonNull
	@Override
	public String toString() {
		// Prints only content, author and read state, for example "content=Hi authorName=null
		// readState=0".
		return "content=" + content + " authorName=" + authorName + " readState=" + readState;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getReceiptState() {
		return receiptState;
	}

	public String getTitle() {
		return title;
	}

	public int getSendState() {
		return sendState;
	}

	public long getScheduleTime() {
		return scheduleTime;
	}

	/*
	 * The store's columns under the names the stores and screens use; each reads the field that
	 * NoticeStore2.readNoticeFromCursor fills from that column.
	 */
	private String audioUrl;

	public long getClientId() {
		// Same field as getReceiverId.
		return receiverId;
	}

	public long getMsgId() {
		return noticeId;
	}

	public boolean isInTransit() {
		// Reads the urgent flag, the same value isUrgent returns.
		return urgent;
	}

	public long getAuthorId() {
		// Returns groupId, not senderId.
		return groupId;
	}

	public String getAvatarUrl() {
		return senderAvatar;
	}

	public String getEvaRecipients() {
		return url;
	}

	public int getReceiptNum() {
		return readCount;
	}

	public int getReceiverCount() {
		return replyCount;
	}

	public String getReceiverJson() {
		return attachmentName;
	}

	public int getNoticeType() {
		// Returns maxLength; the noticeType field is read only by getNoticeSystemType.
		return maxLength;
	}

	public int getJobType() {
		return receiptState;
	}

	public int getIsNeedReceipt() {
		// Returns unreadCount. needReceipt is read through getHidePrefix.
		return unreadCount;
	}

	public int getHidePrefix() {
		return needReceipt;
	}

	public long getSendAtTime() {
		return scheduleTime;
	}

	public int getScheduleFinish() {
		// Returns priority, which setPriority writes.
		return priority;
	}

	public String getReceivers() {
		return sendTarget;
	}

	public int getNoticeSystemType() {
		return noticeType;
	}

	public String[] getImageUrls() {
		return imagePaths;
	}

	public String[] getThumbUrls() {
		return attachments;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getAudioLength() {
		// Returns systemType, the same field getSourceLabel checks.
		return systemType;
	}

	/** The kind of an evaluation (its eva_type column). */
	public int getNoticeKind() {
		// Reads scheduleState, which setScheduleState writes.
		return scheduleState;
	}

	public String getNoticeKey() {
		// The decimal text of noticeId; for example, 1024 gives "1024".
		return String.valueOf(noticeId);
	}
}
