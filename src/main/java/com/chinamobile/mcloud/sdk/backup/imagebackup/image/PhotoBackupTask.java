/*
 * Runs photo backup and restore jobs on top of BaseBackupTask by handing path, id and time arrays
 * to BackupTaskManager2, then reports progress, finish and cancel to the rest of the SDK. Each
 * start method resets currentProgress so the next progress callback is published. Progress, finish
 * and cancel each pick a message code from the task type and the auto-backup flag, and store it as
 * the photo backup status in GlobalConfig. They also update the shared PhotoProgressManager
 * counters, which finish and cancel reset.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.BaseBackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.transfer.task.BackupTaskManager2;

import java.util.List;

public class PhotoBackupTask extends BaseBackupTask {
	private static final String TAG = "PhotoBackupTask";
	/**
	 * Last progress value published; -1 marks that nothing has been published since the last
	 * start, so the first report is never treated as a repeat.
	 */
	private float currentProgress = -1f;

	public PhotoBackupTask(Context context) {
		super(context);

	}

	@Override
	protected String getParentCatalogId() {
		return "00019700101000000043";
	}

	@Override
	protected void backupBakTask(String[] localPaths, String[] remoteIds,
								 String parentId, boolean realtime) {
		currentProgress = -1f;
		BackupTaskManager2.getInstance().backup(localPaths, remoteIds, parentId,
				TransferUtils.convertInt2Quality(context), realtime);
	}

	/**
	 * Same as the overload above, but without a parent catalog id, so null is passed on to the
	 * transfer manager.
	 */
	@Override
	protected void backupBakTask(String[] localPaths, String[] remoteIds,
			boolean realtime) {
		currentProgress = -1f;
		BackupTaskManager2.getInstance().backup(localPaths, remoteIds, null,
				TransferUtils.convertInt2Quality(context), realtime);
	}

	@Override
	protected void backupBakTaskWithTime(String[] localPaths,
			String[] remoteIds, String[] remoteTimes, String parentId,
			boolean realtime) {
		currentProgress = -1f;
		BackupTaskManager2.getInstance().backupWithTime(localPaths, remoteIds,
				remoteTimes, parentId, TransferUtils.convertInt2Quality(context), realtime);
	}

	@Override
	protected void restoreBakTask(String[] localPaths, String[] remoteIds,
								  String[] remoteTimes) {
		currentProgress = -1f;
		BackupTaskManager2.getInstance().restorePhotos(localPaths, remoteIds, remoteTimes, null);
	}

	@Override
	protected void onCancel() {
		// getCancelWhat records the cancel status and clears the shared progress before the
		// message goes out.
		BackupTaskManager.getInstance(context).sendEmptyMesage(getCancelWhat());
	}

	@Override
	protected void onProgress(float presents) {
		// Exact float comparison drops callbacks that repeat the last value, so a message is only
		// sent when progress changes.
		if (currentProgress == presents) {
			return;
		}
		currentProgress = presents;
		// Files neither succeeded nor failed yet; for example totalSize 10, sucesss 3 and fail 1
		// give 6.
		int remaining = totalSize - (sucesss + fail);
		int total = totalSize;

		// The fraction becomes a whole percent, truncated: 0.457 gives 45.
		PhotoProgressManager.getInstance().setPhotoBackupProgress(
				(int) (presents * 100));
		PhotoProgressManager.getInstance().setCount(remaining);
		PhotoProgressManager.getInstance().setSucessCount(sucesss);

		PhotoProgressManager.getInstance().setTotalCount(total);
		PhotoProgressManager.getInstance().setTaskType(taskType);
		// getProgressWhat also writes the chosen code to GlobalConfig as the photo backup status
		// before the message is sent.
		sendProgressMessag(getProgressWhat());
		if (type == TransNode.Type.backup) {

		} else {
		}
	}

	@Override
	protected String getDownloadPath(List<FileBase> files) {
		return "";
	}

	@Override
	protected void onFinish(String msg) {
		((IAutoSyncLogic)  LogicBuilder.getInstance(context).getLogicByInterfaceClass(IAutoSyncLogic.class)).finishTask(TaskEnum.TaskActionType.PICS);
		int what = getFinishWhat();
		sendFinishMessag(what);

		GlobalConfig.getInstance().setPhotoBackupStatus(what);
		// Resets the shared progress values once the final status has been recorded.
		PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
		PhotoProgressManager.getInstance().setSucessCount(0);
		PhotoProgressManager.getInstance().setCount(0);
		PhotoProgressManager.getInstance().setTaskType(-1);
	}

	/**
	 * A restore always maps to one code, and a backup picks one of two codes by isBackupAuto;
	 * these two backup codes are the same ones getCancelWhat uses.
	 */
	protected int getFinishWhat() {
		if (type == TransNode.Type.restore) {
			return 570425345;
		}
		return isBackupAuto ? 570425357
				: 570425349;
	}

	protected int getProgressWhat() {
		int what = 0;
		if (type == TransNode.Type.restore) {
			what = 570425347;
		} else if (isBackupAuto) {
			what = 570425358;
		} else {
			what = 570425351;
		}
		GlobalConfig.getInstance().setPhotoBackupStatus(what);
		return what;
	}

	protected int getCancelWhat() {
		int what = 0;
		if (type == TransNode.Type.restore) {
			what = 570425362;
		} else if (isBackupAuto) {
			what = 570425357;
		} else {
			what = 570425349;
		}
		GlobalConfig.getInstance().setPhotoBackupStatus(what);
		PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
		PhotoProgressManager.getInstance().setCount(0);
		PhotoProgressManager.getInstance().setTaskType(-1);
		return what;
	}
}
