package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;

import java.util.List;

/** The album auto-sync logic, reached through LogicBuilder. */
public interface IAutoSyncLogic {

    /** A backup of this kind has ended. */
    void finishTask(TaskEnum.TaskActionType type);

    /** Reports how many pictures of the folders wait for backup. */
    void getBackupCount(List<String> localPaths);
}
