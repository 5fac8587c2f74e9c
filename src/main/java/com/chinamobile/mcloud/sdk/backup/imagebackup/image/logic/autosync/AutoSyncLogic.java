package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync;

import android.content.Context;
import android.os.FileObserver;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.CatalogConstant;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.SyncDirInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.SyncDirTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.AlbumDirectory;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;
import com.chinamobile.mcloud.sdk.backup.logic.BaseLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album auto backup: the folders synced to the album (the syncdir table), the pictures in them
 * that are not backed up yet, a watch on them for new pictures, and the auto task of the task queue.
 */
public class AutoSyncLogic extends BaseLogic implements IAutoSyncLogic {
    private static final String PICS_CATALOG = "00019700101000000043";
    private final List<FileObserver> observers = new ArrayList<>();

    private ITasksManagerLogic tasks() {
        return (ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ITasksManagerLogic.class);
    }

    @Override
    public void finishTask(TaskEnum.TaskActionType type) {
        tasks().finishTask(type);
    }

    /** Queues the album's auto backup task, when the album is synced and no picture task is queued. */
    public void autoBackup() {
        AutoSyncSetting.getInstance().reloadSetting(mContext);
        if (AutoSyncSetting.getInstance().isSyncEnabledByID(PICS_CATALOG) && tasks().hasTask(TaskEnum.TaskActionType.PICS) == null) {
            tasks().addTask(new TaskItem(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP_AUTO));
        }
    }

    /** Backs up the pictures of the folders that are not backed up yet; with none the task ends. */
    public void startPICAutoBackup(List<String> localPaths, String catalogId) {
        List<FileBase> files = notBackedUp(localPaths);
        for (FileBase file : files) {
            file.setCatalogID(catalogId);
            record(file.getPath(), file.getLastModifyTime());
        }
        if (files.isEmpty()) {
            finishTask(TaskEnum.TaskActionType.PICS);
        } else {
            BackupTaskManager.getInstance(mContext).autoBackupPhotos(files);
        }
    }

    /** Reports (570425367) how many pictures of the folders wait for backup (arg1) and how many are backed up (arg2). */
    @Override
    public void getBackupCount(final List<String> localPaths) {
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 570425367;
                msg.arg1 = notBackedUp(localPaths).size();
                msg.arg2 = LocalFileTable.getBackupedCount(mContext, PICS_CATALOG);
                sendMessage(msg);
            }
        });
    }

    public void deleteSyncDir(Context context, String catalogId) {
        SyncDirTable.deleteSyncDir(context, catalogId);
    }

    /** Syncs the chosen albums' folders to the catalog, switched as the album's auto backup is. */
    public void insertSyncDir(Context context, List<AlbumDirectory> directories, String catalogId, long startTime) {
        boolean enabled = AutoSyncSetting.getInstance().isSyncEnabledByID(catalogId);
        for (AlbumDirectory directory : directories) {
            SyncDirInfo info = new SyncDirInfo();
            info.setCatalogID(catalogId);
            info.setCatalogName(CatalogConstant.getCatalogName(catalogId));
            info.setLocalPath(directory.getDirPath());
            info.setEnabled(enabled);
            info.setStartTime(startTime);
            SyncDirTable.insertSyncDir(context, info);
        }
    }

    /**
     * Watches the album's synced folders: a picture written, moved or created there is backed up.
     * A file created empty is still being written; it is taken at its CLOSE_WRITE.
     */
    public synchronized void startPICObserver() {
        stopPICObserver();
        AutoSyncSetting.getInstance().reloadSetting(mContext);
        for (final String path : AutoSyncSetting.getInstance().getPICLocalPathList(PICS_CATALOG)) {
            FileObserver observer = new FileObserver(new File(path), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.CREATE) {
                @Override
                public void onEvent(int event, String name) {
                    if (name != null && BackupFileUtil.isImageType(name) && new File(path, name).length() > 0) {
                        record(path + File.separator + name, new File(path, name).lastModified());
                        BackupTaskManager.getInstance(mContext).autoBackupPhotos(path + File.separator + name);
                    }
                }
            };
            observer.startWatching();
            observers.add(observer);
        }
    }

    /**
     * A picture queued for the auto backup gets its row in the local file table (an auto row, type 0), as the
     * manual backup's pictures do, so that the end of its upload marks it backed up.
     */
    private synchronized void record(String path, long lastModified) {
        if (LocalFileTable.getLocalFile(mContext, path) == null) {
            LocalFileTable.insertLocalFile(mContext, PICS_CATALOG, path, 0, lastModified);
        }
    }

    private synchronized void stopPICObserver() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    /** The album's auto backup switched on (watch and back up its folders) or off. */
    public void updatePICSyncDirInfo(List<String> localPaths, boolean isOpen, String catalogId, boolean isRestore, boolean isCloudMigrate) {
        SyncDirTable.updateSyncDir(mContext, catalogId, isOpen);
        AutoSyncSetting.getInstance().reloadSetting(mContext);
        if (isOpen) {
            startPICObserver();
            tasks().handlePICAutoSetting(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP_AUTO);
        } else {
            stopPICObserver();
        }
    }

    /** Back in the foreground, the pictures taken meanwhile are backed up. */
    public void handleEnteringForeground() {
        autoBackup();
    }

    private List<FileBase> notBackedUp(List<String> localPaths) {
        List<FileBase> files = new ArrayList<>();
        for (String path : localPaths) {
            File[] children = new File(path).listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isFile() && child.length() > 0 && !child.isHidden()
                        && BackupFileUtil.isImageType(child.getPath()) && !LocalFileTable.isBackup(mContext, child.getPath())) {
                    FileBase file = new FileBase();
                    file.setPath(child.getPath());
                    file.setName(child.getName());
                    file.setSize(child.length());
                    file.setLastModifyTime(child.lastModified());
                    file.setFileType("local_picture");
                    files.add(file);
                }
            }
        }
        return files;
    }
}
