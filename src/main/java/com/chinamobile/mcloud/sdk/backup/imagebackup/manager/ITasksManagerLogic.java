package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskAction;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskActionType;

import java.util.List;

/** The photo backup's task queue, reached through LogicBuilder (TasksManagerLogic). */
public interface ITasksManagerLogic {

    void addTask(TaskItem info);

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
