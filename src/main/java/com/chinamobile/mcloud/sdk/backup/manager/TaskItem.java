/*
 * Mutable record of one backup or restore task: its type, action, payload, network limit, status,
 * sizes, progress and two flags. The constructor assigns a taskId made of the current time in
 * milliseconds followed by five random decimal digits. A task created with WIFI_LIMIT starts in
 * WIFIWAITING instead of UNSTART. Every other field changes only through its setter, and no
 * relation between sizes and progress is enforced.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;

import com.chinamobile.mcloud.sdk.backup.util.NumberUtils;

/**
 * 任务item
 */
public class TaskItem
{
    /**
     * Untyped payload, so callers must cast it to whatever the task's consumer expects.
     */
    private Object datas;

    private TaskEnum.TaskActionType type;

    private TaskEnum.TaskAction action;

    private String taskId;

    private TaskEnum.TaskNetLimit netLimit = TaskEnum.TaskNetLimit.NO_LIMIT;

    private TaskEnum.TaskStatus status = TaskEnum.TaskStatus.UNSTART;

    /**
     * doneSize, totolSize and progresss are independent values, and none is derived from the
     * others.
     */
    private int doneSize;

    private int totolSize;

    private int progresss = 0;

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isInvokered = false;

    private boolean isPendding = false;

    public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action)
    {
        this.action = action;
        this.type = type;
        // The long is concatenated with the string. For example, a time of 1234 and digits "04217"
        // give the id "123404217".
        this.taskId = System.currentTimeMillis() + getRadomNum(5);
    }

    public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action, Object data)
    {
        this(type, action);
        this.datas = data;
    }

    /**
     * The chained constructor first sets the default UNSTART status, which the WIFI_LIMIT check
     * below then overrides.
     */
    public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action, Object data, TaskEnum.TaskNetLimit netLimit)
    {
        this(type, action);
        this.netLimit = netLimit;
        this.datas = data;
        if (netLimit == TaskEnum.TaskNetLimit.WIFI_LIMIT)
        {
            status = TaskEnum.TaskStatus.WIFIWAITING;
        }
    }

    /**
     * A count of zero or less falls back to 10 digits. Each digit is nextDouble() times 10
     * truncated to 0–9, and leading zeros are kept because the result is a string.
     */
    public static String getRadomNum(int num)
    {
        if (num <= 0)
        {
            num = 10;
        }
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < num; j++)
        {
            int aint = (int) (NumberUtils.getRandom().nextDouble() * 10d);
            sb.append(aint);
        }
        return sb.toString();
    }

    public TaskEnum.TaskAction getAction()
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

    public TaskEnum.TaskStatus getStatus()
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

    public TaskEnum.TaskActionType getType()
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

    public boolean isWifiLimit()
    {
        // Only WIFI_LIMIT counts as limited, and any other limit returns false.
        return this.netLimit == TaskEnum.TaskNetLimit.WIFI_LIMIT;
    }

    public void setAction(TaskEnum.TaskAction action)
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

    public void setInvokered(boolean isInvokered)
    {
        this.isInvokered = isInvokered;
    }

    /**
     * Unlike the constructor, this leaves status unchanged, so switching to WIFI_LIMIT here does
     * not set WIFIWAITING.
     */
    public void setNetLimit(TaskEnum.TaskNetLimit netLimit)
    {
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

    public void setStatus(TaskEnum.TaskStatus status)
    {
        this.status = status;
    }

    public void setTotolSize(int totolSize)
    {
        this.totolSize = totolSize;
    }

    public void setType(TaskEnum.TaskActionType type)
    {
        this.type = type;
    }

}
