package com.chinamobile.mcloud.sdk.backup.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

/** The task list logic the SMS backup records a pending run in; the module registers none under this name. */
public interface ITasksManagerLogic extends ILogic {
    void recordPendding(TaskEnum.TaskActionType type);
}
