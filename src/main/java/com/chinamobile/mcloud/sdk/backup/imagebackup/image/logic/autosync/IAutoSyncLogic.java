package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;

/** The album auto-sync logic, reached through LogicBuilder. */
public interface IAutoSyncLogic {

    /** A backup of this kind has ended. */
    void finishTask(TaskEnum.TaskActionType type);
}
