package com.chinamobile.mcloud.sdk.backup.contacts.logic.manager.invoker;

import com.chinamobile.mcloud.sdk.backup.contacts.logic.manager.TaskItem;

/** Runs the tasks of one type for the contacts task queue. */
public interface ITaskInvoker {
    void invokeBackup(TaskItem task);

    void invokeBackupAkey(TaskItem task);

    void invokeBackupAuto(TaskItem task);

    void invokeRestore(TaskItem task);

    void invokeRestoreAkey(TaskItem task);

    void resumeTask(TaskItem task);

    void pauseTask(TaskItem task);

    void deleteInvoke(TaskItem task);
}
