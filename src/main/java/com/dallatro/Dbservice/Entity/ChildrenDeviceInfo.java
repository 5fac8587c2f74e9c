/*
 * An ORMLite entity mapped to table t_children, with one row per child device holding its id,
 * code, name, relation name, head id and two message counters. The public column-name constants
 * feed the @DatabaseField annotations and can be reused by query code. Because every mapped field
 * sets useGetSet = true, ORMLite reads and writes through the getters and setters rather than the
 * fields. All defaults are empty strings or zero, so a newly built object persists with no null
 * columns.
 */
package com.dallatro.Dbservice.Entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="t_children")
public class ChildrenDeviceInfo {
	
	/**
	 * Renaming any of these strings changes the database column itself, so existing tables would
	 * no longer match the annotations.
	 */
	public final static String DEVICE_ID = "device_id";
	public final static String DEVICE_CODE = "device_code";
	public final static String DEVICE_NAME = "device_name";
	public final static String DEVICERELATION_NAME = "devicerelation_name";
	public final static String DEVICE_HEAD_ID = "device_head_id";
	public final static String DEVICE_SYSMSG_NUM = "device_sysmsg_num";
	public final static String DEVICE_CHATMSG_NUM = "device_chatmsg_num";
	
	/**
	 * The database assigns this key on insert; it has no accessor, so the code shown never reads
	 * it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * With useGetSet, removing or renaming getDeviceId or setDeviceId breaks the mapping for this
	 * column, and the same holds for each field below.
	 */
	@DatabaseField(columnName=DEVICE_ID,useGetSet = true)
	private String deviceId = "";
	@DatabaseField(columnName=DEVICE_CODE,useGetSet = true)
	private String deviceCode = "";
	@DatabaseField(columnName=DEVICE_NAME,useGetSet = true)
	private String deviceName = "";
	@DatabaseField(columnName=DEVICERELATION_NAME,useGetSet = true)
	private String deviceRelationName = "";
	@DatabaseField(columnName=DEVICE_HEAD_ID,useGetSet = true)
	private String deviceHeadId = "";
	/**
	 * Both counters start at zero and the setters accept any int, so nothing here keeps them
	 * non-negative.
	 */
	@DatabaseField(columnName=DEVICE_SYSMSG_NUM,useGetSet = true)
	private int deviceSysMsgNum = 0;	
	@DatabaseField(columnName=DEVICE_CHATMSG_NUM,useGetSet = true)
	private int deviceChatMsgNum = 0;	
	
	//get---------------------------
	
	public int getDeviceChatMsgNum() {
		return deviceChatMsgNum;
	}
	
	public String getDeviceCode() {
		return deviceCode;
	}
		
	public String getDeviceHeadId() {
		return deviceHeadId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	

	public String getDeviceRelationName() {
		return deviceRelationName;
	}
	

	public int getDeviceSysMsgNum() {
		return deviceSysMsgNum;
	}

	//set---------------------------

	public void setDeviceChatMsgNum(int deviceChatMsgNum) {
		this.deviceChatMsgNum = deviceChatMsgNum;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setDeviceHeadId(String deviceHeadId) {
		this.deviceHeadId = deviceHeadId;
	}

	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public void setDeviceRelationName(String deviceRelationName) {
		this.deviceRelationName = deviceRelationName;
	}

	public void setDeviceSysMsgNum(int deviceSysMsgNum) {
		this.deviceSysMsgNum = deviceSysMsgNum;
	}

	
}
