/*
 * Reads one range of short messages or conversation threads from the device through SMSUtil. It
 * reports them through the same GetSMSCallback as the cloud task. Thread lists are queried on a
 * new thread, while message lists are queried and delivered on the calling thread. matchResult
 * then adds contact names to messages and calls finishThread or finishSMS.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取本地短信task，负责短信列表和分目录的获取
 */
public class GetLocalSMSTask {
	private Map<String, String> allContacts;
	private List<SMSThreads> smsThreadLists;
	private List<SMSModel> smsLists;
	private int start;
	private int end;
	private Context mContext;
	private GetCloudSMSTask.GetSMSCallback callback;
	// 标记是分目录还是短信列表
	private String mShowtype;
	private String mThreadID;

	public GetLocalSMSTask() {
	}

	public GetLocalSMSTask(Context mContext,
			int start,
			int end,
			GetCloudSMSTask.GetSMSCallback callback,
			String showType,
			String threadId) {
		this.mContext = mContext;
		this.start = start;
		this.end = end;
		this.callback = callback;
		this.mShowtype = showType;
		this.mThreadID = threadId;

		if (CloudSMSManager.DATA_CLOUND_THREAD.equals(mShowtype)) {
			smsThreadLists = new ArrayList<SMSThreads>();
		} else {
			smsLists = new ArrayList<SMSModel>();
		}
		allContacts = SMSUtil.getContactAllForCloud(mContext);
	}

	public void getLocalSMSTask() {
		if (CloudSMSManager.DATA_CLOUND_THREAD.equals(mShowtype)) {
			getlistMsgSession(start, end);
		} else {
			getlistMsg(start, end, mThreadID);
		}
	}
	
	/**
	 * Thread results are passed on without name lookup. For messages, dashes and spaces are
	 * stripped before the contact lookup, so "12 34-56" is looked up as "123456"; a miss stores
	 * the original, unstripped address.
	 */
	private void matchResult() {
		if (CloudSMSManager.DATA_CLOUND_THREAD.equals(mShowtype)) {
			if (callback != null) {
				callback.finishThread(smsThreadLists, mShowtype);
			}
		} else if (CloudSMSManager.DATA_GET_AND_SEND.equals(mShowtype)
				|| CloudSMSManager.DATA_CLOUND_SMS_BYTHREAD.equals(mShowtype)) {
			if (callback == null) {
				return;
			}
			for (SMSModel sms : smsLists) {
				String phone = sms.getAddress();
				String namePhone = null;
				if (!FileNameUtils.isBlank(phone)) {
					phone = phone.replaceAll("-", "");
					phone = phone.replaceAll(" ", "");
					if ((allContacts != null)&& (!FileNameUtils.isBlank(sms.getAddress()))
							&& (allContacts.get(phone) != null)) {
						namePhone = allContacts.get(phone);
					} else {
						namePhone = sms.getAddress();
					}
					sms.setPersonName(namePhone);
				}
			}

			callback.finishSMS(smsLists, mShowtype);
		}
	}

	
	/**
	 * description: 获取短信列表
	 * 
	 * @param start
	 * @param end
	 * @param threadId 传null时获取全部短信，不为null时不处理
	 */
	public void getlistMsg(int start, int end, String threadId) {
		// A non-null threadId does nothing: no query runs and no callback is made.
		if(threadId == null){
			smsLists = SMSUtil.getAllSMSAndMMS(mContext, start, end);
			matchResult();
		}
		
	}

	/**
	 * 根据起止位置查询短信分目录列表
	 * @param startNum 起始位置
	 * @param endNum 结束位置
	 */
	public void getlistMsgSession(final int startNum, final int endNum) {
		// The thread query runs off the calling thread, so finishThread arrives on this new
		// thread.
		new Thread() {
			public void run() {
				smsThreadLists = SMSUtil.getAllSMSThread(mContext, startNum, endNum);
				matchResult();
				super.run();
			}			
		}.start();
	}
}
