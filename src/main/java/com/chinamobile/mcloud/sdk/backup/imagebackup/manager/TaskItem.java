/*
 * Describes one queued backup or restore job: its kind, action, payload, network limit, sizes,
 * progress and status. Each instance gets its own id from StringUtil.getOID when it is built. The
 * remaining fields are plain state set through setters, none of which check their values or update
 * other fields.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import com.chinamobile.mcloud.sdk.base.util.StringUtil;

public class TaskItem {

    private TaskEnum.TaskAction action;
    private TaskEnum.TaskActionType type;
    private TaskEnum.TaskNetLimit netLimit = TaskEnum.TaskNetLimit.NO_LIMIT;
    /**
     * Untyped payload, so callers must know which type each kind of task stores.
     */
    private Object datas;
    private int doneSize;
    private int totolSize;
    /**
     * Starts as UNSTART, or as WIFIWAITING when the four-argument constructor receives WIFI_LIMIT.
     */
    private TaskEnum.TaskStatus status = TaskEnum.TaskStatus.UNSTART;
    private int progresss = 0;
    private boolean isInvokered = false;
    private String taskId;
    private boolean isPendding = false;

    /**
     * Each call draws a new id, so two items built with identical arguments still differ by
     * taskId.
     */
    public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action) {
        this.action = action;
        this.type = type;

        taskId = StringUtil.getOID();
    }

    public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action, Object datas) {
        this(type, action);
        this.datas = datas;
    }

    /**
     * Sets the limit and datas after delegating to the two-argument constructor. Only WIFI_LIMIT
     * changes the starting status.
     */
    public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action, Object datas, TaskEnum.TaskNetLimit netLimit) {
        this(type, action);
        this.netLimit = netLimit;
        this.datas = datas;

        if(netLimit== TaskEnum.TaskNetLimit.WIFI_LIMIT){
            this.status = TaskEnum.TaskStatus.WIFIWAITING;
        }
    }

    public TaskEnum.TaskAction getAction() {
        return action;
    }

    public Object getDatas() {
        return datas;
    }

    public int getDoneSize() {
        return doneSize;
    }

    public int getProgresss() {
        return progresss;
    }

    public TaskEnum.TaskStatus getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTotolSize() {
        return totolSize;
    }

    public TaskEnum.TaskActionType getType() {
        return type;
    }

    public boolean isInvokered() {
        return isInvokered;
    }

    public boolean isPendding(){
        return isPendding;
    }

    /**
     * Derived from netLimit, so it reflects setNetLimit at once.
     */
    public boolean isWifiLimit() {
        return netLimit == TaskEnum.TaskNetLimit.WIFI_LIMIT;
    }

    public void setAction(TaskEnum.TaskAction action) {
        this.action = action;
    }

    public void setDatas(Object datas) {
        this.datas = datas;
    }

    public void setDoneSize(int doneSize) {
        this.doneSize = doneSize;
    }

    public void setInvokered(boolean invokered) {
        isInvokered = invokered;
    }

    /**
     * Changes only the limit and leaves status as it is. An item created without a limit keeps
     * UNSTART after switching to WIFI_LIMIT.
     */
    public void setNetLimit(TaskEnum.TaskNetLimit netLimit) {
        this.netLimit = netLimit;
    }

    public void setPendding(boolean isPendding) {
        this.isPendding = isPendding;
    }

    public void setProgresss(int progresss) {
        this.progresss = progresss;
    }

    public void setStatus(TaskEnum.TaskStatus status) {
        this.status = status;
    }

    public void setTotolSize(int totolSize) {
        this.totolSize = totolSize;
    }

    public void setType(TaskEnum.TaskActionType type) {
        this.type = type;
    }
}
