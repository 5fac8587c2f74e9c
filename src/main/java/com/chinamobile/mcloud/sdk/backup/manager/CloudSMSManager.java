/*
 * Pages short messages from the cloud or from the device, 20 per page, and reports progress to a
 * Handler by message code. It pages either conversation threads (type "1") or message bodies
 * (types "2" and "1,2"). getNetSMS(String) resets to page 1 and empties the list, and
 * getNextNetSMS then fetches later pages. Both go through getNetSMS(int,int,String), which starts
 * a GetLocalSMSTask or a GetCloudSMSTask with the shared getCloudCallback. That callback appends
 * results, clears isGetting, advances the page number and marks the end when a page comes back
 * short.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.sms.FailSMS;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSPageModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.util.DBSMSFailUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.huawei.mcs.base.constant.McsError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 云端短信管理类
 * 
 */
public class CloudSMSManager {
	// 用来获取联系人分目录的类型
	public static final String DATA_CLOUND_THREAD = "1";
	// 用来获取短信正文的类型
	public static final String DATA_CLOUND_SMS_BYTHREAD = "2";
	// 用来获取短信正文的类型
	public static final String DATA_GET_AND_SEND = "1,2";

	// 当前页面类型，分目录还是正文
	private String mShowType;
	// 分目录id
	private String mThreadId;
	private Context mContext;
	private boolean isHasNextPage;
	/**
	 * Blocks getNextNetSMS while a request is outstanding; the callback clears it on success and
	 * on failure.
	 */
	private boolean isGetting;
	private SMSPageModel pageModel;
	private List<SMSThreads> curSMSThreadLists;
	private List<SMSModel> curSMSLists;
	private List<FailSMS> failSMSs;
	private boolean mIsLoal = false;
	// 回调handler
	private WeakReference<Handler> mHandler;

	public CloudSMSManager(Context context,
			Handler h,
			String type,
			String threadId,
			boolean isLocal) {
		this.mContext = context.getApplicationContext();
		// The Handler is held weakly, so once it is released sendMsm silently sends nothing.
		this.mHandler = new WeakReference<Handler>(h);
		this.mShowType = type;
		this.mThreadId = threadId;
		this.mIsLoal = isLocal;
		// Only the list for the constructor type is created; getNetSMS(String) creates it again
		// for whatever type it is given.
		if (DATA_CLOUND_THREAD.equals(mShowType)) {
			curSMSThreadLists = new ArrayList<SMSThreads>();
		} else {
			curSMSLists = new ArrayList<SMSModel>();
		}
	}
	
	/**
	 * Shared by both task kinds; the finish methods can be called from a worker thread that the
	 * tasks start.
	 */
	private GetCloudSMSTask.GetSMSCallback getCloudCallback = new GetCloudSMSTask.GetSMSCallback() {

		@Override
		public void failed(McsError error) {
			// Socket and HTTP errors always send the cloud error code and show a toast only while
			// the app is in the foreground. Other errors send a code chosen by local or cloud
			// mode.
			if (error == McsError.SocketError || error == McsError.HttpError) {
				sendMsm(-2147483617);
				if (!ShowSMSUtil.isBackground(mContext)) {
					ToastUtil.showDefaultToast(mContext,
							mContext.getString(R.string.backup_cloud_error_sms));
				}
				isGetting = false;
			} else {
				if (mIsLoal == true) {
					sendMsm(-2147483610);
				} else {
					sendMsm(-2147483617);
				}
				isGetting = false;
			} 
		}

		@Override
		public void finishSMS(List<SMSModel> list,String showType) {
			// Results for a type other than the current mShowType are dropped without touching the
			// list, the page number or isGetting.
			if(!showType.equals(mShowType)){
				return;
			}
			// 加载完毕
			if (list.size() < pageModel.getPageSize()) {
				// A page shorter than the page size means the end; for example, 13 messages on a
				// page of 20 stop further getNextNetSMS fetches.
				isHasNextPage = false;
			}
			// Fail flags are set before the messages are added, so the Handler's receiver sees
			// them already marked.
			checkSMSFail(list);
			curSMSLists.addAll(list);
			if (mIsLoal == true) {
				sendMsm(-2147483631);
			} else {
				sendMsm(-2147483647);
			}
			isGetting = false;
			// 页数加一
			pageModel.setPageNo(pageModel.getPageNo() + 1);
		}

		@Override
		public void finishThread(List<SMSThreads> list,String showType) {
			if(!showType.equals(mShowType)){
				return;
			}
			// In local mode the end test uses the number carried by the first thread, not the list
			// size. An empty local list falls to the size test (0 < 20) and ends paging.
			boolean isOver = false;
			if(mIsLoal == true && list != null && list.size() > 0){
				int finishNum = list.get(0).getNumber();
				if(finishNum < pageModel.getPageSize() ){
					isOver = true;
				}
			}else{
				if(list != null && list.size() < pageModel.getPageSize() ){
					isOver = true;
				}
			}
			if(isOver){
				isHasNextPage = false;
			}
			
			curSMSThreadLists.addAll(list);
			if (mIsLoal == true) {
				sendMsm(-2147483631);
			} else {
				sendMsm(-2147483647);
			}
			isGetting = false;
			// The page number advances only on success; after a failure it stays, so the next
			// getNextNetSMS asks for the same range again.
			pageModel.setPageNo(pageModel.getPageNo() + 1);
		}

		@Override
		public void getLocalFailed() {
		}
	};
	
	/**
	 * Loads the failed-message records for the current account on the first call and caches them
	 * for this manager. Each message whose id equals a record's sms id is flagged; the cost is the
	 * message count times the record count.
	 */
	private void checkSMSFail(List<SMSModel> list) {
		if (failSMSs == null) {
			failSMSs = DBSMSFailUtil.getSMSFailLists(mContext,
					2,
					CloudSdkAccountManager.getUserInfo().getAccount());
		}
		for (SMSModel model : list) {
			for (FailSMS sms : failSMSs) {
				if (model.getId().equals(sms.getSmsId())) {
					model.setFail(true);
					break;
				}
			}
		}
	}

	private void sendMsm(int msm) {
		if (mHandler != null && mHandler.get() != null) {
			Message msg = mHandler.get().obtainMessage();
			msg.what = msm;
			msg.sendToTarget();
		}
	}

	/**
	 * 根据起止位置获取本地或云端的短信.
	 * 
	 * @param start
	 * @param end
	 * @param showType
	 */
	public void getNetSMS(int start, int end, String showType) {
		// Local queries get start - 1, so the first page 1..20 becomes 0..20 for the device query
		// while the cloud request keeps 1..20.
		if (mIsLoal == true) {
			 new GetLocalSMSTask(mContext, start - 1, end, getCloudCallback,
					 showType,mThreadId).getLocalSMSTask();
		} else {
			new GetCloudSMSTask(mContext, start, end, getCloudCallback,showType,mThreadId)
			 .getCloudSMSTask();
		}
	}

	/**
	 * 获取第一页短信()
	 * @param showType
	 */
	public void getNetSMS(String showType) {
		// Resets paging to page 1 with size 20 and replaces the list, so earlier results are
		// discarded rather than appended to.
		mShowType = showType;
		pageModel = new SMSPageModel(20, 1);
		if (DATA_CLOUND_THREAD.equals(mShowType)) {
			curSMSThreadLists = new ArrayList<SMSThreads>();
		} else {
			// 当前加载的短信列表
			curSMSLists = new ArrayList<SMSModel>();
		}
		isHasNextPage = true;
		// A fetch already in progress is not waited for; the flag is set again, and a late result
		// from it is still appended if its type matches.
		if (isGetting == true) {
			isGetting = false;
		}
        isGetting = true;
        // The first range is 1 to pageNo * pageSize, which is 1 to 20.
        getNetSMS(1, pageModel.getPageNo()
                * pageModel.getPageSize(), showType);
	}

	/**
	 * 获取云端下一页短信
	 * @param showType
	 */
	public void getNextNetSMS(String showType) {
		// Page n covers (n - 1) * 20 + 1 to n * 20; after the first page pageNo is 2, which gives
		// 21 to 40.
		if (!isGetting && isHasNextPage) {
			isGetting = true;
			getNetSMS((pageModel.getPageNo() - 1)
					* pageModel.getPageSize() + 1, pageModel.getPageNo()
					* pageModel.getPageSize(),showType);
		}
	}

	public List<SMSModel> getSMSLists() {
		return curSMSLists;
	}

	public List<SMSThreads> getThreadLists() {
		return curSMSThreadLists;
	}

	public boolean hasNextPage() {
		return isHasNextPage;
	}

	/**
	 * Lets the caller set or clear the in-flight flag directly, which decides whether
	 * getNextNetSMS will fetch.
	 */
	public void setGetting(boolean b){
		this.isGetting = b;
	}
	
}
