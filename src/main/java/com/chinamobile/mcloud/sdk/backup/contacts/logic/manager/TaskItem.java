/*
 * Holds the state of one backup or restore job queued by TasksManagerLogic: its type and action,
 * an id taken from ConfigUtil.getOID() when built, an opaque data payload, and mutable fields for
 * status, network limit, progress, done and total counts and the isInvokered and isPendding flags.
 * The manager moves status between RUNNING and WIFIWAITING and reads isInvokered to choose between
 * starting and resuming the job. Setters assign their argument with no checks or locking, and the
 * manager calls them from worker threads.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.logic.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskAction;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskActionType;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskNetLimit;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskStatus;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;

/**
 * 备份的任务项，包含备份\恢复
 */
public class TaskItem
{
    /**
     * 网络限制
     */
    private TaskNetLimit netLimit = TaskNetLimit.NO_LIMIT;
    /**
     * 当前状态
     */
    private TaskStatus status = TaskStatus.UNSTART;
    /**
     * 当前进度
     */
    private int progresss = 0;
    
    /**
     * 是否已执行
     */
    private boolean isInvokered = false;
    
    /**
     * 是否等待状态
     */
    private boolean isPendding = false;
    
    /**
     * 对应的动作
     */
    private TaskAction action;
    
    /**
     * 任务ID号
     */
    private String taskId;

    /**
     * 对应的任务类型
     */
    private TaskActionType type;
    
    /**
     * Payload handed to the constructors or setDatas and returned as is; this class never reads
     * it.
     */
    private Object datas;
    
    /**
     * 任务总数
     */
    private int totolSize;
    
    /**
     * 任务完成数
     */
    private int doneSize;

    /**
     * Every other constructor calls this one first, so each item gets its taskId here, while
     * status starts UNSTART and netLimit NO_LIMIT from the field initializers.
     */
    public TaskItem(TaskActionType type, TaskAction action )
    {
        super();
        this.action = action;
        this.type = type;
        this.taskId = ConfigUtil.getOID();
    }
    
    public TaskItem(TaskActionType type, TaskAction action , Object datas) {
    	this(type, action);
    	this.datas = datas;
    }
    
    public TaskItem(TaskActionType type, TaskAction action , Object datas, TaskNetLimit netLimit) {
    	this(type, action);
    	this.netLimit = netLimit;
    	this.datas = datas;
    	// A Wi-Fi-limited item starts as WIFIWAITING rather than UNSTART, so the manager's
    	// resumeTask picks it up; since isInvokered is still false, invokeTask then starts it
    	// fresh instead of resuming it.
    	if(netLimit == TaskNetLimit.WIFI_LIMIT) {
    		status = TaskStatus.WIFIWAITING;
    	}
    }

    public TaskAction getAction()
    {
        return action;
    }

    public Object getDatas()
    {
        return datas;
    }

    public int getDoneSize()
    {
        return doneSize;
    }

    public int getProgresss()
    {
        return progresss;
    }

    public TaskStatus getStatus()
    {
        return status;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public int getTotolSize()
    {
        return totolSize;
    }

    public TaskActionType getType()
    {
        return type;
    }


    public boolean isInvokered()
    {
        return isInvokered;
    }

    public boolean isPendding()
    {
        return isPendding;
    }
    
    public boolean isWifiLimit(){
    	return netLimit == TaskNetLimit.WIFI_LIMIT;
    }

    public void setAction(TaskAction action)
    {
        this.action = action;
    }

    public void setDatas(Object datas)
    {
        this.datas = datas;
    }

    public void setDoneSize(int doneSize)
    {
        this.doneSize = doneSize;
    }

    /**
     * The manager sets this after the first dispatch, and a true value sends every later run of
     * the item to the invoker's resumeTask.
     */
    public void setInvokered(boolean isInvokered)
    {
        this.isInvokered = isInvokered;
    }

    /**
     * Unlike the four-argument constructor, this leaves status unchanged even for WIFI_LIMIT.
     */
    public void setNetLimit(TaskNetLimit netLimit) {
    	this.netLimit = netLimit;
    }
    
    public void setPendding(boolean isPendding)
    {
        this.isPendding = isPendding;
    }

    public void setProgresss(int progresss)
    {
        this.progresss = progresss;
    }

    public void setStatus(TaskStatus status)
    {
        this.status = status;
    }

    public void setTotolSize(int totolSize)
    {
        this.totolSize = totolSize;
    }

    public void setType(TaskActionType type)
    {
        this.type = type;
    }

}
