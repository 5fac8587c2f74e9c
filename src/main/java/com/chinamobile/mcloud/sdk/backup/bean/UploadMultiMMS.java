/*
 * Runs a backup of SMS/MMS conversations through the SDK's BackupMsgOperation on a background
 * thread and turns its callbacks into app state. backupMsgMsc resets the shared progress counters,
 * then builds and executes the operation with msgCallback as listener. Progress events copy the
 * SDK's counts from BatchInfo into fields and SmsProgressManager, collect failed nodes into the
 * static failSMSIDList, and store the other nodes as uploaded on another thread. Success and
 * cancel events clear the auto-backup wait flag, publish a status code through GlobalConfig and
 * MessageCenter, and notify the SMSRcsCallback. The static backupMsg lets cancelTask stop the most
 * recently started operation.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.sms.BaseSMSTask;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallback;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSResult;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.util.BackupUtil;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBUploadedSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.widget.sms.ThreadRunner;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.factory.MsgOperationFactory;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.operation.BackupMsgOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UploadMultiMMS extends BaseSMSTask implements Observer {

	private static final String TAG = "UploadMultiMMS:";
	/**
	 * Static and shared by every instance; cleared at each start in backupMsgMsc and appended to
	 * by progress callbacks.
	 */
	public static List<SMSModel> failSMSIDList = new ArrayList<SMSModel>();
	private static final int MAX_PROGRESS = 100;

	/**
	 * Counts filled by getIntParam; backUpProgress holds the succeeded count, not a percentage.
	 */
	private int backUpProgress = 0;
	private int backUpFailed = 0;

	private int backUpDupli = 0;

	private int backUpTotal;

	private boolean isFirstStart = false;
	private boolean isAuto = false;
	/**
	 * Static so cancelTask can reach the operation most recently started by any instance.
	 */
	private static BackupMsgOperation backupMsg = null;

	private String curActivity = null;

	public UploadMultiMMS(Context mContext, String[] threadIdList, MsgNode[] smsNodes, boolean isAuto,
			SMSRcsCallback callback, String curActivity) {
		this.mContext = mContext;
		this.threadIdList = threadIdList;
		this.smsNodes = smsNodes;
		this.callback = callback;
		this.isAuto = isAuto;
		this.curActivity = curActivity;
		// The notice flag starts on here and is switched off by the success and cancel handlers.
		this.setShowNoticy(true);
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	private void recordPenddingToTask() {
		ITasksManagerLogic logic = (ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ITasksManagerLogic.class);
		if (null != logic) {
			logic.recordPendding(TaskEnum.TaskActionType.SMS);
		}
	}

	private void saveFailSMS(MsgNode[] nodes, int bakeFailNum) {
		if ( nodes != null ) {
			try {
				// An exception while converting a node ends the loop, but models already added
				// stay in the list.
				for (MsgNode node : nodes) {
					if (node.result == MsgNode.Result.fail) {
						SMSModel sms = ShowSMSUtil.nodeToSMSModel(mContext, node);
						failSMSIDList.add(sms);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void backuUpCancelSucc() {
		SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
		GlobalConfig.getInstance().setSmsBackupStatus(-2147483611);
		MessageCenter.getInstance().sendEmptyMessage(-2147483611);
		// The callback hears about the cancel only when automatic SMS sync is turned off.
		if (!BackupUtil.getSMSAutoSyncSeting()) {
			LogUtil.d(TAG, "backup was canceled");
			callback.cancel();
		}
		this.setShowNoticy(false);

	}

	public void backuUpSucc() {

		LogUtil.d(TAG, "短彩信备份成功" );

		SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
		GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
		MessageCenter.getInstance().sendEmptyMessage(-2147483635);
		// The timestamp key includes the phone number, so each account keeps its own
		// last-operation time.
		SharePreferencesUtil.putLong("sms_the_lastest_operate_time"+ConfigUtil.getPhoneNumber(mContext), System.currentTimeMillis());

		callback.finish(backUpProgress, backUpFailed, backUpTotal, backUpDupli, curActivity);

		SMSResult result = new SMSResult();
		result.setTotalNum(backUpTotal);
		result.setSuccNum(backUpProgress);
		result.setDupliNum(backUpDupli);
		result.setFailedNum(backUpFailed);

		this.setShowNoticy(false);

		// Succeeded is derived as total minus failed, so duplicates count as success: total 100
		// with 5 failed logs 95.
		LogSMSUtil.setDataToLog(mContext, 1,
				(backUpTotal - backUpFailed), backUpFailed, 1);

	}

	private void backUpProgress(final int backuped, final int total, int failNum){

		try {
			// Duplicates are left out of the percentage: 30 done and 10 failed of 80 gives 100 *
			// 40 / 80 = 50. A total of 0 throws ArithmeticException, which the catch absorbs, so
			// only the recording thread below still runs.
			int process = 100 * (backuped + failNum) / total;
			SmsProgressManager.getInstance().setSmsBackupProgress(process);

		} catch (Exception e) {
			e.printStackTrace();
		}


		// The nodes field is read before the thread starts, so a later callback cannot replace
		// this batch.
		final MsgNode[] batch = nodes;
		ThreadRunner.runInNewThread(new Runnable() {
			@Override
			public void run() {

				if(batch != null && batch.length > 0){
					try{
						for(MsgNode node : batch){
							if(node != null && node.result != MsgNode.Result.fail){
								SMSModel model = ShowSMSUtil.nodeToSMSModel(mContext, node);
								DBUploadedSMSUtil.insert(mContext,model, ConfigUtil.getPhoneNumber(mContext));
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * Single listener for the operation; every event returns 0 and only success, canceled,
	 * pendding and progress change state.
	 */
	private MsgCallback msgCallback = new MsgCallback() {

		@Override
		public int msgCallback(Object arg0, McsOperation opt, McsEvent event,
				BatchInfo info, MsgNode[] rets) {

			switch (event) {
				case started:
					LogUtil.d(TAG, "received started state from SDK");
					// isFirstStart is set only for automatic backups while the notice flag is on,
					// and success resets it.
					if (!isFirstStart) {
						if ( BaseSMSTask.isShowNoticy() ) {

							if (isAuto) {
								isFirstStart = true;
							}
						}
					}
					break;
				case success:
					LogUtil.d(TAG, "received success state from SDK");
					isFirstStart = false;
					getIntParam(info);
					nodes = rets;
					backuUpSucc();

					break;

				case paused:
					LogUtil.d(TAG, "received paused state from SDK");
					break;
				case canceled:
					LogUtil.d(TAG, "received canceled state from SDK");

					backuUpCancelSucc();
					break;
				case pendding:
					LogUtil.d(TAG, "received pendding state from SDK");
					recordPenddingToTask();
					// A pending batch is recorded as a pending SMS task and reported to the caller
					// as a failure with no details.
					callback.failSMS(null);
					break;
				case error:
					LogUtil.d(TAG, "received error state from SDK");
					break;
				case progress:
					LogUtil.d(TAG, "received progress state from SDK");

					// While a backup is marked pending, progress switches the status to the same
					// code a manual start uses.
					if (ShowSMSUtil.isBackupPendding()) {
						GlobalConfig.getInstance()
								.setSmsBackupStatus(-2147483636);
					}

					getIntParam(info);

					// Failed nodes are collected only when the SDK reports at least one failure.
					if(backUpFailed > 0){
						saveFailSMS(rets, info.ids[3]);
					}

					nodes = rets;
					backUpProgress(backUpProgress, backUpTotal, backUpFailed);
					break;
				case resumed:
					LogUtil.d(TAG, "received resumed state from SDK");
					break;
			}
			return 0;
		}
	};

	/**
	 * Latest node array from a success or progress event; backUpProgress copies it before starting
	 * its thread.
	 */
	private MsgNode[] nodes;

	private String[] threadIdList;
	private MsgNode[] smsNodes;

	/**
	 * Requires info.ids to hold at least four values: total, succeeded, duplicate and failed, in
	 * that order.
	 */
	private void getIntParam(BatchInfo info) {
		backUpTotal = info.ids[0];
		backUpProgress = info.ids[1];
		backUpDupli = info.ids[2];
		backUpFailed = info.ids[3];

		SmsProgressManager.getInstance().setAllBackupToal(info.ids[0]);
		SmsProgressManager.getInstance().setAllBackupFailed(info.ids[3]);
		SmsProgressManager.getInstance().setAllBackupSucced(info.ids[1]);
	}


	public void backupMsgMsc() {
		ThreadRunner.runInNewThread(new Runnable() {
			@Override
			public void run() {

				try {
					// Progress and counters are zeroed before the operation exists, so the display
					// shows no leftovers from the previous run.
					SmsProgressManager.getInstance().setSmsBackupProgress(0);

					if (isAuto) {
						GlobalConfig.getInstance()
								.setSmsBackupStatus(-2147483609);
					} else {
						GlobalConfig.getInstance()
								.setSmsBackupStatus(-2147483636);
					}

					SmsProgressManager.getInstance().setAllBackupToal(0);
					SmsProgressManager.getInstance().setAllBackupFailed(0);
					SmsProgressManager.getInstance().setAllBackupSucced(0);

					if (failSMSIDList != null) {
						failSMSIDList.clear();
					}

					LogUtil.d(TAG, "backupMsgMsc     backupMsg.exec();");
					// When smsNodes is given the operation works on those nodes; threadIdList
					// names the conversations to back up.
					backupMsg = (BackupMsgOperation) MsgOperationFactory
							.createNodesOperation(this,
									smsNodes, threadIdList, // 要备份的所有会话
									msgCallback);

					backupMsg.exec();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void cancelTask() {
		// Does nothing before the first start; afterwards it cancels the last operation even if
		// that run has already finished.
		if (backupMsg != null) {
			LogUtil.d(TAG, " call auto backup msg cancel");
			backupMsg.cancel();
		}
	}



}
