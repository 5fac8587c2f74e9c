/*
 * Holds one favorited message: its id, sender flag and contact, avatar and alias, content type,
 * local and remote content with picture preview and full URLs split out, audio length and time.
 * formatDate renders the time as a localized month and day, with the year only for earlier years.
 */
package com.obnolio.xiaoxuntong.message;

import android.content.Context;

import com.obnolio.xiaoxuntong.AppResources;

import java.util.Calendar;
import java.util.Date;

public class FavoriteMessage {
	long messageId;
	
	byte userFlag;
	
	long contactId;
	
	String avatarUrl;
	
	String alias;
	
	short contentType;
	
	/**
	 * The text body for text messages, or local picture paths joined by '#' as built by
	 * FavoriteCache.
	 */
	String localContentUrl;
	
	/**
	 * The remote URL for picture and audio favorites; text favorites loaded by FavoriteCache leave
	 * it unset.
	 */
	String content;
	
	int audioLength;
	
	Date dateTime;

	public int readState; //0：未读, 1：正在播放，2：已读(默认)
	
	String localPreviewUrl, localFullUrl, remotePreviewUrl, remoteFullUrl;
	
	/**
	 * The four URL fields start as empty strings, so their getters return "" until set; readState
	 * starts at 2.
	 */
	public FavoriteMessage(long messageId)
	{
		this.messageId = messageId;
		readState = 2;
		
		localPreviewUrl = "";
		localFullUrl = "";
		remotePreviewUrl = "";
		remoteFullUrl = "";
	}
	
	public int getAudioLength() {
		return audioLength;
	}

	/**
	 * dateTime must be set first, since Calendar.setTime needs a date. A date in a later year than
	 * now also omits the year.
	 */
	public String formatDate(Context ctx) {
		Date current = new Date(System.currentTimeMillis());
		Calendar ca1 = Calendar.getInstance();
		ca1.setTime(current);
		Calendar ca2 = Calendar.getInstance();
		ca2.setTime(dateTime);
		String result = "";
		
		// the year is only shown for dates before the current year
		if (ca1.get(Calendar.YEAR) > ca2.get(Calendar.YEAR))
		{
			result = result + ca2.get(Calendar.YEAR) + ctx.getText(AppResources.StringRes2.year);
		}
		// Calendar.MONTH counts from 0, so month index 2 prints as 3.
		result = result + (ca2.get(Calendar.MONTH) + 1) + ctx.getText(AppResources.StringRes2.month);
		result = result + ca2.get(Calendar.DAY_OF_MONTH) + ctx.getText(AppResources.StringRes2.day);
		
		return result;
	}

	public void setUserFlag(byte userFlag) {
		this.userFlag = userFlag;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public void setContentType(short contentType) {
		this.contentType = contentType;
	}
	
	public long getMessageId() {
		return messageId;
	}

	public void setLocalContentUrl(String localContentUrl) {
		this.localContentUrl = localContentUrl;
	}
	
	public long getContactId() {
		return contactId;
	}
	
	public void setLocalPreviewUrl(String url)
	{
		this.localPreviewUrl = url;
	}

	public byte getUserFlag() {
		return userFlag;
	}

	public void setLocalFullUrl(String url)
	{
		localFullUrl = url;
	}
	
	public String getAlias() {
		return alias;
	}

	public void setRemotePreviewUrl(String url)
	{
		remotePreviewUrl = url;
	}
	
	public short getContentType() {
		return contentType;
	}

	public void setRemoteFullUrl(String url)
	{
		remoteFullUrl = url;
	}
	
	public String getLocalContentUrl() {
		return localContentUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public Date getDateTime() {
		return dateTime;
	}

	public void setContent(String url) {
		this.content = url;
	}
	
	public String getLocalPreviewUrl()
	{
		return localPreviewUrl;
	}
	
	public String getLocalFullUrl()
	{
		return localFullUrl;
	}
	
	public String getRemotePreviewUrl()
	{
		return remotePreviewUrl;
	}
	
	public String getRemoteFullUrl()
	{
		return remoteFullUrl;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getContent() {
		return content;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
