/*
 * Runs one automatic SMS/MMS backup pass on a background thread. It reads every local message into
 * a map, removes those recorded as uploaded for the current account, and passes whatever is left
 * to UploadMultiMMS with a reused SMSRcsCallbackImpl. The isBackuping flag stops overlapping runs:
 * it is set before the thread starts and cleared in finally. Preference keys suffixed with the
 * account name keep the previous message count and the last operate time, and status codes are
 * published through GlobalConfig and MessageCenter.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

import android.content.Context;
import android.os.Process;

import com.chinamobile.mcloud.sdk.backup.bean.UploadMultiMMS;
import com.chinamobile.mcloud.sdk.backup.bean.UrlTaskManager;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallbackImpl;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.NotifySMSDataChange;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.util.BackupUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBUploadedSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.util.List;
import java.util.Map;

public class AutoUploadSMSTask {

	private static final String TAG = "AutoUploadSMSTask";
	private Context mContext;
	private String curActivity;
	private boolean isBackuping = false;
	private List<SMSModel> smsLists;
	/**
	 * Assigned only when a run actually starts an upload; until then cancelTask has nothing to
	 * cancel, and afterwards it reaches only the most recent uploader.
	 */
	private UploadMultiMMS uploadMultiMMs;
	/**
	 * Created lazily on the first run that uploads, then reused by every later run of this
	 * instance.
	 */
	private SMSRcsCallbackImpl autoCallBack;
	public AutoUploadSMSTask(Context mContext, String curActivity) {
		this.mContext = mContext;
		this.curActivity = curActivity;
	}

	/**
	 * Treats both null and a zero-size list as nothing to upload.
	 */
	private boolean isEmpty(List<SMSModel> smsList) {
		if (null == smsList || smsList.size() < 1) {
			return true;
		}
		return false;
	}

	/**
	 * 手动取消本次任务
	 */
	public void cancelTask() {
		if (uploadMultiMMs != null) {
			uploadMultiMMs.cancelTask();
		}
	}

	public void startAutoUploadSMS(final boolean isfirst) {
		// A call made while a run is still in progress returns at once without queuing another
		// run.
		if (isBackuping) {
			return;
		}
		isBackuping = true;
		new Thread() {
			@Override
			public synchronized void run() {
				// Background priority keeps the full message scan and the upload setup from
				// competing with the UI thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					LogUtil.i(TAG, "ConfigUtil.getSMSAutoSyncSeting(mContext)：" + BackupUtil.getSMSAutoSyncSeting() + "     ShowSMSUtil.isOperateSucess()："
							+ ShowSMSUtil.isOperateSucess() + "     TransferTaskManager.getInstance(mContext).hasTaskAndNoPause():" + TransferTaskManager.getInstance(mContext).hasTaskAndNoPause() + "   " +
							"UrlTaskManager.getInstance(mContext).hasTaskAndNoPause():" + UrlTaskManager.getInstance(mContext).hasTaskAndNoPause());
					//只在当前没有备份和恢复任务的时候才能自动备份
					if (BackupUtil.getSMSAutoSyncSeting() && ShowSMSUtil.isOperateSucess() && TransferTaskManager.getInstance(mContext).hasTaskAndNoPause() && UrlTaskManager.getInstance(mContext).hasTaskAndNoPause()) {
						LogUtil.i(TAG, "no task in transferlist or all status is failed or pause, so sms auto backup");
						long startOperateTime = System.currentTimeMillis();
						final Map<String, SMSModel> smsMap = SMSUtil.getAllSmsAsMap(mContext);
						//上次自动备份结束对应的短彩信数量
						int lastAutoSmsSize = SharePreferencesUtil.getInt("sms_the_lastest_operate_count" + CloudSdkAccountManager.getUserInfo().getAccount(), smsMap.size());
						//记录本次备份时的短彩信数量
						SharePreferencesUtil.putInt("sms_the_lastest_operate_count" + CloudSdkAccountManager.getUserInfo().getAccount(), smsMap.size());

						if (smsMap.size() > 0) {
							LogUtil.i(TAG, "本地所有smsMap.size ：" + smsMap.size());
						} else {
							LogUtil.i(TAG, "本地所有smsMap  is  null");
						}
						
						// With no local messages the pass records the operate time, publishes the
						// same status code as the nothing-to-upload branch, and returns; finally
						// would also clear the flag.
						if (smsMap.isEmpty()) {
							LogUtil.i(TAG, "没有短彩信需要自动备份");
							SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
							GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
							MessageCenter.getInstance().sendEmptyMessage(-2147483635);
							SharePreferencesUtil.putLong( "sms_the_lastest_operate_time" + CloudSdkAccountManager.getUserInfo().getAccount(), System.currentTimeMillis());
							isBackuping = false;
							return;
						}

						//已经上传的
						Map<String, SMSModel> uploadedSmsMap = DBUploadedSMSUtil.getUploadedSMSLists(mContext,
								CloudSdkAccountManager.getUserInfo().getAccount());
						if (uploadedSmsMap != null && uploadedSmsMap.size() > 0) {
							LogUtil.i(TAG, "已经上传的 uploadedSmsMap.size ：" + uploadedSmsMap.size());
						} else {
							LogUtil.i(TAG, "已经上传的  uploadedSmsMap is  null");
						}
						//没有上传的
						smsLists = SMSUtil.getUnUploadSMS(mContext, smsMap,  uploadedSmsMap);
						
						if (smsLists != null && smsLists.size() > 0) {
							LogUtil.i(TAG, "存在差异的.size ：" + smsLists.size());
						} else {
							LogUtil.i(TAG, "存在差异的.size is null  ");
						}
						//判断是否需要执行备份操作
						if (isEmpty(smsLists) || !BackupUtil.getSMSAutoSyncSeting()) {
							LogUtil.i(TAG, "没有短彩信需要自动备份");
							//自动查询短彩信数量刷新备份时间
							if (smsMap.size() != lastAutoSmsSize) {
								SharePreferencesUtil.putLong( "sms_the_lastest_operate_time" + CloudSdkAccountManager.getUserInfo().getAccount(), System.currentTimeMillis());
							}
							SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
							GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
							MessageCenter.getInstance().sendEmptyMessage(-2147483635);
						} else {
							// The restore check is repeated because the scan can take time; if it
							// now fails, the pass defers to NotifySMSDataChange instead of
							// uploading.
							if (ShowSMSUtil.isOperateSucess()) {
								if (autoCallBack == null) {
									autoCallBack = new SMSRcsCallbackImpl(mContext, curActivity);
								}

								//发通知
								SmsItem smsItem = new SmsItem();
								smsItem.setBackup(true);
								smsItem.setAuto(true);

								SharePreferencesUtil.putLong( "sms_the_lastest_operate_time" + CloudSdkAccountManager.getUserInfo().getAccount(), System.currentTimeMillis());

								// Progress is cleared before the new uploader is built, so it does
								// not start from the previous run's values.
								SmsProgressManager.getInstance().clearProgress();
								uploadMultiMMs = new UploadMultiMMS(
										mContext,
										null,
										ShowSMSUtil.getMsgNodes(mContext, smsLists, true),
										true, autoCallBack, curActivity);
								uploadMultiMMs.backupMsgMsc();
								LogUtil.i(TAG, "UploadMultiMMS  backupMsgMsc");
								UploadMultiMMS.setShowNoticy(true);
								GlobalConfig.getInstance().setSmsBackupStatus(
										-2147483609);
								if (LogUtil.isDebugEnabled()) {
									LogUtil.i(TAG, "开始短彩信自动备份");
								}
								// The notification item is only sent while the app is in the
								// foreground.
								if (!ShowSMSUtil.isBackground(mContext)) {
									MessageCenter.getInstance().sendMessage(-2147483607, smsItem);
								}
							} else {
								LogUtil.i(TAG, "there is restoring, pls wait ...");
								if (BackupUtil.getSMSAutoSyncSeting()) {
									NotifySMSDataChange.sentToAuto();
								}

							}
						}
					} else {
						LogUtil.i(TAG, "there is restoring, pls wait ...");
						// When the entry conditions fail, a later automatic pass is requested
						// through NotifySMSDataChange, but only if auto-sync is still on.
						if (BackupUtil.getSMSAutoSyncSeting()) {
							NotifySMSDataChange.sentToAuto();
						}
					}

				} catch (Exception e) {
					// Any exception during the scan or the upload setup is logged and reported as
					// a failure status code; the flag is still cleared by finally.
					LogUtil.e(TAG, "Class:AutoUploadSMSTask-----Method:run"
							+ "\n获取需备份短彩信失败", e);
					MessageCenter.getInstance().sendEmptyMessage(-2147483610);

				} finally {
					isBackuping = false;
				}
			}
		}.start();

	}
}
