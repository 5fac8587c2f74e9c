/*
 * Maps generic task invocations onto the calendar logic obtained from LogicBuilder. Every backup
 * and restore variant calls reqFromTask with a flag that is true only for a BACKUP_AUTO action.
 * deleteInvoke cancels the logic, resumeTask resumes it, and pauseTask does nothing.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ICalendarLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;

/**
 * 获取日程数据远程接口调用对象
 */
public class TaskCalenderInvoker implements ITaskInvoker
{

    private ICalendarLogic logic;

    public TaskCalenderInvoker(Context mContext)
    {
        logic = (ICalendarLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ICalendarLogic.class);
    }

    @Override
    public void deleteInvoke(TaskItem td)
    {
        logic.cancel();

    }

    @Override
    public void invokeBackup(TaskItem td)
    {
        // Both a one-key backup and an auto backup end up here, and only BACKUP_AUTO passes true.
        logic.reqFromTask(td.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);
    }

    @Override
    public void invokeBackupAkey(TaskItem td)
    {
        invokeBackup(td);
    }

    @Override
    public void invokeBackupAuto(TaskItem td)
    {
        invokeBackup(td);
    }

    @Override
    public void invokeRestore(TaskItem td)
    {
        // Makes the same call with the same flag as invokeBackup.
        logic.reqFromTask(td.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);
    }

    @Override
    public void invokeRestoreAkey(TaskItem td)
    {
        invokeRestore(td);
    }

    /**
     * Pausing has no effect on the calendar logic.
     */
    @Override
    public void pauseTask(TaskItem td)
    {

    }

    @Override
    public void resumeTask(TaskItem td)
    {

        logic.resume();
    }

}
