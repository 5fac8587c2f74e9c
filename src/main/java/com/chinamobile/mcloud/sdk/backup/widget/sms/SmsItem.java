/*
 * Plain holder for the inputs of one SMS action: an action name, the full message and thread
 * lists, the selection in three forms (message list, MsgNode array, thread id array) and three
 * flags. Getters return and setters store the very references given, so a change made to a list or
 * array through either side is seen by both.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.List;

public class SmsItem {
	/**
	 * Every reference field stays null until its setter is called, and the flags start false.
	 */
	private String actionName;

	private List<SMSModel> smsListAll;
	private List<SMSModel> smsListSelect;
	private List<SMSThreads> threadListAll;
	private MsgNode[] smsNodesSelect;
	private String[] threadIdsSelect;
	
	
	/**
	 * The flags are not checked against each other or against the selection fields here, so each
	 * can be set independently.
	 */
	private boolean isAll;
	private boolean isAuto;
	private boolean isBackup;
	
	public String getActionName() {
		return actionName;
	}
	public List<SMSModel> getSmsListAll() {
		return smsListAll;
	}
	public List<SMSModel> getSmsListSelect() {
		return smsListSelect;
	}
	public MsgNode[] getSmsNodesSelect() {
		return smsNodesSelect;
	}
	public String[] getThreadIdsSelect() {
		return threadIdsSelect;
	}
	public List<SMSThreads> getThreadListAll() {
		return threadListAll;
	}
	public boolean isAll() {
		return isAll;
	}
	public boolean isAuto() {
		return isAuto;
	}
	public boolean isBackup() {
		return isBackup;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}
	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}
	public void setBackup(boolean isBackup) {
		this.isBackup = isBackup;
	}
	public void setSmsListAll(List<SMSModel> smsListAll) {
		this.smsListAll = smsListAll;
	}
	public void setSmsListSelect(List<SMSModel> smsListSelect) {
		this.smsListSelect = smsListSelect;
	}
	public void setSmsNodesSelect(MsgNode[] smsNodesSelect) {
		this.smsNodesSelect = smsNodesSelect;
	}
	public void setThreadIdsSelect(String[] threadIdsSelect) {
		this.threadIdsSelect = threadIdsSelect;
	}
	public void setThreadListAll(List<SMSThreads> threadListAll) {
		this.threadListAll = threadListAll;
	}
}
