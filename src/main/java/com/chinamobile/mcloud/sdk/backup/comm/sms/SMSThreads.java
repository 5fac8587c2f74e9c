/*
 * Mutable holder for one SMS conversation thread: the other party's address and name, date,
 * message and unread counts, snippet text, thread id and type, the thread's messages, and two UI
 * selection flags. Every accessor reads or writes its field directly, with no validation or
 * derived values, so each field holds whatever the last setter call stored.
 */
package com.chinamobile.mcloud.sdk.backup.comm.sms;

import java.util.List;

public class SMSThreads {
	private String address;
	private String personName;
	private int hasAttachment;
	private long date;
	private int messageCount;
	private String recipientIds;
	/**
	 * Holds the list reference passed to setSmsList, and getSmsList returns that same list, so
	 * changes made through either side are visible to both.
	 */
	private List<SMSModel> smsList;
	private String snippet;
	private int snippetCS;
	private int threadId;
	private int type;
	private int unReadCount;
	private int number;
	/**
	 * isSelectAll and isSelectHalf are independent flags; nothing in this class stops both from
	 * being true at once.
	 */
	private boolean isSelectAll;
	private boolean isSelectHalf;

	public String getAddress() {
		return address;
	}
	public long getDate() {
		return date;
	}
	public int getMessageCount() {
		return messageCount;
	}
	public int getNumber() {
		return number;
	}
	public String getPersonName() {
		return personName;
	}
	public String getRecipientIds() {
		return recipientIds;
	}
	public List<SMSModel> getSmsList() {
		return smsList;
	}
	public String getSnippet() {
		return snippet;
	}
	public int getSnippetCS() {
		return snippetCS;
	}
	public int getThreadId() {
		return threadId;
	}
	public int getType() {
		return type;
	}
	public int getUnReadCount() {
		return unReadCount;
	}
	public boolean isSelectAll() {
		return isSelectAll;
	}
	public boolean isSelectHalf() {
		return isSelectHalf;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setHasAttachment(int hasAttachment) {
		this.hasAttachment = hasAttachment;
	}
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public void setRecipientIds(String recipientIds) {
		this.recipientIds = recipientIds;
	}
	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
	}
	public void setSelectHalf(boolean isSelectHalf) {
		this.isSelectHalf = isSelectHalf;
	}
	public void setSmsList(List<SMSModel> smsList) {
		this.smsList = smsList;
	}
	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
	public void setSnippetCS(int snippetCS) {
		this.snippetCS = snippetCS;
	}
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

}
