/*
 * Manages URL download tasks as a singleton by plugging UrlTaskInfoCenter into the TransTask
 * hooks: queueing, status, progress and lookup all delegate to that center. addUrlTask is the
 * entry point; one url and local path pair goes through the inherited addPathTasks with type
 * downloadURL, and insertTask queues only that type. reloadTasks rebuilds the in-memory queue from
 * TransListDb.getTasksOfType2. runTask and autoRunAllTask are not overridden, so starting and
 * draining use the base class.
 */
package com.huawei.mcs.transfer.task;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.base.database.TransListDb;
import com.huawei.mcs.cloud.trans.dispatch.UrlTaskInfoCenter;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.mcs.cloud.trans.task.TransTask;
import com.huawei.tep.utils.StringUtils;

import static com.huawei.tep.utils.LogUtil2.e;

import java.util.List;

public class UrlTaskManager2 extends TransTask
{
	private static UrlTaskManager2 instance = new UrlTaskManager2();
	
	public static synchronized UrlTaskManager2 getInstance()
	{
		return instance;
	}

	@Override
	protected int countTasksByStatus(McsStatus status)
	{
		return UrlTaskInfoCenter.getInstance().getTaskNumByStatus(status);
	}
	
	@Override
	protected TransNode setTaskStatus(String id, McsStatus status)
	{
	    return UrlTaskInfoCenter.getInstance().updateTaskStatusAndPriority(id, status);
	}
	
	@Override
	protected void updateTaskProgress(String id, long transferedSize)
	{
	    UrlTaskInfoCenter.getInstance().updateTaskProgress(id, transferedSize);
	}
	
	@Override
	protected TransNode updateTaskStatus(String id, McsStatus status)
	{
		return UrlTaskInfoCenter.getInstance().updateTaskStatus(id, status);
	}

		
	/**
	 * Returns the single queued node, or null when either argument is null or empty.
	 */
	public TransNode addUrlTask(String url, String localFilePath)
	{
		if(StringUtils.isEmpty(url) || StringUtils.isEmpty(localFilePath))
		{
			e("UrlTask", "transTask, addTaskToMemory, url = " + url + ", localPath = " + localFilePath);
			return null;
		}
		
		// One url and one local path are passed, and only the node at index 0 is returned. TransNode.Type
		// downloadURL is the only type insertTask queues.
		TransNode pathLst[] = addPathTasks(new String[]{url}, new String[]{localFilePath}, 
				null, TransNode.Type.downloadURL, FileNode.Type.all, null);
		
		// A null or empty result from addPathTasks is logged and turned into null, so callers only
		// need to check for null.
		if(pathLst == null || pathLst.length < 1)
		{
			e("UrlTask", "transTask, addTaskToMemory, transNodeLst is null or empty.");
			return null;
		}
		
		return pathLst[0];
	}

	@Override
	protected void insertTask(TransNode node, TransNode.Type type)
	{
        // Any other type is ignored, so only downloadURL nodes reach the wait queue.
        if (type == TransNode.Type.downloadURL)
        {
            UrlTaskInfoCenter.getInstance().addTaskToWaitQueue(node);
        }
	}
    
    @Override
    protected TransNode[] getTasksByStatus(McsStatus status)
    {
        return UrlTaskInfoCenter.getInstance().getCurTaskLstByStatus(status);
    }
    
    @Override
    protected TransNode findConflictTask(TransNode task)
    {
    	return UrlTaskInfoCenter.getInstance().getLastRunningTask(task.type);
    }

    @Override
    protected TransNode getTaskById(String taskId)
    {
    	return UrlTaskInfoCenter.getInstance().getTransNodeByID(taskId);
	}

    @Override
    protected TransNode removeTaskFromMemory(String id)
    {
        return UrlTaskInfoCenter.getInstance().removeTaskFromQueue(id);
    }
    
    /**
     * Finding the node also sets it to paused through updateTaskStatusAndPriority.
     */
    @Override
    protected TransNode findRunningTask(String id)
    {
    	return UrlTaskInfoCenter.getInstance().updateTaskStatusAndPriority(id, McsStatus.paused);
    }
    
    @Override
    protected List<TransNode> getRunnableTasks()
    {
    	return UrlTaskInfoCenter.getInstance().getUrlTasksToRun();
    }

    /**
     * Finding the node also sets it to pendding through updateTaskStatusAndPriority.
     */
    @Override
    protected TransNode lookupTask(String id)
	{
	    return UrlTaskInfoCenter.getInstance().updateTaskStatusAndPriority(id, McsStatus.pendding);
	}
	
	@Override
	protected Long getUserId()
	{
		return UrlTaskInfoCenter.getInstance().getNewLowPriority();
	}

	@Override
	protected TransNode[] getAllTasks()
	{
		return UrlTaskInfoCenter.getInstance().getCurTaskLst();
	}
	
	@Override
	protected String getLogTag()
	{
		return "UrlTask";
	}
	
	@Override
	protected String getTransGroup()
	{
	    return "urlTask";
	}
	
	public TransNode[] getCurrentTasks()
	{
		return getAllTasks();
	}

    /**
     * Clears memory before reading, so an empty database leaves the queue empty and returns null.
     * Unlike the file manager, no EventID is restored from record rows before the nodes are
     * queued.
     */
    public TransNode[] reloadTasks()
    {
        UrlTaskInfoCenter.getInstance().clear();
        
        TransNode[] taskLst = TransListDb.getTasksOfType2(McsContextHolder.getMcsContext());
        
        syncTaskStatus(taskLst);
        
        if (taskLst == null || taskLst.length == 0)
        {
            return null;
        }

        UrlTaskInfoCenter.getInstance().addTasksToWaitQueue(taskLst);
        
        UrlTaskInfoCenter.getInstance().init();
        
        return getAllTasks();
    }
    

}
