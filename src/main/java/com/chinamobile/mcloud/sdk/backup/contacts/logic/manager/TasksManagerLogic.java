/*
 * Keeps an in-memory queue of TaskItem jobs and drives them through per-type ITaskInvoker
 * handlers. Items enter via addTask, are started by invokeTask, which marks them RUNNING and calls
 * the invoker on a new thread, and leave via finishTask, deleteTask, handleAutoSetting or quit.
 * pauseTask moves RUNNING items to WIFIWAITING and resumeTask re-invokes them, so status and the
 * item's isInvokered flag together decide what invokeTask does next. State changes are signalled
 * through BasicLogic's sendEmptyMessage with numeric codes, mostly from worker threads.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.logic.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskAction;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskActionType;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskStatus;
import com.chinamobile.mcloud.sdk.backup.contacts.logic.manager.invoker.ITaskInvoker;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.logic.BasicLogic;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务管理，负责备份的队列管理，流程控制等任务
 */
public class TasksManagerLogic extends BasicLogic implements ITasksManagerLogic
{
    private static final String TAG = "TasksManagerLogic";

    /**
     * Iterators walk a snapshot, so removals from worker threads during a loop never throw
     * ConcurrentModificationException; each add or remove copies the array.
     */
    private List<TaskItem> taskItems = new CopyOnWriteArrayList<TaskItem>();

    /**
     * Lookup table from task type to its handler; getInvoker returns null for a type with no
     * entry.
     */
    private Map<TaskActionType, ITaskInvoker> invokers = new HashMap<TaskActionType, ITaskInvoker>();

    /**
     * Filled with CALENDER and SOFT by an instance initializer of an anonymous ArrayList subclass;
     * the serialVersionUID is there because that subclass is Serializable.
     */
    private ArrayList<TaskActionType> netUnlimitedTasks = new ArrayList<TaskActionType>()
    {

        private static final long serialVersionUID = 1L;

        {
            add(TaskActionType.CALENDER);
        	add(TaskActionType.SOFT);
        }
    };

    @Override
    public void addTask(TaskItem item)
    {
        if (null != item)
        {
            addTaskItem(item);
        }
    }

    /**
     * Appends to the end of the queue, so the find methods, which return the first match, favour
     * older items of the same type; the log line calls getType() and getAction(), so both must be
     * non-null.
     */
    protected void addTaskItem(TaskItem item)
    {
        taskItems.add(item);
        Logger.d(TAG, "backup task type add:" + item.getType().name() + " action:" + item.getAction().name());
        scheduleAll();
        sendEmptyMessage(671088641);
    }

    @Override
    public void cancelAutoTask(TaskActionType type, TaskAction action)
    {
    }

    /**
     * Returns true only for CONTACTS when ConfigUtil.getAddressAutoSyncType(mContext) is 0, and
     * handleAutoSetting then leaves the item in place.
     */
    protected boolean checkOtherAutoRuningItem(TaskActionType type)
    {

        if (type == TaskActionType.CONTACTS)
        {
            return ConfigUtil.getAddressAutoSyncType(mContext) == 0;
        }

        return false;
    }

    /**
     * Only the first item whose id equals taskId is deleted; the loop breaks after starting the
     * worker, so items sharing that id stay queued.
     */
    @Override
    public void deleteTask(final String taskId)
    {
        boolean finded = false;
        try
        {
            // 先找到任务
            for (final TaskItem tempItem : taskItems)
            {
                // 找到后执行删除动作
                if (tempItem.getTaskId().equals(taskId))
                {
                    finded = true;
                    ThreadRunner.runInNewThread(new Runnable()
                    {
                        public void run()
                        {
                            // The item is removed only after deleteInvoke returns; if it throws,
                            // or no invoker is registered for the type, the item stays queued, yet
                            // the finally block still sends the same message as the not-found
                            // path.
                            try
                            {
                                getInvoker(tempItem.getType()).deleteInvoke(tempItem);
                                taskItems.remove(tempItem);
                            }
                            catch (Exception e)
                            {
                                Logger.e(TAG, "error:" + e.getMessage());
                            }
                            finally
                            {
                                sendEmptyMessage(671088642);
                            }
                            scheduleAll();
                        }
                    });
                    break;
                }
            }

            // An unknown id sends the same message the worker would send, without starting a
            // thread.
            if (!finded)
            {
                Logger.d(TAG, "backup task type delete error:" + taskId);
                sendEmptyMessage(671088642);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null type matches every type; the result is a fresh list, empty when nothing matches, so
     * callers can loop over it while the queue changes. Example: with items (CONTACTS, RUNNING)
     * and (SOFT, RUNNING), type null returns both and type SOFT returns one.
     */
    protected List<TaskItem> findAllTaskByStatus(TaskActionType type, TaskStatus status)
    {
        List<TaskItem> tasks = new ArrayList<TaskItem>();
        try
        {
            for (TaskItem item : taskItems)
            {

                if (type == null && item.getStatus() == status)
                {
                    tasks.add(item);
                }
                else if (type != null && item.getType() == type && item.getStatus() == status)
                {
                    tasks.add(item);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return tasks;

    }

    /**
     * Returns the first item of the type in insertion order whatever its status, or null.
     */
    protected TaskItem findTask(TaskActionType type)
    {
        try
        {
            for (TaskItem item : taskItems)
            {
                if (item.getType() == type)
                {
                    return item;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    protected TaskItem findTask(TaskActionType type, TaskAction action)
    {
        try
        {
            for (TaskItem item : taskItems)
            {
                if (item.getType() == type && item.getAction() == action)
                {
                    return item;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same null-type rule as findAllTaskByStatus, but stops at the first match.
     */
    protected TaskItem findTaskByStatus(TaskActionType type, TaskStatus status)
    {
        try
        {
            for (TaskItem item : taskItems)
            {
                if (type == null && item.getStatus() == status)
                {
                    return item;
                }
                else if (type != null && item.getType() == type && item.getStatus() == status)
                {
                    return item;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Removes only the first RUNNING item of the type, leaving any other RUNNING items of it; does
     * nothing if none is RUNNING.
     */
    @Override
    public void finishTask(TaskActionType type)
    {
        TaskItem item = findTaskByStatus(type, TaskStatus.RUNNING);
        if (item != null)
        {
            taskItems.remove(item);
            scheduleAll();
        }
    }

    protected ITaskInvoker getInvoker(TaskActionType type)
    {
        return invokers.get(type);
    }

    @Override
    public TaskItem getRuningItem(TaskActionType type){
    	return findTaskByStatus(type, TaskStatus.RUNNING);
    }
    
    /**
     * Returns the live queue itself, so a caller's add or remove changes the manager's state
     * directly.
     */
    @Override
    public List<TaskItem> getTaskList()
    {
        return taskItems;
    }

    /**
     * Picks the first item of the type regardless of status, so a running or a waiting task is
     * removed alike.
     */
    @Override
    public void handleAutoSetting(final TaskActionType type)
    {
        final TaskItem item = findTask(type);
        if (item != null)
        {
            if (checkOtherAutoRuningItem(type))
            {// 还有其他自动备份项目
                return;
            }
            try
            {
                ThreadRunner.runInNewThread(new Runnable()
                {
                	@Override
                    public void run()
                    {
                        getInvoker(item.getType()).deleteInvoke(item);
                        taskItems.remove(item);
                        sendEmptyMessage(671088650);
                    }
                });

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // This block runs on the caller's thread right after the worker is started, so the
                // refresh can come before the item is removed; the worker's own message follows
                // the removal.
                scheduleAll();
                refershUI();
            }
        }
    }

    @Override
    public void handleNetworkChange()
    {
        // 网络切换
        refershUI();
    }

    @Override
    public void handlePICAutoSetting(TaskActionType type, TaskAction action)
    {
        // PIC的自动备份，图片的设置
        TaskItem item = findTask(type, action);

        if (item != null)
        {
            try
            {
                ThreadRunner.runInNewThread(new Runnable()
                {
                	@Override
                    public void run()
                    {
                    }
                });

            }
            catch (Exception e)
            {

            }
        }

    }
    
    @Override
	public TaskItem hasTask(TaskActionType type) {
		return findTask(type);
	}

    /**
     * Status and isPendding are set on the calling thread before the worker starts; with no
     * invoker for the type, the item stays RUNNING and nothing runs.
     */
    protected void invokeTask(final TaskItem task)
    {
        if (task != null)
        {
            try
            {
                task.setStatus(TaskStatus.RUNNING);
                task.setPendding(false);
                final ITaskInvoker invoker = getInvoker(task.getType());
                if (invoker != null)
                {
                    ThreadRunner.runInNewThread(new Runnable()
                    {
                    	@Override
                        public void run()
                        {
                            // A first run dispatches by action; a later run of the same item, for
                            // example after pauseTask set it to WIFIWAITING and resumeTask picked
                            // it up, goes to resumeTask instead.
                            if (!task.isInvokered())
                            {
                                if (task.getAction() == TaskAction.BACKUP || task.getAction() == TaskAction.BACKUP_CLOUD_MIGRATE)
                                {
                                    invoker.invokeBackup(task);
                                }
                                else if (task.getAction() == TaskAction.BACKUP_AKEY)
                                {
                                    invoker.invokeBackupAkey(task);
                                }
                                else if (task.getAction() == TaskAction.BACKUP_AUTO)
                                {
                                    invoker.invokeBackupAuto(task);
                                }
                                else if (task.getAction() == TaskAction.RESTORE || task.getAction() == TaskAction.RESTORE_CLOUD_MIGRATE)
                                {
                                    invoker.invokeRestore(task);
                                }
                                else if (task.getAction() == TaskAction.RESTORE_AKEY)
                                {
                                    invoker.invokeRestoreAkey(task);
                                }

                                // Set after the dispatch call returns, so even an action matched
                                // by no branch marks the item invoked.
                                task.setInvokered(true);
                            }
                            else
                            {
                                invoker.resumeTask(task);
                            }
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    protected void onNetChangeFromLogic()
    {

    }

    /**
     * The outer thread takes the RUNNING snapshot, then each item is paused on its own thread;
     * status turns WIFIWAITING before invoker.pauseTask runs, so resumeTask can find it while the
     * pause is under way, and items of an unregistered type are only relabelled.
     */
    @Override
    public void pauseTask(final TaskActionType type)
    {
    	ThreadRunner.runInNewThread(()->{
            for (final TaskItem item : findAllTaskByStatus(type, TaskStatus.RUNNING))
            {
            	ThreadRunner.runInNewThread(()->{
                    item.setStatus(TaskStatus.WIFIWAITING);
                    ITaskInvoker invoker = getInvoker(item.getType());
                    if (null != invoker)
                    {
                        invoker.pauseTask(item);
                    }}
                	);
            }	
        });
    }

    /**
     * Deletion of each RUNNING item runs on its own thread, but the queue is cleared at once on
     * this thread, so items leave the list before their deleteInvoke calls finish; items in other
     * states are dropped without deleteInvoke.
     */
    @Override
    public void quit()
    {
        try
        {
            for (final TaskItem item : findAllTaskByStatus(null, TaskStatus.RUNNING))
            {
                ThreadRunner.runInNewThread(new Runnable()
                {
                	@Override
                    public void run()
                    {
                        getInvoker(item.getType()).deleteInvoke(item);
                    }
                });
            }
            taskItems.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks only the first RUNNING item of the type; invokeTask clears the flag when the item next
     * starts.
     */
    @Override
    public void recordPendding(TaskActionType type)
    {
        TaskItem item = findTaskByStatus(type, TaskStatus.RUNNING);
        if (item != null)
        {
            item.setPendding(true);
            refershUI();
        }
    }

    protected void refershUI()
    {
        sendEmptyMessage(671088643);
    }

    /**
     * Each WIFIWAITING item of the type, or of any type when type is null, goes to invokeTask on
     * its own thread; items never invoked start fresh, the rest resume.
     */
    @Override
    public void resumeTask(final TaskActionType type)
    {
    	// 重新执行等待WIFI的任务
    	ThreadRunner.runInNewThread(()->{
            for (final TaskItem item : findAllTaskByStatus(type, TaskStatus.WIFIWAITING))
            {
            	ThreadRunner.runInNewThread(()->{
                    invokeTask(item);
                });
            }
        });
    }

    private void scheduleAll()
    {
    }
}
