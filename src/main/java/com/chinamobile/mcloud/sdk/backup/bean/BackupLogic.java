/*
 * Runs SMS and MMS backup, restore and cloud deletion by handing message lists to upload, download
 * and delete workers, then reacting to their callbacks. The backup and restore callback objects
 * file a finish record, build a summary toast from the total, failed and duplicate counts, add a
 * timeline event and set a status code in GlobalConfig. Progress and status reach the screens
 * through sendEmptyMessage, inherited from BasicLogic. The showToast flag is shared by every
 * callback, so a cancel keeps later callbacks silent until showToast(true) is called again. The
 * context must be set, by the constructor or by init, before any operation runs.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.activity.BlankSmsActivity;
import com.chinamobile.mcloud.sdk.backup.bean.sms.BaseSMSTask;
import com.chinamobile.mcloud.sdk.backup.bean.sms.FailSMS;
import com.chinamobile.mcloud.sdk.backup.bean.sms.ITimeLineLogic;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallback;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallbackImpl;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.IBackupLogic;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.logic.BasicLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.DBSMSFailUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil.CancelType;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackage;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.operation.BackupMsgOperation;
import com.huawei.mcs.cloud.msg.operation.RestoreMsgOperation;
import com.huawei.tep.utils.StringUtils;

import java.util.List;

public class BackupLogic extends BasicLogic implements IBackupLogic {
	private Context mContext;
	/**
	 * Cleared by cancelMsgBackupRestore; the screens set it again through showToast before each
	 * backup or restore.
	 */
	private boolean showToast = true;
	public static final int MESSAGE_SMS_BACKUP_HAS_FAILED = 1001101;
	/**
	 * Bound to the main looper, so hasBackupFailed runs on the UI thread even when the backup
	 * finishes on a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SMS_BACKUP_HAS_FAILED:
				hasBackupFailed();
				break;
			default:
				break;
			}
		}
		
	};

	public BackupLogic(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/** LogicBuilder makes the logic without arguments, then hands it the context through init. */
	public BackupLogic() {
		super();
	}

	@Override
	public void init(Context context) {
		super.init(context);
		this.mContext = context;
	}

	@Override
	public void showToast(boolean show) {
		showToast = show;
	}

	private String readSharedFile(String key, String defValue) {
		return SharePreferencesUtil.getString(key, defValue);
	}

	/**
	 * Shared callback for ordinary backups. The backup methods use it unless the caller asks for
	 * an RCS callback.
	 */
	private SMSRcsCallback smsRcsCallback = new SMSRcsCallback() {

		@Override
		public void sendMsg(Message message) {
			sendMessage(message);
		}

		@Override
		public void finish(int smsSucc, int smsFail, int smsTotal, int dupliNum,String backupTaskId) {
			// Derived success count, for example total 10, duplicates 3, failed 2 gives 5. It can
			// be negative, such as total 2, duplicates 2, failed 1 giving -1, and the record is
			// filed with that raw value.
			int othersucc = smsTotal - dupliNum - smsFail;
			GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
			CloudSdkRecordPackage rp = RecordPackageUtils.getInstance().get("30300006");
			rp.builder().setDefault(mContext).setCount(othersucc).setOther(String.format("filenum:%d", othersucc));
			rp.finish(true);
			int succ = othersucc;
			// succ is clamped to 0 only inside this block. With showToast false, a negative count
			// stays negative and the timeline step below is skipped.
			if (showToast) {
				if (succ < 0) {
					succ = 0;
				}
				// All three counts at zero means nothing was sent, so the no-data toast replaces
				// the summary.
				if (smsTotal == 0 && 0 == dupliNum && 0 == smsFail) {
					ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.sms_backup_nodate));

				} else if (!(BaseSMSTask.isShowNoticy() && ShowSMSUtil.isBackground(mContext))) {
					StringBuffer sbInfo =  new StringBuffer();
					sbInfo.append(mContext.getString(R.string.sms_backup_finish));
					if (succ > 0) {
						sbInfo.append("，" + mContext.getString(R.string.sms_backup_succ_num) + succ + "条");
					}
					if (smsFail > 0) {
						sbInfo.append("，" + mContext.getString(R.string.sms_backup_fail_num) + smsFail + "条");
					}
					if (dupliNum > 0) {
						sbInfo.append("，" + mContext.getString(R.string.sms_backup_dupli_num) + dupliNum + "条");
					}
					ToastUtil.showDefaultToast(mContext, sbInfo.toString());
				}
			} 
			
			// The 1100 ms delay gives the toast time to show before the failure screen can open.
			// That screen opens only if UploadMultiMMS recorded failed IDs.
			handler.sendEmptyMessageDelayed(MESSAGE_SMS_BACKUP_HAS_FAILED, 1100);
			// 时间线
			if (succ >= 0) {
				ITimeLineLogic service = (ITimeLineLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(
						ITimeLineLogic.class);
				if (service != null) {
					// smsSucc is used only in this log line. The event itself carries the derived
					// count.
					LogUtil.d(TAG, "do backup sms succ timeLine event by manual" + " num:" + smsSucc);
					service.newEvent(null, readSharedFile("phone_number", ""),
							25, null, null, null, succ);
				}
			}
		}

		@Override
		public void failSMS(List<FailSMS> failsms) {
			penddingToast(CancelType.backupMsg);
		}

		@Override
		public void cancel() {
			backupCanceled();
		}
	};

	/**
	 * Restore callbacks. Every end path (finish, cancel, and failure with a non-null list) ends in
	 * setSMSdefaultAPP.
	 */
	private SMSRcsCallback restoreCallback = new SMSRcsCallback() {
		@TargetApi(19)
		private void setSMSdefaultAPP() {
			LogUtil.d(TAG, "setSMSdefaultAPP");
			String defaultAPP = "";
			if(android.os.Build.VERSION.SDK_INT >= 21){
				defaultAPP = Telephony.Sms.getDefaultSmsPackage(mContext);
			}
			String defaultAPP_pref = SharePreferencesUtil.getString("default_sms_app", "");
			String packageName = mContext.getPackageName();
			LogUtil.d(TAG, "defaultAPP = " + defaultAPP_pref + " packageName = " + packageName);
			if(android.os.Build.VERSION.SDK_INT >= 21 && !StringUtils.isEmpty(packageName) && !packageName.equals(defaultAPP_pref)){
				if(packageName.equals(defaultAPP)){
					Intent intent = new Intent(mContext,BlankSmsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("restore", 1);
					mContext.startActivity(intent);
				}
			}
		}
		
		@Override
		public void sendMsg(Message message) {
			sendMessage(message);
		}

		@Override
		public void finish(int minus, int smsFail, int smsTotal, int dupliNum,String backupTaskId) {
			// Same derivation as in backup: total minus duplicates minus failed. The first
			// parameter is not read.
			int othersucc = smsTotal - dupliNum - smsFail;
			// 还原完成上报
			CloudSdkRecordPackage rp = RecordPackageUtils.getInstance().get("30300007");
			rp.builder().setDefault(mContext).setCount(othersucc).setOther(String.format("filenum:%d", othersucc));
			rp.finish(true);
			int succ = othersucc;
			/** 提示、通知 */
			if (showToast) {
				if (succ < 0) {
					succ = 0;
				}
				// Unlike backup, restore has no separate no-data toast. Zero counts still give the
				// bare finish message.
				if (!(BaseSMSTask.isShowNoticy() && ShowSMSUtil.isBackground(mContext))) {
					StringBuffer sbInfo = new StringBuffer();
					sbInfo.append(mContext.getString(R.string.sms_restore_finish));
					if (succ > 0) {
						sbInfo.append("，" + mContext.getString(R.string.sms_backup_succ_num) + succ + "条");
					}

					if (smsFail > 0) {
						sbInfo.append("，" + mContext.getString(R.string.sms_backup_fail_num) + smsFail + "条");
					}
					if(dupliNum > 0){
						sbInfo.append("，" + mContext.getString(R.string.sms_backup_dupli_num) + dupliNum + "条");
					}
					ToastUtil.showDefaultToast(mContext, sbInfo.toString());
				}
			} 
			ITimeLineLogic service = (ITimeLineLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(
					ITimeLineLogic.class);
			if (service != null && succ >= 0) {
				LogUtil.d(TAG, "do restore sms succ timeLine event by manual");
				service.newEvent(null, readSharedFile("phone_number", ""),
						31, null, null, null, succ);
			}
			setSMSdefaultAPP();
		}

		@Override
		public void failSMS(List<FailSMS> failsms) {
			penddingToast(CancelType.restoreMsg);
			// A null list still sets the pending status, but it leaves the default SMS app check
			// alone.
			if (failsms != null) {
				setSMSdefaultAPP();
			}
		}

		@Override
		public void cancel() {
			GlobalConfig.getInstance().setSmsBackupStatus(-2147483633);
			if (showToast && !ShowSMSUtil.isBackground(mContext)) {
				ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.sms_restore_cancel));
			}
			setSMSdefaultAPP();
		}
	};

	@Override
	public void backupMMSCallback(List<SMSModel> allSMS, List<SMSModel> modifySMS,boolean needRcsCallback,String backupTrackId) {
			if (allSMS != null) {
				LogUtil.d(TAG, "backupMMSCallback was called");
				sendEmptyMessage(-2147483628);
				deleteDBFailSMS(allSMS,0);
				if(needRcsCallback){
					SMSRcsCallbackImpl impl = new SMSRcsCallbackImpl(mContext, backupTrackId);
					 new  UploadMultiMMS(mContext, null, ShowSMSUtil.getMsgNodes(mContext, allSMS, true), needRcsCallback, impl,backupTrackId).backupMsgMsc();
				}else{
					
				new UploadMultiMMS(mContext, null, ShowSMSUtil.getMsgNodes(mContext, allSMS, true), needRcsCallback, smsRcsCallback,backupTrackId).backupMsgMsc();
				}
			} else {
				// A null list is logged as the all-local case. It clears every failure record for
				// the account and passes null IDs and nodes to UploadMultiMMS.
				LogUtil.d(TAG, "backupMMSCallback loacl all called");
				sendEmptyMessage(-2147483628);
				deleteDBFailSMSALL();
				new UploadMultiMMS(mContext, null, null,  needRcsCallback,smsRcsCallback,backupTrackId).backupMsgMsc();
			}
	}


	@Override
	public void backupMsgBySession(String[] id, List<SMSModel> allSMS, List<SMSThreads> allThreads, String backupTaskID) {
		LogUtil.d(TAG, "backupMsgBySession was called");
		if (id != null) {
			sendEmptyMessage(-2147483628);
			MsgNode[] nodes = ShowSMSUtil.getMsgNodes(mContext, allSMS, true);
			deleteDBFailSMS(allSMS,0);
			// The failure records for allSMS were already removed above, before this branch. The
			// full path then clears the remaining records as well.
			if (allThreads == null || id.length != allThreads.size()) { 
				new UploadMultiMMS(mContext,id, nodes, false, smsRcsCallback, backupTaskID).backupMsgMsc();
			}else{
				deleteDBFailSMSALL();
				new UploadMultiMMS(mContext, null, null, false, smsRcsCallback, backupTaskID).backupMsgMsc();
			}
		}
	}

	@Override
	public void cancelMsgBackupRestore(CancelType type) {
		showToast = false;
		try {
			switch (type) {
			case backupMsg:
				if (ShowSMSUtil.isBackuping() || ShowSMSUtil.isBackupPendding()) {
					LogUtil.d(TAG," call backup msg cancel");
					BackupMsgOperation.getInstance().cancel();					
				}
				break;
			case restoreMsg:
				if (ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding()) {
					LogUtil.d(TAG, " call restore msg cancel");
					RestoreMsgOperation.getInstance().cancel();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restoreMsg(MsgNode[] nodes, String[] id, String restoreTaskId) {
		LogUtil.d(TAG, "restoreMsg was called ");
		// 开始还原
		sendEmptyMessage(-2147483626);
		// Progress and the end result arrive through restoreCallback.
		new DownloadMultiMMs(mContext, id, nodes, restoreCallback, restoreTaskId).restoreMsgMsc();

	}

	@Override
	public void deleteMsgCallback(String[] id, MsgNode[] nodes, List<SMSModel> allSMS) {
		new DeleteCloudMMS(mContext, id, allSMS, new DeleteCloudMMS.DeleteSMSCallback() {
			@Override
			public void deleteSucceed(String[] id, List<SMSModel> allSMS) {
				LogUtil.d(TAG, "deleteSucceed ");
				GlobalConfig.getInstance().setSmsBackupStatus(-2147483614);
				if (id != null && id.length >= 1) {
					if ((allSMS != null && allSMS.size() >= 1) || id.length > 1) {
						sendEmptyMessage(-2147483622);
						return;
					}
					if (id.length == 1) {
						sendEmptyMessage(-2147483620);
					}
				} else if ((allSMS != null && allSMS.size() > 1)) {
					sendEmptyMessage(-2147483622);
					return;
				} else if (allSMS != null && allSMS.size() == 1) {
					sendEmptyMessage(-2147483627);
				}
				return;
			}

			@Override
			public void deleteFailed(McsError status) {
				LogUtil.d(TAG, "deleteFailed ");
				GlobalConfig.getInstance().setSmsBackupStatus(-2147483614);
				sendEmptyMessage(-2147483623);
				if (!ShowSMSUtil.isBackground(mContext)) {
						// Socket and HTTP errors get one message and all other errors get the
						// other. The toast appears only while the app is in the foreground.
						int resId = (status == McsError.SocketError || status == McsError.HttpError) ? R.string.backup_cloud_del_error_sms
								: R.string.backup_cloud_del_error_sms_b;
						ToastUtil.showDefaultToast(mContext, mContext.getString(resId));
				
				}
			}
		}).deleteMsgMsc();

	}

	/**
	 * Called from the backup callback's cancel. It shows a toast only if showToast is still set
	 * and the app is in the foreground.
	 */
	private void backupCanceled() {
		GlobalConfig.getInstance().setSmsBackupStatus(-2147483611);
		sendEmptyMessage(-2147483611);
		if (showToast && !ShowSMSUtil.isBackground(mContext)) {
			ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.sms_backup_cancel));
		}
	}

	/**
	 * Backup sends its status through this logic's sendEmptyMessage. Restore sends its status
	 * through the MessageCenter singleton.
	 */
	private void penddingToast(CancelType cancelType) {
		switch (cancelType) {
		case backupMsg:
			GlobalConfig.getInstance().setSmsBackupStatus(-2147483613);
			sendEmptyMessage(-2147483613);
			break;
		case restoreMsg:
			GlobalConfig.getInstance().setSmsBackupStatus(-2147483612);
			MessageCenter.getInstance().sendEmptyMessage(-2147483612);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Bundle key that marks the failure screen as opened from the SMS backup.
	 */
	public static final String BAUKUP_FAILED_IS_FROM_SMS = "failed_from_sms";
	
	private void hasBackupFailed() {
		if(UploadMultiMMS.failSMSIDList!= null &&  UploadMultiMMS.failSMSIDList.size()>0){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("com.chinamobile.mcloud.client.ui.backup.sms.showbackupfailactivity");
			bundle.putBoolean(BAUKUP_FAILED_IS_FROM_SMS, true);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}
	
	private static final String TAG = BackupLogic.class.getSimpleName();
	
	/**
	 * Compares allSMS against the stored failure list for the saved phone number. Each message
	 * removes at most one record, the first with the same ID whose type equals opType. allSMS is
	 * iterated only when that list is non-empty.
	 */
	private void deleteDBFailSMS(List<SMSModel> allSMS,int opType) {
		List<FailSMS>  filSmsList =  DBSMSFailUtil.getSMSFailLists(mContext,1,readSharedFile("phone_number", ""));
		if(filSmsList != null && filSmsList.size()>0){
			for (SMSModel smsModel : allSMS) {
				for (FailSMS failSMS : filSmsList) {
					if(smsModel.getId().equals(failSMS.getSmsId()) && opType == failSMS.getType()){
						DBSMSFailUtil.remove(mContext,smsModel.getId(),readSharedFile("phone_number", ""),failSMS.getType());
						break;
					}
				}
			}
		}
		
	}
	
	private void deleteDBFailSMSALL() {
		// Clears the records by the signed-in account name, not by the phone_number preference
		// that deleteDBFailSMS uses.
		DBSMSFailUtil.deleteAll(mContext, CloudSdkAccountManager.getUserInfo().getAccount());
	}
}
