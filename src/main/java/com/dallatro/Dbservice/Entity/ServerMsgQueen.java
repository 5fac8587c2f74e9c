/*
 * An ORMLite entity for table t_servermsg that holds requests still waiting to be sent to the
 * server. ServerMsgClient reads these rows and uses msgType "1", "2" and "3" to choose bind,
 * follow or unbind. On success it deletes the row, so each row lives only until the server
 * confirms it.
 */
package com.dallatro.Dbservice.Entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="t_servermsg")
public class ServerMsgQueen {

	public final static String DEVICE_ID = "device_id";
	public final static String DEVICE_CODE = "device_code";
	/**
	 * Sent to the server as the "mobile" form parameter.
	 */
	public final static String USER_TELNUM = "user_telnum";
	public final static String MSG_TYPE = "msg_type";
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName=DEVICE_ID,useGetSet = true)
	private String deviceId = "";
	/**
	 * Only the bind request sends this value, as "code".
	 */
	@DatabaseField(columnName=DEVICE_CODE,useGetSet = true)
	private String deviceCode = "";
	@DatabaseField(columnName=USER_TELNUM,useGetSet = true)
	private String userTelNum = "";
	/**
	 * This is a String, not an int, and the client compares it with equals("1"), equals("2") and
	 * equals("3").
	 */
	@DatabaseField(columnName=MSG_TYPE,useGetSet = true)
	private String msgType = "";
	
	//get
	public String getDeviceCode() {
		return deviceCode;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getMsgType() {
		return msgType;
	}
	public String getUserTelNum() {
		return userTelNum;
	}
	//set
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public void setUserTelNum(String userTelNum) {
		this.userTelNum = userTelNum;
	}
	
}
