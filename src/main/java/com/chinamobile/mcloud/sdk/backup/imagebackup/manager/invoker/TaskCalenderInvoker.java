/*
 * Adapts task requests to the calendar logic that LogicBuilder returns when the object is
 * constructed. Backup and restore requests both call reqFromTask with a flag that is true only for
 * BACKUP_AUTO actions. Delete cancels the logic, resume resumes it, and the one-key variants reuse
 * the plain backup and restore paths.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ICalendarLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;

/**
 * 备份任务调用类
 *
 */
public class TaskCalenderInvoker implements ITaskInvoker {
    /**
     * 日历备份恢复逻辑
     */
    private ICalendarLogic logic;

    /**
     * The logic is fetched once here and kept in the field, so every invoke method after
     * construction acts on this one instance.
     */
    public TaskCalenderInvoker(Context context) {
        //初始化逻辑
        logic = (ICalendarLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(ICalendarLogic.class);
    }

    @Override
    public void deleteInvoke(TaskItem item) {
        logic.cancel();
    }

    @Override
    public void invokeBackup(TaskItem item) {
        logic.reqFromTask(item.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);
    }

    @Override
    public void invokeBackupAkey(TaskItem item) {
        invokeBackup(item);
    }


    @Override
    public void invokeBackupAuto(TaskItem item) {
        invokeBackup(item);
    }

    @Override
    public void invokeRestore(TaskItem item) {
        logic.reqFromTask(item.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);
    }

    @Override
    public void invokeRestoreAkey(TaskItem item) {
        invokeRestore(item);
    }


    @Override
    public void pauseTask(TaskItem item) {

    }

    @Override
    public void resumeTask(TaskItem item) {
        logic.resume();
    }

}
