package com.chinamobile.mcloud.sdk.backup.contacts.logic.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskAction;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskActionType;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

import java.util.List;

/** The contacts backup's task queue, as ContactsLogic reaches it through LogicBuilder. */
public interface ITasksManagerLogic extends ILogic {
    void addTask(TaskItem item);

    void cancelAutoTask(TaskActionType type, TaskAction action);

    void deleteTask(String taskId);

    void finishTask(TaskActionType type);

    TaskItem getRuningItem(TaskActionType type);

    List<TaskItem> getTaskList();

    void handleAutoSetting(TaskActionType type);

    void handleNetworkChange();

    void handlePICAutoSetting(TaskActionType type, TaskAction action);

    TaskItem hasTask(TaskActionType type);

    void pauseTask(TaskActionType type);

    void quit();

    void recordPendding(TaskActionType type);

    void resumeTask(TaskActionType type);
}
