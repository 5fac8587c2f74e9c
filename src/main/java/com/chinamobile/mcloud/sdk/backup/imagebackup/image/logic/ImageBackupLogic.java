/*
 * Runs a manual photo and video backup on a new thread. When the list does not come from the
 * database, each file is first recorded in LocalFileTable. Every file then gets a create time
 * taken from EXIF or from the file's modification time. The files are split into videos and
 * images, each group is sorted with FileModifyTimeComparator, and one BACKUP task of type PICS is
 * submitted with the images before the videos. mIsBackuping keeps two runs from overlapping.
 * mStopBackup, set by stopTask, makes the worker cancel the un-uploaded manual entries and exit
 * without adding the task.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.LocalFileInfo;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.FileModifyTimeComparator;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.IImageBackupLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.logic.BaseLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageBackupLogic extends BaseLogic implements Handler.Callback, IImageBackupLogic {

    private static final String TAG = "ImageBackupLogic";
    /**
     * Both flags are volatile because the caller's thread and the worker thread read and write
     * them.
     */
    private volatile boolean mIsBackuping = false;
    private volatile boolean mStopBackup = false;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void backupTask(final List<FileBase> objFileBases, final boolean isDataFromDB) {
        // The check and the set are made under one lock, so two concurrent calls cannot both start
        // a worker; the worker clears the flag when it finishes or stops.
        synchronized (this) {
            if (this.mIsBackuping) {
                return;
            }
            this.mIsBackuping = true;
        }
        
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
        
                List<FileBase> localImage = new ArrayList<>();
                List<FileBase> localVideo = new ArrayList<>();
                List<FileBase> temp = new ArrayList<>();
        
                // A null or empty list adds no task and changes no status; the worker only resets
                // the flag at the end.
                if (objFileBases != null && objFileBases.size() > 0) {
                    GlobalConfig.getInstance().setPhotoBackupStatus(570425351);
                    PhotoProgressManager.getInstance().setCount(objFileBases.size());
                    mIsBackuping = true;
            
                    for (FileBase objFileBase : objFileBases) {
                        // The stop request is checked before each file, so it takes effect between
                        // files; it is reset here so that a later run does not stop at once.
                        if (mStopBackup) {
                            LocalFileTable.cancelUnUploadFileOfManualBackup(mContext);
                            mStopBackup = false;
                            // 停止时不添加备份任务
                            mIsBackuping = false;
                            return;
                        }
                
                        String path = objFileBase.getPath();
                        // For a list not taken from the database, a LocalFileTable row of kind 1
                        // is made to exist for the path. A new row is inserted, or the existing
                        // row is updated with its current state and 0.
                        if (!isDataFromDB) {
                            LocalFileInfo localFileInfo = LocalFileTable.getLocalFile(mContext, path, 1);
                            if (localFileInfo == null) {
                                LocalFileTable.insertLocalFile(mContext,
                                        "00019700101000000043",
                                        path, 0,
                                        objFileBase.getLastModifyTime(),
                                        1,
                                        0);
                            } else {
                                LocalFileTable.updateFileState(mContext, path,
                                        localFileInfo.getFileState(), 0);
                            }
                        }

                        // Each file's create time is overwritten, including files whose list came
                        // from the database.
                        objFileBase.setCreateTime(getModifiedCreateTime(path));
                        // Only the exact type "local_video" counts as video; any other type,
                        // including null, goes to the image list.
                        if ("local_video".equals(objFileBase.getFileType())) {
                            localVideo.add(objFileBase);
                        } else {
                            localImage.add(objFileBase);
                        }
                
                    }
            
                    // Images are appended before videos, so the task processes all images first,
                    // each group ordered by the comparator.
                    if (localImage.size() > 0) {
                        Collections.sort(localImage, new FileModifyTimeComparator());
                        temp.addAll(localImage);
                    }
            
                    if (localVideo.size() > 0) {
                        Collections.sort(localVideo, new FileModifyTimeComparator());
                        temp.addAll(localVideo);
                    }

                    String phoneNum = ConfigUtil.getPhoneNumber();
                    // The time saved is when the task is submitted, not when the upload finishes,
                    // and it is written to both stores under the same phone-number-prefixed key.
                    long lastBackupTime = System.currentTimeMillis();


                    LocalConfigUtil.putLong(mContext, phoneNum + "last_photo_backup_time", lastBackupTime);
                    SharePreferencesUtil.putLong(phoneNum + "last_photo_backup_time",
                            lastBackupTime);
                    ITasksManagerLogic logicByInterfaceClass = (ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ITasksManagerLogic.class);
                    logicByInterfaceClass.addTask(new TaskItem(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP, temp));
                }
        
                mIsBackuping = false;
            }
        });
    }


    @NonNull
    private String getModifiedCreateTime(String path) {
        File file = new File(path);

        String createTime;
        try {
            ExifInterface exif = new ExifInterface(path);
            createTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (createTime == null || "".equals(createTime)) {
                createTime = DateUtil.getDateToS(file.lastModified());
            } else {
                createTime = createTime.replace(":", "").replace(" ", "");
                Long.valueOf(createTime);
            }
        } catch (Exception e) {
            createTime = DateUtil.getDateToS(file.lastModified());
            Logger.e(TAG, e.getMessage());
        }
        // Colons and spaces are stripped again so that the DateUtil fallback takes the same
        // plain-digit form.
        return createTime.replace(":", "").replace(" ", "");
    }

    @Override
    public void stopTask() {
        // A stop is requested only while a backup is running; otherwise the flag is set to false,
        // which clears any earlier request.
        mStopBackup = mIsBackuping;
    }
}
