/*
 * Keeps an in-memory queue of backup and restore task items and decides, from each item's status,
 * action and type and from the current network, which ones to start, pause, resume or drop. Public
 * entry points (adding, deleting, cancelling, network callbacks, pause and resume) edit the shared
 * task list and most then call scheduleAll, which walks UNSTART and WIFIWAITING items and passes
 * eligible ones to invokeTask. invokeTask marks a task RUNNING on the calling thread, then hands
 * the per-type invoker from getInvoker to ThreadRunner, so list edits and invoker calls happen on
 * different threads. State changes reach other components only as integer codes posted through
 * MessageCenter.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskAction;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskActionType;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskStatus;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker.ITaskInvoker;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker.TaskCalenderInvoker;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker.TaskImagesInvoker;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.huawei.mcs.ability.net.NetConstant;
import com.huawei.mcs.ability.net.NetInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TasksManagerLogic extends NetLogic implements ITasksManagerLogic
{
    private static final String TAG = "TasksManagerLogic";
    /**
     * List order is insertion order, and every find method returns the first match, so an
     * earlier-added item of a type is the one found.
     */
    private List<TaskItem> taskItems = new java.util.concurrent.CopyOnWriteArrayList<TaskItem>(); // removed on worker threads while the main thread adds
    /**
     * Cache filled lazily by getInvoker, one invoker per type; only CALENDER and PICS entries are
     * ever created.
     */
    private Map<TaskActionType, ITaskInvoker> invokers = new HashMap<TaskActionType, ITaskInvoker>();
    /**
     * Types that scheduleAll may start without Wi-Fi and that handleNetworkChange leaves RUNNING
     * on disconnect.
     */
    private ArrayList<TaskActionType> netUnlimitedTasks = new ArrayList<TaskActionType>()
    {
        private static final long serialVersionUID = 1L;

        {
            add(TaskActionType.CALENDER);
            add(TaskActionType.SOFT);
        }
    };

    /**
     * Starts auto backup through the AutoSyncLogic instance from LogicBuilder, unless
     * PhotoProgressManager reports an auto-backup deletion in progress; both delete paths below
     * raise that flag while removing an item, so a call here during removal does nothing.
     */
    private void picAutoBackup()
    {
        Logger.d(TAG,
                "picAutoBackup, isAutoBackTaskDeleteing" + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());
        if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing())
        {
            AutoSyncLogic autoSyncLogic = (AutoSyncLogic) (LogicBuilder.getInstance(mContext)
                    .getLogicByInterfaceClass(IAutoSyncLogic.class));
            autoSyncLogic.autoBackup();
        }
    }

    /**
     * A candidate starts only if no task of its type is RUNNING, and because invokeTask sets
     * RUNNING before returning, a second item of the same type later in the same loop is held
     * back. With Wi-Fi every UNSTART and WIFIWAITING item qualifies, WIFIWAITING ones first.
     * Without Wi-Fi (even if another network is up), an UNSTART item starts only for CALENDER or
     * SOFT, PICS or VIDEO RESTORE, or PICS BACKUP and BACKUP_AUTO; an UNSTART VIDEO BACKUP, for
     * example, stays queued.
     */
    private void scheduleAll()
    {
        // 未开始的任务
        List<TaskItem> unstart = findAllTaskByStatus(null, TaskStatus.UNSTART);
        // 等待wifi的任务
        List<TaskItem> wifiWaiting = findAllTaskByStatus(null, TaskStatus.WIFIWAITING);
        // Read once per pass; a Wi-Fi change during the loops is seen only on the next call.
        boolean wifiConnectedFlag = NetworkUtil.isWifiConnected(mContext);

        if (unstart.size() > 0 || wifiWaiting.size() > 0)
        {
            // 如果wifi连线
            if (wifiConnectedFlag)
            {
                // 将等待wifi的任务都继续进行
                for (TaskItem it : wifiWaiting)
                {
                    TaskItem runingItem = findTaskByStatus(it.getType(), TaskStatus.RUNNING);
                    if (runingItem == null)
                    {
                        invokeTask(it);
                    }
                }

                // 将未开始状态的任务都开始
                for (TaskItem it : unstart)
                {
                    TaskItem runingItem = findTaskByStatus(it.getType(), TaskStatus.RUNNING);
                    if (runingItem == null)
                    {
                        invokeTask(it);
                    }
                }

            }
            // 如果wifi不连线
            else
            {
                // 如果当前没有相应的任务在运行，则将开始任务加载起来
                for (TaskItem it : unstart)
                {
                    // The checks below are exclusive by type and action, so one item is invoked at
                    // most once per pass.
                    TaskItem runingItem = findTaskByStatus(it.getType(), TaskStatus.RUNNING);
                    // 如果当前任务类型没有其他任务在进行，并且这种任务类型为不需要限定网络类型，则可以开始
                    if (runingItem == null && netUnlimitedTasks.contains(it.getType()))
                    {
                        invokeTask(it);
                    }

                    // 云往本地还原的任务在非wifi环境下也可以继续（照片）
                    if (runingItem == null && it.getAction() == TaskAction.RESTORE && it.getType() == TaskActionType.PICS)
                    {
                        invokeTask(it);
                    }
                    // 云往本地还原的任务在非wifi环境下也可以继续（视频）
                    if (runingItem == null && it.getAction() == TaskAction.RESTORE && it.getType() == TaskActionType.VIDEO)
                    {
                        invokeTask(it);
                    }

                    // 本地向云备份的任务在非wifi环境下也可以继续（照片）
                    if (runingItem == null && it.getAction() == TaskAction.BACKUP && it.getType() == TaskActionType.PICS)
                    {
                        invokeTask(it);
                    }
                    // 自动向云备份的任务在非wifi环境下也可以继续(照片)
                    if (runingItem == null && it.getAction() == TaskAction.BACKUP_AUTO
                            && it.getType() == TaskActionType.PICS)
                    {
                        invokeTask(it);
                    }
                }

                // 将等待wifi的任务中如果是非wifi限定的继续进行
                for (TaskItem it : wifiWaiting)
                {
                    TaskActionType type = it.getType();
                    String deviceName = null;
                    // Example: a WIFIWAITING PICS BACKUP_AUTO item is skipped while ConfigUtil
                    // reports the Wi-Fi-only auto-backup setting and started otherwise; any other
                    // item is skipped only when its own wifi-limit flag is set.
                    if (it.getAction() == TaskAction.BACKUP_AUTO && type == TaskActionType.PICS)
                    {
                        if (ConfigUtil.getAutoBackupWifiSet(mContext))
                            continue;
                        // deviceName only carries the log text for the branch taken.
                        deviceName = "backup 非wifi，且容许4G下自动备份";
                    }
                    else if (it.isWifiLimit())
                    {
                        continue;
                    }
                    else
                    {
                        deviceName = "任务非图片自动备份，且没有网络限制, type: " + type;
                    }
                    Logger.i(TAG, deviceName);
                    // Checked per item because an earlier iteration may already have started a
                    // task of this type.
                    if (findTaskByStatus(type, TaskStatus.RUNNING) == null)
                        invokeTask(it);
                }

            }
        }
    }

    @Override
    public void addTask(TaskItem info)
    {
        // Null input is ignored with no scheduling pass and no message.
        if (info == null)
            return;
        addTaskItem(info);
    }

    /**
     * Appends before scheduling so the new item is a candidate in the same pass; on Wi-Fi with no
     * running task of its type it is RUNNING before this returns, and the message posted
     * afterwards reflects that status.
     */
    protected void addTaskItem(TaskItem info)
    {
        taskItems.add(info);
        Logger.d(TAG, "backup task type add:" + info.getType().name() + " action:" + info.getAction().name());
        scheduleAll();
        sendEmptyMessage(671088641);
    }

    @Override
    public void cancelAutoTask(final TaskActionType type, final TaskAction action)
    {
        // Matches the first item with this exact type and action, whatever its status.
        final TaskItem item = findTask(type, action);
        if (item != null)
        {
            try
            {
                ThreadRunner.runInNewThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The flag stays raised during removal so picAutoBackup starts nothing
                        // meanwhile; UNSTART items never reached an invoker, so only RUNNING or
                        // WIFIWAITING ones go through deleteInvoke.
                        PhotoProgressManager.getInstance().setAutoBackTaskDeleteing(true);
                        if (item.getStatus() == TaskStatus.RUNNING || item.getStatus() == TaskStatus.WIFIWAITING)
                        {
                            ITaskInvoker invoker = getInvoker(item.getType());
                            invoker.deleteInvoke(item);
                        }
                        // No scheduling pass follows, so a queued task of the same type waits for
                        // the next trigger such as addTask or a network change.
                        taskItems.remove(item);
                        PhotoProgressManager.getInstance().setAutoBackTaskDeleteing(false);
                        GlobalConfig.getInstance().setPhotoBackupStatus(570425357);
                        sendEmptyMessage(671088650);
                    }
                });
            }
            catch (Exception e)
            {
                // Covers only the hand-off to ThreadRunner; exceptions thrown inside run are not
                // caught here.
                PhotoProgressManager.getInstance().setAutoBackTaskDeleteing(false);
                Logger.e(TAG, e.toString(), e);
            }
        }
        else
        {
            // With no matching item the same status and message are still posted, so callers see
            // one outcome either way.
            Logger.d(TAG, "cancelAutoTask remove is null");
            GlobalConfig.getInstance().setPhotoBackupStatus(570425357);
            sendEmptyMessage(671088650);
        }
    }

    /**
     * Returns true only for PICS or VIDEO when AutoSyncSetting reports sync enabled for that
     * type's fixed ID; every other type gives false. handleAutoSetting keeps the task when this is
     * true.
     */
    protected boolean checkOtherAutoRuningItem(TaskActionType type)
    {
        if (type == TaskActionType.CALENDER || type == TaskActionType.CONTACTS || type == TaskActionType.SMS)
        {
            return false;
        }
        else if (type == TaskActionType.PICS)
        {
            return AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
        }
        else if (type == TaskActionType.VIDEO)
        {
            return AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000044");
        }

        return false;
    }

    @Override
    public void deleteTask(String taskId)
    {
        try
        {
            // Tracks a match so a missing id still posts the same completion code.
            boolean find = false;
            for (final TaskItem tempItem : taskItems)
            {
                // Compared with equals on the item's id, so a null taskId argument matches
                // nothing.
                if (tempItem.getTaskId().equals(taskId))
                {
                    find = true;
                    ThreadRunner.runInNewThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                ITaskInvoker invoker = getInvoker(tempItem.getType());
                                invoker.deleteInvoke(tempItem);
                                // Removal follows deleteInvoke; if that throws, the item stays
                                // listed, but the message in finally is still posted and
                                // scheduleAll still runs because the exception is caught.
                                taskItems.remove(tempItem);
                            }
                            catch (Exception e1)
                            {
                                Logger.e(TAG, "error:" + e1.getMessage());
                            }
                            finally
                            {
                                sendEmptyMessage(671088642);
                            }
                            scheduleAll();
                        }
                    });
                    // Only the first item with this id is deleted.
                    break;
                }
            }
            if (!find)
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
     * A null type matches items of every type. Returns a fresh list, empty when nothing matches,
     * so callers can loop over it while the shared list changes.
     */
    protected List<TaskItem> findAllTaskByStatus(TaskActionType type, TaskStatus status)
    {
        List<TaskItem> list = new ArrayList<TaskItem>();
        try
        {
            for (TaskItem it : taskItems)
            {
                if (type == null && it.getStatus() == status)
                {
                    list.add(it);
                }
                else if (type != null && it.getType() == type && it.getStatus() == status)
                {
                    list.add(it);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * First item of the type in insertion order regardless of action or status, or null.
     */
    protected TaskItem findTask(TaskActionType type)
    {
        TaskItem result = null;
        try
        {
            for (TaskItem it : taskItems)
            {
                if (it.getType() == type)
                {
                    result = it;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    protected TaskItem findTask(TaskActionType type, TaskAction action)
    {
        TaskItem result = null;
        try
        {
            for (TaskItem it : taskItems)
            {
                if (it.getType() == type && it.getAction() == action)
                {
                    result = it;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same matching as findAllTaskByStatus but stops at the first hit; scheduleAll treats a
     * non-null result as the type being busy.
     */
    protected TaskItem findTaskByStatus(TaskActionType type, TaskStatus status)
    {
        TaskItem result = null;
        try
        {
            for (TaskItem it : taskItems)
            {
                if ((type == null && it.getStatus() == status) || (type != null && it.getType() == type && it.getStatus() == status))
                {
                    result = it;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void finishTask(TaskActionType type)
    {
        // Only a RUNNING item is removed; with none, nothing changes and no scheduling runs.
        // Removing it frees the type so scheduleAll can start the next queued item of that type.
        TaskItem taskItem = findTaskByStatus(type, TaskStatus.RUNNING);
        if (taskItem != null)
        {
            taskItems.remove(taskItem);
            scheduleAll();
        }
    }

    /**
     * 得到任务的调用器
     */
    protected synchronized ITaskInvoker getInvoker(TaskActionType type)
    {
        // Synchronized so workers asking for the same type share one cached instance; any type
        // other than CALENDER or PICS returns null and is not cached.
        ITaskInvoker invoker = invokers.get(type);
        if (invoker == null)
        {
            if (type == TaskActionType.CALENDER)
            {
                invoker = new TaskCalenderInvoker(mContext);
                invokers.put(TaskActionType.CALENDER, invoker);
            }
            else if (type == TaskActionType.PICS)
            {
                invoker = new TaskImagesInvoker(mContext);
                invokers.put(TaskActionType.PICS, invoker);
            }
        }
        return invoker;
    }

    @Override
    public TaskItem getRuningItem(TaskActionType type)
    {
        return findTaskByStatus(type, TaskStatus.RUNNING);
    }

    @Override
    public List<TaskItem> getTaskList()
    {
        // Returns the live shared list, so callers see later additions and removals; their
        // iterations run over a snapshot.
        return taskItems;
    }

    @Override
    public void handleAutoSetting(TaskActionType type)
    {
        // Uses the first item of the type regardless of action.
        final TaskItem item = findTask(type);
        if (item != null)
        {
            // While auto sync is enabled for this type the task is kept and nothing else happens.
            if (checkOtherAutoRuningItem(type))
            {
                return;
            }
            try
            {
                ThreadRunner.runInNewThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ITaskInvoker invoker = getInvoker(item.getType());
                        invoker.deleteInvoke(item);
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
                // finally runs on the calling thread as soon as the worker is handed off, so this
                // pass may still see the item before the worker removes it.
                scheduleAll();
                refershUI();
            }
        }
    }

    @Override
    public void handleNetworkChange()
    {
        // Any active connection counts here, not only Wi-Fi; scheduleAll then applies its own
        // Wi-Fi rules.
        boolean isNetworkOn = NetworkUtil.isActiveNetworkConnected(mContext);
        Logger.i(TAG, "backup network 网络连接：" + isNetworkOn);
        if (isNetworkOn)
        {
            // 如果连线了需要调度
            scheduleAll();
        }
        else
        {
            // 如果网络断开则暂停所有在执行的任务，需要网络的自动备份或限于wifi的任务设置为等待wifi
            List<TaskItem> running = findAllTaskByStatus(null, TaskStatus.RUNNING);
            for (final TaskItem item : running)
            {
                // Example: a running PICS BACKUP_AUTO task becomes WIFIWAITING, while a running
                // PICS RESTORE without the wifi-limit flag keeps RUNNING though it is still paused
                // below; CALENDER and SOFT tasks always keep RUNNING. A task left RUNNING still
                // stops scheduleAll from starting another of its type.
                if (!netUnlimitedTasks.contains(item.getType()))
                {
                    if (item.getAction() == TaskAction.BACKUP_AUTO)
                    {
                        item.setStatus(TaskStatus.WIFIWAITING);
                    }
                    if (item.isWifiLimit())
                    {
                        item.setStatus(TaskStatus.WIFIWAITING);
                    }

                }
                // Every running task is paused, whatever status it got above; a type with no
                // invoker is skipped.
                ThreadRunner.runInNewThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ITaskInvoker invoker = getInvoker(item.getType());
                        if (invoker != null)
                            invoker.pauseTask(item);
                    }
                });
            }
        }
        // Posted on both branches, after scheduling or after the pauses are handed off.
        refershUI();
    }

    @Override
    public void handlePICAutoSetting(TaskActionType type, TaskAction action)
    {
        // Same removal sequence as cancelAutoTask, followed by a picAutoBackup call so auto backup
        // restarts.
        final TaskItem item = findTask(type, action);
        if (item != null)
        {

            try
            {
                ThreadRunner.runInNewThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PhotoProgressManager.getInstance().setAutoBackTaskDeleteing(true);
                        if (item.getStatus() == TaskStatus.RUNNING || item.getStatus() == TaskStatus.WIFIWAITING)
                        {
                            ITaskInvoker invoker = getInvoker(item.getType());
                            invoker.deleteInvoke(item);
                        }
                        taskItems.remove(item);
                        PhotoProgressManager.getInstance().setAutoBackTaskDeleteing(false);
                        GlobalConfig.getInstance().setPhotoBackupStatus(570425357);
                        // Must come after the flag is lowered; with the flag still set
                        // picAutoBackup would do nothing.
                        picAutoBackup();
                        sendEmptyMessage(671088650);
                    }
                });
            }
            catch (Exception e)
            {
                PhotoProgressManager.getInstance().setAutoBackTaskDeleteing(false);
                Logger.e(TAG, e.toString(), e);
            }
        }
        else
        {
            // With no existing item, auto backup starts directly before the status and message are
            // posted.
            picAutoBackup();
            Logger.d(TAG, "remove is null");
            GlobalConfig.getInstance().setPhotoBackupStatus(570425357);
            sendEmptyMessage(671088650);
        }
    }

    @Override
    public TaskItem hasTask(TaskActionType type)
    {
        return findTask(type);
    }

    /**
     * RUNNING status is set and the pending mark cleared synchronously, before the invoker runs,
     * so checks made right after already see the type as busy; this happens even when the type has
     * no invoker.
     */
    protected void invokeTask(final TaskItem task)
    {
        if (task == null)
        {
            return;
        }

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
                        // The first run dispatches by action; once invokered is set, a later call,
                        // for example from resumeTask after a pause, resumes the invoker instead
                        // of starting again.
                        if (!task.isInvokered())
                        {
                            if (task.getAction() == TaskAction.BACKUP
                                    || task.getAction() == TaskAction.BACKUP_CLOUD_MIGRATE)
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
                            else if (task.getAction() == TaskAction.RESTORE
                                    || task.getAction() == TaskAction.RESTORE_CLOUD_MIGRATE)
                            {
                                invoker.invokeRestore(task);
                            }
                            else if (task.getAction() == TaskAction.RESTORE_AKEY)
                            {
                                invoker.invokeRestoreAkey(task);
                            }
                            // Set after the invoke call returns, and also for an action that none
                            // of the branches matched.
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

    @Override
    protected void onNetChangeFromLogic(NetInfo netInfo)
    {
        List<TaskItem> runingItems = findAllTaskByStatus(null, TaskStatus.RUNNING);
        for (TaskItem item : runingItems)
        {
            if (item == null)
            {
                continue;
            }
            // Only running PICS RESTORE_AKEY items are retried, and only when the network is
            // reported Stable, the item was marked pending by recordPendding and its total size is
            // still 0.
            if (item.getType() == TaskActionType.PICS)
            {
                if (item.getAction() == TaskAction.RESTORE_AKEY)
                {
                    if (netInfo.netState == NetConstant.NetState.Stable && item.isPendding() && item.getTotolSize() == 0)
                    {
                        // Clearing invokered makes invokeTask call invokeRestoreAkey again rather
                        // than resumeTask.
                        item.setInvokered(false);
                        invokeTask(item);
                    }
                }
            }
        }
    }

    @Override
    public void pauseTask(final TaskActionType type)
    {
        // Runs off the calling thread, so this returns before any status changes; a null type
        // pauses running tasks of every type. Each item is set to WIFIWAITING in its own worker
        // before its invoker pauses it, which is what lets resumeTask find it later.
        ThreadRunner.runInNewThread(() -> {
            List<TaskItem> list = findAllTaskByStatus(type, TaskStatus.RUNNING);
            for (TaskItem it : list)
            {
                ThreadRunner.runInNewThread(() -> {
                    it.setStatus(TaskStatus.WIFIWAITING);
                    ITaskInvoker invoker = TasksManagerLogic.this.getInvoker(it.getType());
                    if (invoker != null)
                    {
                        invoker.pauseTask(it);
                    }
                });
            }
        });
    }

    @Override
    public void quit()
    {
        try
        {
            // Only RUNNING items get deleteInvoke; the list is then cleared at once on the calling
            // thread while each worker keeps its own reference to its item. Items in other states
            // are dropped with no invoker call.
            List<TaskItem> runingItems = findAllTaskByStatus(null, TaskStatus.RUNNING);
            for (final TaskItem item : runingItems)
            {
                ThreadRunner.runInNewThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ITaskInvoker invoker = getInvoker(item.getType());
                        invoker.deleteInvoke(item);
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

    @Override
    public void recordPendding(TaskActionType type)
    {
        // Marks the running task of the type as pending; onNetChangeFromLogic uses this mark to
        // restart a restore, and invokeTask clears it.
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

    @Override
    public void resumeTask(TaskActionType type)
    {
        // Runs off the calling thread; every WIFIWAITING task of the type is re-invoked in its own
        // worker with no check for a task already running, and invokeTask resumes those already
        // marked invokered and starts the rest.
        ThreadRunner.runInNewThread(() -> {
            List<TaskItem> list = findAllTaskByStatus(type, TaskStatus.WIFIWAITING);
            for (TaskItem it : list)
            {

                ThreadRunner.runInNewThread(() -> {
                    invokeTask(it);
                });
            }
        });
    }

    @Override
    public void sendEmptyMessage(int msg)
    {
        // Every status code from this class goes through the MessageCenter singleton.
        MessageCenter.getInstance().sendEmptyMessage(msg);
    }
}
