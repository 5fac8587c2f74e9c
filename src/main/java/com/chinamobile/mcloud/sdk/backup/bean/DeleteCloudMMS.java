/*
 * Deletes messages from the cloud store on a background thread and reports the outcome.
 * deleteMsgMsc turns the cloud list into MsgNode entries, builds one flagged-nodes delete
 * operation that covers those nodes and the session ids, and runs it with msgCallback as its
 * listener. msgCallback sends an error event to delFailed and a success event to deleSucc. Both
 * set the same global SMS backup status and tell the DeleteSMSCallback. On success, the
 * per-session uploaded markers in the local database are also cleared on a further new thread.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.util.DBUploadedSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.widget.sms.ThreadRunner;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.factory.MsgOperationFactory;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.operation.DeleteMsgOperation;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DeleteCloudMMS implements Observer {
	private static final String TAG = "DeleteCloudMMS";

	private String[] sessionIds;
	private List<SMSModel> smsCloudList;
	private Context mContext;
	private DeleteSMSCallback callback;


	public DeleteCloudMMS(Context context, String[] sessionIds, List<SMSModel> smsCloudList, DeleteSMSCallback callBack) {
		this.callback = callBack;
		this.mContext = context;
		this.sessionIds = sessionIds;
		this.smsCloudList = smsCloudList;
	}

	/**
	 * 删除本地数据库按会话id记录的标记
	 */
	private void delDBUploadedBySession(String[] sessionIds) {
		// A null or empty array does nothing; each session id is deleted for the account of the
		// current user, which is looked up again for every id.
		if (null != sessionIds && sessionIds.length > 0) {
			for (String sessionId : sessionIds) {
				DBUploadedSMSUtil.delete(mContext, sessionId, CloudSdkAccountManager.getUserInfo().getAccount());
			}
		}
	}

	private void delFailed(McsError error) {
		GlobalConfig.getInstance().setSmsBackupStatus(-2147483614);
		if (null != callback) {
			callback.deleteFailed(error); //删除失败
		}
	}

	private void deleSucc() {
		GlobalConfig.getInstance().setSmsBackupStatus(-2147483614);
		LogUtil.d(TAG, "批量删除短彩信成功");
		// The success callback fires only when there is at least one session id or one cloud
		// message; with both empty the status is still reset but the caller hears nothing.
		if (null != callback && (null != sessionIds && sessionIds.length > 0
				|| null != smsCloudList && smsCloudList.size() > 0)) {
			callback.deleteSucceed(sessionIds, smsCloudList); //删除成功
		}
		// The database cleanup starts after the callback and on its own thread, so the caller is
		// notified before the local markers are gone.
		ThreadRunner.runInNewThread(new Runnable() {
			@Override
			public void run() {
				delDBUploadedBySession(sessionIds);
			}
		});
	}

	private MsgCallback msgCallback = new MsgCallback() {

		@Override
		public int msgCallback(Object invoker, McsOperation operation, McsEvent event, BatchInfo batchInfo, MsgNode[] nodes) {
			// Only error and success are acted on; any other event is ignored, and 0 is returned
			// in every case.
			switch (event) {
				case error:
					if (operation.result.mcsError != McsError.SocketError || McsError.HttpError != operation.result.mcsError) {
					}
					delFailed(operation.result.mcsError);
					break;
				case success:
					deleSucc();
					break;
				default:
					break;
			}
			return 0;
		}
	};

	public void deleteMsgMsc() {
		ThreadRunner.runInNewThread(new Runnable() {

			@Override
			public void run() {
				List<SMSModel> filterList = smsCloudList;
				MsgNode[] nodes = ShowSMSUtil.getMsgNodes(mContext, filterList, false);
				// The Runnable, not this object, is passed as the invoker, and the operation is
				// executed on this background thread.
				DeleteMsgOperation operation = (DeleteMsgOperation) MsgOperationFactory.createFlaggedNodesOperation(
						this, nodes, sessionIds, false, msgCallback);
				operation.exec();
			}
		});
	}


	@Override
	public void update(Observable o, Object arg) {
	}

	/**
	 * Supplied by the caller; deleteSucceed receives the same arrays that were given to the
	 * constructor.
	 */
	public interface DeleteSMSCallback {
		/**
		 * 删除成功
		 */
		void deleteSucceed(String[] sessionIds, List<SMSModel> smsCloudList);

		/**
		 * 删除失败
		 */
		void deleteFailed(McsError error);
	}
}
