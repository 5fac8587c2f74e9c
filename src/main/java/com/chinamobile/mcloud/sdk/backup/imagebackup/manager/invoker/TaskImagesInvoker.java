/*
 * Drives photo backup and restore for the task manager by turning each task request into calls on
 * BackupTaskManager, the auto-sync logic or a cloud file listing. Backup and restore of a task's
 * own file list update the photo backup status in GlobalConfig, then run on a new thread. One-key
 * backup instead scans the DCIM folders of the mounted cards on the calling thread. When a run
 * cannot start, the code posts a MessageCenter message rather than throwing. The cloud listing
 * helper reports through filesHandler, whose success path restores the listed files.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker;

import android.content.Context;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net.NetMgr;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.CloudFilesHelper;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ICommonCallBack;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.backup.wechat.util.SDCardUtils;
import com.huawei.mcs.ability.net.NetConstant;
import com.huawei.mcs.ability.net.NetInfo;
import com.huawei.mcs.cloud.file.content.ContentInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份任务调用类
 *
 */
public class TaskImagesInvoker implements ITaskInvoker {
    public static final String TAG = "TaskImagesInvoker";

    private Context context;

    private CloudFilesHelper fileHelper;
    private AutoSyncLogic autoLogic;
    private ICommonCallBack filesHandler;

    public TaskImagesInvoker(Context context) {
        this.context = context;
        autoLogic = (AutoSyncLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(IAutoSyncLogic.class);
        // On error this either posts a failure message or, when the network is known and not
        // stable, records a pending photo task; on success it restores the files the helper
        // collected.
        filesHandler = new ICommonCallBack() {
            @Override
            public void onError(String errorMsg) {
                NetInfo netinfo = NetMgr.getInstance().getCurNetInfo();
                // A null network info is treated like a stable network, so the failure is reported
                // rather than deferred.
                if (netinfo == null || NetConstant.NetState.Stable == netinfo.netState) {
                    Message msg = new Message();
                    msg.what = 419430407;
                    msg.arg2 = -1;
                    MessageCenter.getInstance().sendMessage(msg);
                }else {
                    //网络不稳定时记录为待执行任务
                    ((ITasksManagerLogic) LogicBuilder.getInstance(TaskImagesInvoker.this.context)
                            .getLogicByInterfaceClass(ITasksManagerLogic.class))
                            .recordPendding(TaskEnum.TaskActionType.PICS);
                }
            }

            @Override
            public void onSucess() {
                // fileHelper is read when this callback runs, not when it is built, so it must be
                // assigned by the time the helper reports success.
                invokeRestore(fileHelper.getFiles());
            }
        };
        fileHelper = new CloudFilesHelper(this.context, filesHandler, 1);
    }

    @Override
    public void deleteInvoke(TaskItem item) {
        Logger.i(TAG, "backup deleteInvoke");
        BackupTaskManager.getInstance(context).clearTaskSync(1);
        //更新图片备份状态
        GlobalConfig.getInstance().setPhotoBackupStatus(570425345);
    }

    @Override
    public void invokeBackup(final TaskItem item) {
        Logger.i(TAG, "backup invokeBackup");
        //更新图片备份状态
        GlobalConfig.getInstance().setPhotoBackupStatus(570425352);
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                BackupTaskManager.getInstance(context).backupPhotos((List<FileBase>) item.getDatas());
            }
        });
    }

    @Override
    public void invokeBackupAkey(TaskItem item) {
        Logger.i(TAG, "backup invokeBackupAkey");
        List<FileBase> bases = new ArrayList<>();
        // Only each card's DCIM folder and its subfolders are scanned, e.g. a mount at
        // /storage/emulated/0 is searched as /storage/emulated/0/DCIM.
        List<String> scanPathList = new ArrayList<>(SDCardUtils.getMountedSdcards());
        for (String path : scanPathList) {
            path += File.separator + "DCIM";
            if (FileUtil.isFileExist(path)) {
                File dir = new File(path);
                List<File> files = new ArrayList<>();
                searchImageFiles(dir, files);
                for (File f : files) {
                    // Empty and hidden files are dropped; each kept file becomes a FileBase
                    // carrying only its path.
                    if (f.length() > 0 && !f.isHidden()) {
                        FileBase base = new FileBase();
                        base.setPath(f.getPath());
                        bases.add(base);
                    }
                }
            }
        }
        // This runs on the caller's thread, unlike invokeBackup; when no image is found, no backup
        // starts and a message with arg2 -100 reports it.
        if (bases.size() > 0) {
            BackupTaskManager.getInstance(context).backupPhotos(bases);
        } else {
            Message msg = new Message();
            msg.what = 570425349;
            msg.arg1 = 1;
            msg.arg2 = -100;
            MessageCenter.getInstance().sendMessage(msg);
        }
    }

    @Override
    public void invokeBackupAuto(TaskItem item) {
        Logger.i(TAG, "backup invokeBackupAuto");
        // Starts automatic backup for the local path list stored under the same identifier string
        // that is passed as the second argument.
        autoLogic.startPICAutoBackup(
                AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043"),
                "00019700101000000043");
    }

    @Override
    public void invokeRestore(final TaskItem item) {
        Logger.i(TAG, "backup invokeRestore");
        //更新图片备份状态
        GlobalConfig.getInstance().setPhotoBackupStatus(570425353);
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                BackupTaskManager.getInstance(context).restorePhotos((List<FileBase>) item.getDatas());
            }
        });
    }

    /**
     * Converts each ContentInfo2 to a FileBase and starts a restore only when the list is
     * non-empty and TransferUtils allows the download. Otherwise it posts a message with arg2 -102
     * (download refused) or -103 (nothing to restore). contents must be non-null, because the loop
     * iterates it directly.
     */
    protected void invokeRestore(List<ContentInfo2> contents) {
        Logger.i(TAG, "backup invokeRestore");
        List<FileBase> bases = new ArrayList<>();
        for (ContentInfo2 c : contents) {
            bases.add(TransferUtils.convertContentInfo2Base(c));
        }

        if (bases.size() > 0) {
            if (TransferUtils.canDownloadFiles(bases)) {
                BackupTaskManager.getInstance(context).restorePhotos(bases);
            } else {
                Message msg = new Message();
                msg.what = 570425349;
                msg.arg1 = 0;
                msg.arg2 = -102;
                MessageCenter.getInstance().sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.what = 570425349;
            msg.arg1 = 0;
            msg.arg2 = -103;
            MessageCenter.getInstance().sendMessage(msg);
        }
    }

    @Override
    public void invokeRestoreAkey(TaskItem item) {
        Logger.i(TAG, "backup invokeRestoreAkey");
    }

    @Override
    public void pauseTask(TaskItem item) {
        Logger.i(TAG, "backup pauseTask");
        // Pause and resume pass 1, the same argument that deleteInvoke gives clearTaskSync and
        // that the constructor gives CloudFilesHelper.
        BackupTaskManager.getInstance(context).pause(1);
    }

    @Override
    public void resumeTask(TaskItem item) {
        Logger.i(TAG, "backup resumeTask");
        BackupTaskManager.getInstance(context).resume(1);
    }

    /**
     * Walks depth-first and appends each file whose extension BackupFileUtil classes as an image.
     * A directory whose listFiles returns null is skipped, and a plain file passed as dir is
     * tested directly. tif and tiff files are not collected, because the table maps them to other.
     */
    protected void searchImageFiles(File dir, List<File> targetFiles) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    searchImageFiles(f, targetFiles);
                }
            }
        } else {
            if (BackupFileUtil.isImageType(dir.getAbsolutePath()))
                targetFiles.add(dir);
        }
    }

}
