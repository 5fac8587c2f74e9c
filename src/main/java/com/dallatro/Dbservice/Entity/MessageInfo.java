/*
 * An ORMLite entity for table t_msginteract that stores one interaction message per row. It holds
 * the device id, sender nickname, content, audio token, time and two integer type codes. As in the
 * other entities, useGetSet makes ORMLite go through the accessors, and the defaults are empty
 * strings or zero.
 */
package com.dallatro.Dbservice.Entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="t_msginteract")
public class MessageInfo {
	
	public final static String DEVICE_ID = "device_id";
	public final static String USER_NICKNAME = "user_nickname";
	/**
	 * Queries on this column must use the constant, since its string differs from the constant's
	 * name.
	 */
	public final static String MSG_TYPE = "mgs_type";
	public final static String MSG_CONTENT = "msg_content";
	public final static String MSG_AUDIO_TOKEN = "msg_audio_token";
	public final static String MSG_GET_TYPE = "msg_get_type";
	public final static String MSG_TIME = "msg_time";
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName=DEVICE_ID,useGetSet = true)
	private String deviceId = "";
	@DatabaseField(columnName=USER_NICKNAME,useGetSet = true)
	private String nickName = "";
	/**
	 * Stored as a plain int; no meaning is given to its values here.
	 */
	@DatabaseField(columnName=MSG_TYPE,useGetSet = true)
	private int msgType = 0;
	@DatabaseField(columnName=MSG_CONTENT,useGetSet = true)
	private String msgContent = "";
	@DatabaseField(columnName=MSG_AUDIO_TOKEN,useGetSet = true)
	private String msgAudioToken="";
	@DatabaseField(columnName=MSG_GET_TYPE,useGetSet = true)
	private int msgGetType = 0;
	/**
	 * The time is kept as text, so any ordering by this column is by string comparison, not by a
	 * date type.
	 */
	@DatabaseField(columnName=MSG_TIME,useGetSet = true)
	private String msgTime = "";
	
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * This is an opaque string; the entity does not interpret it.
	 */
	public String getMsgAudioToken() {
		return msgAudioToken;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public int getMsgGetType() {
		return msgGetType;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public int getMsgType() {
		return msgType;
	}
	
	public String getNickName() {
		return nickName;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setMsgAudioToken(String msgAudioToken) {
		this.msgAudioToken = msgAudioToken;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public void setMsgGetType(int msgGetType) {
		this.msgGetType = msgGetType;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	

}
