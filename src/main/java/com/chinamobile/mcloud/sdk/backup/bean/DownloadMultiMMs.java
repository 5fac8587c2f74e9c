/*
 * Restores a batch of cloud messages to the device on a background thread and tracks its progress.
 * restoreMsgMsc sets the global status and resets the recover progress, then runs a group-nodes
 * restore operation with msgCallback as its listener. Each progress or success event unpacks the
 * counters from BatchInfo.ids into fields and into the SmsProgressManager singleton. Progress
 * events also compute a percentage and collect failed nodes into failSMSs. Success pushes 100
 * percent, hands failed entries to the SMSRcsCallback, calls finish and records the restore time;
 * cancel resets the status and posts a cancel message.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.sms.BaseSMSTask;
import com.chinamobile.mcloud.sdk.backup.bean.sms.FailSMS;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallback;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSResult;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.widget.sms.ThreadRunner;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.factory.MsgOperationFactory;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.operation.RestoreMsgOperation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DownloadMultiMMs extends BaseSMSTask implements Observer {
	private static final String TAG = "DownloadMultiMMs:";

	private int restoreTotal; //短彩信恢复总数
	private int restoreProgress; //短彩信恢复进度
	private int restoreFailed = 0; //短彩信恢复失败个数
	private int restoreDupli = 0; //短彩信恢复重复个数
	private int restoreSucc = 0; //短彩信恢复成功个数
	private int localTotal;  //本地总数量
	private int md5Total;  //计算md5总数量

	private String curActivity; //来自当前页面
	private MsgNode[] smsNodes; //恢复条目
	private String[] threadIdList; //恢复条目

    /**
     * 保存恢复失败的短彩信条目
     */
	private Map<String, MsgNode> failSMSs; //失败条目

	public DownloadMultiMMs(Context context, String[] threadIdList, MsgNode[] smsNodes, SMSRcsCallback callBack, String curActivity) {
		this.mContext = context;
		this.callback = callBack;
		this.threadIdList = threadIdList;
		this.smsNodes = smsNodes;
		this.curActivity = curActivity;
		setShowNoticy(true); //下载恢复中
	}


	/**
	 * Expects ids to hold at least seven counters in the order total, progress, failed, duplicate,
	 * success, local total and md5 total; a shorter array throws ArrayIndexOutOfBoundsException. A
	 * null ids leaves the fields and the manager as they were, so the values from the previous
	 * event carry over.
	 */
	private void getIntParam(BatchInfo batchInfo) {
		if (null != batchInfo.ids) {
			restoreTotal = batchInfo.ids[0];
			restoreProgress = batchInfo.ids[1];
			restoreFailed = batchInfo.ids[2];
			restoreDupli = batchInfo.ids[3];
			restoreSucc = batchInfo.ids[4];
			localTotal = batchInfo.ids[5];
			md5Total = batchInfo.ids[6];
			
			// Only the total, failed and success counts are passed on to the progress manager.
			SmsProgressManager.getInstance().setAllBackupToal(batchInfo.ids[0]);
			SmsProgressManager.getInstance().setAllBackupFailed(batchInfo.ids[2]);
			SmsProgressManager.getInstance().setAllBackupSucced(batchInfo.ids[4]);
		}
	}

	private void restoreCancel() {
		GlobalConfig.getInstance().setSmsBackupStatus(-2147483633);
		SmsProgressManager.getInstance().sendEmptyMessage(-2147483604);
		MessageCenter.getInstance().sendEmptyMessage(-2147483604);
		LogUtil.d(TAG, "批量恢复短彩信取消");
		// restoreCancel and restoreSucc call callback with no null check, so the constructor must
		// receive a non-null callback.
		callback.cancel();
		setShowNoticy(false);
	}

	/**
	 * Uses integer math. When there is a local total, the md5 pass gives up to 5 points and the
	 * restore gives up to 95. For example, md5Total 40 of localTotal 80 gives 2, and
	 * restoreProgress 30 of restoreTotal 60 gives 47, so 49. With no local total, the restore
	 * alone scales to 100, and with both totals zero the progress stays 0.
	 */
	private void restoreProgress(int restoreTotal, int restoreSucc, int restoreProgress, int restoreFailed, int md5Total, int localTotal) {
		int progress = 0;
		if(localTotal > 0){
			progress = progress + md5Total * 5 / localTotal + (restoreTotal > 0 ? restoreProgress * 95 / restoreTotal : 0);
		}else if(restoreTotal > 0){
			progress = restoreProgress * 100 / restoreTotal;
		}
		
		SmsProgressManager.getInstance().setSmsRecoverProgress(progress);
	}

	private void restoreSucc() {
		GlobalConfig.getInstance().setSmsBackupStatus(-2147483633);
		MessageCenter.getInstance().sendEmptyMessage(-2147483633);
		SmsProgressManager.getInstance().setSmsRecoverProgress(100);
		// Failed entries are forwarded only if progress events collected some before success
		// arrived.
		if (null != failSMSs && !failSMSs.isEmpty()) {
			saveFailSMSToDB();
		}
		LogUtil.d(TAG, "批量恢复短彩信成功");
		callback.finish(restoreProgress, restoreFailed, restoreTotal, restoreDupli, curActivity);
		SMSResult smsResult = new SMSResult();
		smsResult.setTotalNum(restoreTotal);
		smsResult.setSuccNum(restoreSucc);
		smsResult.setDupliNum(restoreDupli);
		smsResult.setFailedNum(restoreFailed);

        // The logged success count is total minus failed, so duplicates count as successes; for
        // example total 10 and failed 2 logs 8.
        LogSMSUtil.setDataToLog(mContext, 2, restoreTotal - restoreFailed, restoreFailed, 2);
        // Saves the completion time, in epoch milliseconds, under a local config key.
        LocalConfigUtil.putLong(mContext, "last_sms_restore_time", Calendar.getInstance().getTimeInMillis()); 
	}

	/**
	 * Creates the map on first use and keeps the first failed node seen for each msgId. Later
	 * copies of that id are ignored, so repeated progress events that carry the same nodes do not
	 * add entries; null nodes are skipped.
	 */
	private void saveFailSMS(MsgNode[] nodes) {
		if (null != nodes) {
			if(failSMSs == null){
				failSMSs = new HashMap<>();
			}
			for (MsgNode node : nodes) {
				if(node.result == MsgNode.Result.fail && !failSMSs.containsKey(node.msgId)){
					failSMSs.put(node.msgId ,node);
				}
			}
		}
		
		
	}

	private void saveFailSMSToDB() {
		List<FailSMS> failSMSDBs = new ArrayList<FailSMS>();
		for (Map.Entry<String, MsgNode> entry : failSMSs.entrySet()) {
			FailSMS failSMS = new FailSMS();
			failSMS.setSmsId(entry.getKey());
			failSMS.setDescription(entry.getValue().result.toString());
			failSMS.setOpType(2);
			// The string form of msgType must parse as an integer; otherwise Integer.valueOf
			// throws NumberFormatException and failSMS is never called.
			failSMS.setType(Integer.valueOf(entry.getValue().msgType.toString()));
			failSMSDBs.add(failSMS);
		}
		
		if (null != callback && !failSMSDBs.isEmpty()) {
			callback.failSMS(failSMSDBs);
		}
	}

	private MsgCallback msgCallback = new MsgCallback() {
		@Override
		public int msgCallback(Object invoker, McsOperation operation, McsEvent event, BatchInfo batchInfo, MsgNode[] nodes) {
			switch (event) {
				case started:
					LogUtil.d(TAG, "received started state from SDK");
					break;
				case progress:
					// The restoring status is set again on each progress event, but only while the
					// utility reports a pending restore.
					if (ShowSMSUtil.isRestorePendding()) {
						GlobalConfig.getInstance().setSmsBackupStatus(-2147483634);
					}
					getIntParam(batchInfo);
					restoreProgress(restoreTotal, restoreSucc, restoreProgress, restoreFailed, md5Total, localTotal);
					// Failed nodes are gathered only once the failure counter from this event is
					// positive.
					if (restoreFailed > 0) {
						saveFailSMS(nodes);
					}
					break;
				case success:
					LogUtil.d(TAG, "received success state from SDK");
					getIntParam(batchInfo);
					// When there is nothing to restore, the manager's success count is forced to
					// 1, overriding the 0 that getIntParam just stored.
					if(restoreTotal == 0){
						SmsProgressManager.getInstance().setAllBackupSucced(1);
					}
					restoreSucc();
					break;
				// Errors are only logged; the status set at start remains and no callback is made.
				case error:
					LogUtil.d(TAG, "received error state from SDK");
					break;
				case resumed:
					LogUtil.d(TAG, "received resumed state from SDK");
					break;
				case paused:
					LogUtil.d(TAG, "received paused state from SDK");
					break;
				case canceled:
					LogUtil.d(TAG, "received canceled state from SDK");
					restoreCancel();
					break;
				case pendding:
					LogUtil.d(TAG, "received pendding state from SDK");
					// A pending event passes null to failSMS, so implementations must accept null.
					callback.failSMS(null);
					break;
				default:
					break;
			}
			return 0;
		}
	};

	public void restoreMsgMsc() {
		ThreadRunner.runInNewThread(new Runnable() {

			@Override
			public void run() {
				// Status and progress are reset before the operation starts, so a percentage left
				// over from an earlier run is not shown.
				GlobalConfig.getInstance().setSmsBackupStatus(-2147483634);
				SmsProgressManager.getInstance().setSmsRecoverProgress(0);
				RestoreMsgOperation restoreOperation = (RestoreMsgOperation) MsgOperationFactory.createGroupNodesOperation(
						this, smsNodes, threadIdList, msgCallback);//批量恢复短彩信
				restoreOperation.exec();
				LogUtil.d(TAG, "restoreMsgMsc was called");
			}
		});
	}



	@Override
	public void update(Observable o, Object arg) {
	}
}
