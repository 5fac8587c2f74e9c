package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;

import java.util.List;

/** The manual photo and video backup, reached through LogicBuilder (ImageBackupLogic). */
public interface IImageBackupLogic {

    void backupTask(List<FileBase> objFileBases, boolean isDataFromDB);

    void stopTask();
}
