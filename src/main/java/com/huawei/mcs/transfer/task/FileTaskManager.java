/*
 * Keeps one shared queue of file transfer tasks (download, upload, shoot and group-share) in
 * FileTaskCenter and implements the TransTask hooks on top of it, with database writes sent to
 * TaskExecutor background jobs. New files become TransNodes in createTaskNode, are queued in
 * memory through prepareTask and insertTask, and are then saved in one background batch.
 * autoRunAllTask keeps taking getRunnableTasks and passing each node to runTask, which either
 * holds the node or marks it running and hands it to TransTaskDispatcher. The inherited status
 * field gates that loop: the start and resume methods set it to running before draining the queue,
 * while the pause methods stop nodes in CloudTaskScheduler and TransTaskDispatcher without
 * changing it. reloadTasks rebuilds the in-memory queue from TransListDb.
 */
package com.huawei.mcs.transfer.task;

import com.huawei.mcs.common.thread.TaskExecutor;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.base.database.entity.TransRecord;
import com.huawei.mcs.cloud.trans.base.convert.TransConverter;
import com.huawei.mcs.cloud.trans.base.database.TransListDb;
import com.huawei.mcs.cloud.trans.util.NetworkUtil2;
import com.huawei.mcs.cloud.trans.dispatch.CloudTaskScheduler;
import com.huawei.mcs.cloud.trans.dispatch.FileTaskCenter;
import com.huawei.mcs.cloud.trans.dispatch.TransTaskDispatcher;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.mcs.cloud.trans.task.TransTask;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.mcs.transfer.task.record.db.TransRecordDb;
import com.huawei.tep.utils.StringUtils;

import static com.huawei.tep.utils.LogUtil2.d;
import static com.huawei.tep.utils.LogUtil2.e;
import static com.huawei.tep.utils.LogUtil2.i;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FileTaskManager extends TransTask
{
    /**
     * Created when the class loads, so getInstance only returns it and every caller shares one
     * queue and one status.
     */
    private static FileTaskManager instance = new FileTaskManager();
    
    /**
     * True while a drain loop runs inside autoRunAllTask; it is read and written only while
     * holding autoRunLock.
     */
    private boolean autoRunning = false;
    
    private Object autoRunLock = new Object();
    
    /**
     * Builds a node with a fresh random UUID id and copies the file's fields into it; it neither
     * queues nor persists the node, which addFileTasks does afterwards.
     */
    private TransNode createTaskNode(FileNode file, String batchId, TransNode.Type type, com.huawei.mcs.cloud.file.node.FileNode.Type category, String eventId)
    {
        // 生成TransNode
        TransNode taskNode = new TransNode();
        taskNode.id = UUID.randomUUID().toString();

        taskNode.batchID = batchId;
        taskNode.localPath = file.localPath;
        // Anything other than 3 from the network check on a non-resumable file gives pendding; a
        // resumable file always starts as waitting, whatever the network check returns.
        if (NetworkUtil2.checkNetStatus(McsContextHolder.getMcsContext()) != 3
                && !file.resumable)
        {
            taskNode.status = McsStatus.pendding;
        }
        else
        {
            taskNode.status = McsStatus.waitting;
        }

        // userId takes the value of getUserId(), which here is FileTaskCenter's
        // getNewLowPriority().
        taskNode.userId = getUserId();

        taskNode.type = type;
        taskNode.mode = category;
        taskNode.file = file;
        taskNode.extras = file.extras;
        taskNode.resumable = file.resumable;
        taskNode.nodeId = file.id;

        // A null or empty eventId leaves extras as it is; otherwise the map is created if needed
        // and gets EventID. When file.extras was non-null it is the same map object, so the key
        // also shows up on the FileNode.
        if (!StringUtils.isEmpty(eventId))
        {
            if (taskNode.extras == null)
            {
                taskNode.extras = new HashMap<>();
            }
            taskNode.extras.put("EventID", eventId);
        }

        // 如果路径不为空
        if (!StringUtils.isEmpty(file.path))
        {
            // taskNode.file is the caller's FileNode, so the trimmed path is written back into the
            // caller's object.
            taskNode.file.path = removeSlashes(file.path);
        }
        
        return taskNode;
    }

    /**
     * Restores EventID into each node's extras from its TransRecordDb row, looked up by node id.
     * Nodes with no row, or whose row has an empty eventId, are left as they are; it runs one
     * query per node on the calling thread.
     */
    private void fillEventIds(TransNode[] TransNodeLst)
    {
        // A null or empty array only logs, which lets reloadTasks pass whatever the database
        // returned.
        if (TransNodeLst == null || TransNodeLst.length == 0)
        {
            i(getLogTag(), "setTransListCustInfo null");
            return;
        }

        for (int i = 0; i < TransNodeLst.length; i++)
        {
            // 获取CustomInfo
            TransRecord record = TransRecordDb.queryByTransId(McsContextHolder.getMcsContext(), TransNodeLst[i].id);

            // db中不存在该任务
            if (record == null)
            {
                continue;
            }
            if (!StringUtils.isEmpty(record.eventId))
            {
                // 当前任务无CustomInfo
                if (TransNodeLst[i].extras == null)
                {
                    TransNodeLst[i].extras = new HashMap<>();
                }

                // 将DB的数据设置的HashMap中
                TransNodeLst[i].extras.put("EventID", record.eventId);
            }
        }
    }

    /**
     * Removes each id from memory, cancels its dispatch and deletes its local file, then deletes
     * the DB rows of the given type in the background and drains the queue. An id not found in
     * memory is skipped, and the remaining ids are still handled.
     */
    private void deleteTasks(String[] ids, final int type)
    {
        d(getLogTag(), "transTask, deleteTask");
        
        // An empty id list returns before any database delete or queue drain is started.
        if (CommonUtil.isEmpty(ids))
        {
            return;
        }
        
        for (String id : ids)
        {
            TransNode taskNode = removeTaskFromMemory(id);
            if (taskNode == null)
            {
                i(getLogTag(), "transTask, deleteTask, removeTaskInMem return null");
                continue;
            }
            
            TransTaskDispatcher.cancelTask(taskNode);
            deleteLocalFile(taskNode);
        }
        
        // The database delete runs after the memory removals and is keyed by type, not by the
        // given ids.
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                TransListDb.deleteTasksByType(McsContextHolder.getMcsContext(), type);
            }
        });
        
        autoRunAllTask();
    }
    
    public static synchronized FileTaskManager getInstance()
    {
        return instance;
    }
    
    @Override
    protected int countTasksByStatus(McsStatus status)
    {
        return FileTaskCenter.getInstance().getTaskNumByStatus(status);
    }
    
    @Override
    protected TransNode setTaskStatus(String id, McsStatus status)
    {
        return FileTaskCenter.getInstance().updateTaskStatusAndPriority(id, status);
    }
    
    /**
     * Does nothing unless status is running; status is read here without the lock and checked
     * again before each batch.
     */
    @Override
    protected void autoRunAllTask()
    {
        d(getLogTag(), "transTask, autoRunAllTask, status is " + status);
        
        if (status != McsStatus.running)
        {
            d(getLogTag(), "transTask, autoRunAllTask, no need to autoRunAllTask, status = " + status);
            return;
        }
        
        // The lock is held for the whole drain, so a second thread waits here and then drains
        // again. A call made again on the same thread from inside runTask (runTask → holdTask(id,
        // true) → autoRunAllTask) re-enters the monitor, sees autoRunning true and returns at
        // once.
        synchronized (autoRunLock)
        {
            if (autoRunning)
            {
                d(getLogTag(), "transTask, autoRunAllTask, no need to autoRunAllTask, isAutoRunTask = " + autoRunning);
                return;
            }
            
            autoRunning = true;
            
            // Ends only when getRunnableTasks returns null or empty, or when status is no longer
            // running.
            for (;;)
            {
                List<TransNode> runnableList = getRunnableTasks();
                if (runnableList == null || runnableList.isEmpty())
                {
                    break;
                }
                
                if (status == McsStatus.running)
                {
                    for (TransNode taskInfo : runnableList)
                    {
                        runTask(taskInfo);
                    }
                }
                else
                {
                    break;
                }
            }
            
            d(getLogTag(), "transTask, autoRunAllTask, no task need to run, status = " + status);
            
            autoRunning = false;
        }
    }

    /**
     * Sets status to running before restarting the scheduler nodes of the given type; it then
     * calls the base autoRunAllTask, not this class's override.
     */
    public void startTasksOfType(TransNode.Type type, boolean autoRun)
    {
        status = McsStatus.running;
        CloudTaskScheduler.getInstance().restartNodesOfType(type, autoRun);
        super.autoRunAllTask();
    }
    
    @Override
    protected void prepareTask(TransNode node, TransNode.Type type)
    {
        insertTask(node, type);
    }
    
    /**
     * Same as removeTasks with a one-element list.
     */
    public void removeTask(TransNode taskNode, boolean deleteFile)
    {
        List<TransNode> taskLst = new ArrayList<TransNode>();
        taskLst.add(taskNode);
        TransListDb.insertTasks(McsContextHolder.getMcsContext(), taskLst, deleteFile);
    }
    
    @Override
    protected void updateTaskProgress(String id, long transferedSize)
    {
        FileTaskCenter.getInstance().updateTaskProgress(id, transferedSize);
    }
    
    /**
     * After the base handling, a background job first stores a non-empty contentId and then
     * reloads the record. It deletes the record when the record's contentId is still empty or its
     * eventId is "IGNORE_EVENT". For example, a finish with contentId "" on a record that has no
     * contentId removes the row; contentId "abc" with an ordinary eventId keeps it.
     */
    @Override
    protected void doTaskFinish(final String id, final String contentId)
    {
        super.doTaskFinish(id, contentId);
        TaskExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (!StringUtils.isEmpty(contentId))
                {
                    TransRecordDb.updateContentId(McsContextHolder.getMcsContext(), id, contentId);
                }
                
                TransRecord record = TransRecordDb.queryByTransId(McsContextHolder.getMcsContext(), id);
                if (record != null && (StringUtils.isEmpty(record.contentId) || "IGNORE_EVENT".equals(record.eventId)))
                {
                    TransRecordDb.deleteByTransId(McsContextHolder.getMcsContext(), id);
                }
            }
        });
    }
    
    @Override
    public void startTask(String id, boolean autoRun)
    {
        super.startTask(id, autoRun);
    }
    
    public void removeTasks(List<TransNode> taskLst, boolean deleteFile)
    {
        TransListDb.insertTasks(McsContextHolder.getMcsContext(), taskLst, deleteFile);
    }

    /**
     * autoRun false leaves status as it was, so the closing super.autoRunAllTask may not start
     * anything. The paused-task reset in the database runs in the background and can finish after
     * the drain.
     */
    public void startAll(boolean autoRun)
    {
        i("FileTask", "transTask, startAll, forceStart = " + autoRun);
        
        if (autoRun)
        {
            status = McsStatus.running;
        }
        
        startRunningTasks();
        CloudTaskScheduler.getInstance().startAllNotRunning();
        TaskExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                TransListDb.resetPausedTasks(McsContextHolder.getMcsContext());
            }
        });
        
        super.autoRunAllTask();
    }
    
    /**
     * Same sequence as startAll but limited to one type, with no database reset; the scheduler is
     * always called with true, whatever autoRun is.
     */
    public void startAllOfType(boolean autoRun, final TransNode.Type type)
    {
        i("FileTask", "transTask, startAll, forceStart = " + autoRun);
        
        if (autoRun)
        {
            status = McsStatus.running;
        }
        
        startRunningTasks();
        CloudTaskScheduler.getInstance().startNodesOfType(type, true);
        
        super.autoRunAllTask();
    }
    
    @Override
    public void deleteTask(String[] ids)
    {
        super.deleteTask(ids);
        
        TaskExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {

            }
        });
    }
    
    public void deleteTaskIds(String[] ids, final int type)
    {
        deleteTasks(ids, type);
    }
    
    /**
     * Returns null for null or empty input, while addFileTasks returns an empty array. A batch id
     * is made only for more than one file: one file gives null, three files share one UUID. Only
     * fileLst, eventId and type are passed on, with category searchByExt.
     */
    public TransNode[] addDownloadTasks(FileNode[] fileLst, String src, String dst, String eventId, TransNode.Type type)
    {
        if (fileLst == null || fileLst.length == 0)
        {
            return null;
        }
        
        d(getLogTag(), "transTask, addDownloadTasks, size = " + fileLst.length);
        
        String batchId = (fileLst.length > 1) ? UUID.randomUUID().toString() : null;
        return addFileTasks(fileLst, null, type, FileNode.Type.searchByExt, batchId, eventId);
        
    }
    
    /**
     * Each file is created, queued in memory and collected both as a node and as its
     * TransConverter form; one background saveOrUpdateTasks then stores them all. The returned
     * nodes are already queued before that write has finished.
     */
    @Override
    protected TransNode[] addFileTasks(FileNode[] files,
            String[] path,
            TransNode.Type type,
            com.huawei.mcs.cloud.file.node.FileNode.Type category,
            String batchId,
            String eventId)
    {
        d(getLogTag(), "transTask, addUploadTasks, start");
        
        List<TransNode> taskList = new ArrayList<TransNode>();
        if(files==null || files.length == 0)
        {
            e(getLogTag(), "transTask, addUploadTasks, files is null or empty");
            return taskList.toArray(new TransNode[taskList.size()]);
        }

        // Declared final so the Runnable can capture it; it is filled completely before execute
        // and not touched afterwards.
        final ArrayList tilst = new ArrayList();

        for (FileNode file : files)
        {
            // 生成TransNode
            TransNode taskNode = createTaskNode(file, batchId, type, category, eventId);

            prepareTask(taskNode, type);

            taskList.add(taskNode);
            tilst.add(TransConverter.toTransInfo(taskNode));
        }

        // 将数据库修改单独放入任务中
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                TransListDb.saveOrUpdateTasks(McsContextHolder.getMcsContext(), tilst);
            }
        });

        d(getLogTag(), "transTask, add Task Finish");
        
        return taskList.toArray(new TransNode[taskList.size()]);
    }
    
    @Override
    protected TransNode updateTaskStatus(String id, McsStatus status)
    {
        return FileTaskCenter.getInstance().updateTaskStatus(id, status);
    }
    
    /**
     * After the scheduler pause and the background state update, the dispatcher stop maps download
     * and groupShareDownload to download; every other type, shoot and groupShareUpload included,
     * maps to upload.
     */
    public void pauseAllOfType(final TransNode.Type type)
    {
        i("FileTask", "transTask, pauseAll");
        
        CloudTaskScheduler.getInstance().pauseNodesOfType(type);

        TaskExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                TransListDb.updateStateForType(McsContextHolder.getMcsContext(), type);
            }
        });
        
        TransTaskDispatcher.stopTasksOfType((type == TransNode.Type.download || type == TransNode.Type.groupShareDownload) ? TransNode.Type.download : TransNode.Type.upload);
    }
    
    /**
     * Marks the node running before the network check. When the check returns anything other than
     * 3 and the node is neither resumable nor ignoreNetwork, its mode becomes searchByExt and it
     * is held, with no state-2 write, no sub_started callback and no dispatch.
     */
    @Override
    protected void runTask(final TransNode runTaskInfo)
    {
        d(getLogTag(), "transTask, runTask, runTaskInfo.id = " + runTaskInfo.id);
        
        final TransNode[] taskInfoLst = new TransNode[] { runTaskInfo };
        
        runTaskInfo.status = McsStatus.running;
        if (NetworkUtil2.checkNetStatus(McsContextHolder.getMcsContext()) != 3
                && !runTaskInfo.resumable && !runTaskInfo.ignoreNetwork)
        {
            runTaskInfo.mode = FileNode.Type.searchByExt;
            holdTask(runTaskInfo.id, true);
            return;
        }

        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run() {
                TransListDb.updateTaskState(McsContextHolder.getMcsContext(), runTaskInfo.id, 2);
            }
        });
     
        notifyCallback(McsEvent.sub_started, null, taskInfoLst);
        
        TransTaskDispatcher.dispatchTask(runTaskInfo);
    }
    
    /**
     * Only these five types are queued; any other type is ignored here, although addFileTasks
     * still returns and persists such a node. groupShareUpload nodes are also registered under
     * their batchID.
     */
    @Override
    protected void insertTask(TransNode node, TransNode.Type type)
    {
        if (type == TransNode.Type.download || type == TransNode.Type.upload || type == TransNode.Type.shoot || type == TransNode.Type.groupShareUpload || type == TransNode.Type.groupShareDownload)
        {
            FileTaskCenter.getInstance().addTaskToWaitQueue(node);
            if (type == TransNode.Type.groupShareUpload)
            {
                FileTaskCenter.getInstance().addGroupNode(node.batchID, node);
            }
        }
    }
    
    @Override
    public void pauseTask(String id)
    {
        super.pauseTask(id);
    }
    
    @Override
    public void stopTask(String id, boolean stopFromCloud)
    {
        super.stopTask(id, stopFromCloud);
    }
    
    /**
     * Sets running, restarts every scheduler node, then drains through this class's
     * autoRunAllTask.
     */
    public void resumeAll(boolean autoRun)
    {
        status = McsStatus.running;
        CloudTaskScheduler.getInstance().startAllNodes(autoRun);
        autoRunAllTask();
    }


    @Override
    protected TransNode[] getTasksByStatus(McsStatus status)
    {
        return FileTaskCenter.getInstance().getCurTaskLstByStatus(status);
    }

    /**
     * Returns null for null or empty input; unlike addDownloadTasks it always makes a batch id,
     * even for a single file, and uses category all.
     */
    public TransNode[] addUploadTasks(FileNode[] files, String localPath, String servicePath, String EventID, TransNode.Type type)
    {
        if (files == null || files.length == 0)
        {
            return null;
        }
        
        d(getLogTag(), "transTask, addUploadTasks, size = " + files.length);
        
        String batchId = UUID.randomUUID().toString();
        return addFileTasks(files, null, type, FileNode.Type.all, batchId, EventID);
    }
    
    @Override
    protected TransNode findConflictTask(TransNode task)
    {
        return FileTaskCenter.getInstance().getLastRunningNode(task.type);
    }

    @Override
    protected TransNode getTaskById(String taskId)
    {
        return FileTaskCenter.getInstance().getTransNodeByID(taskId);
    }
    
    /**
     * A null or empty id, or an id that lookupTask cannot find, returns with no effect. lookupTask
     * also sets the node to pendding in FileTaskCenter before dispatch is stopped and state 5 is
     * written in the background.
     */
    @Override
    public void holdTask(final String id, boolean autoRun)
    {
        if (StringUtils.isEmpty(id))
        {
            return;
        }
        
        TransNode transNode = lookupTask(id);
        if (transNode == null)
        {
            return;
        }
        
        TransTaskDispatcher.stopTask(transNode);
        
        TaskExecutor.execute(new Runnable()
        {
          
            @Override
            public void run()
            {
                TransListDb.updateTaskState(McsContextHolder.getMcsContext(), id, 5);
            }
        });

        if (autoRun)
        {
            autoRunAllTask();
        }
    }

    @Override
    protected TransNode removeTaskFromMemory(String id)
    {
        return FileTaskCenter.getInstance().removeTaskFromQueue(id);
    }

    /**
     * The lookup goes through updateTaskStatusAndPriority with paused, so finding the node also
     * sets that status.
     */
    @Override
    protected TransNode findRunningTask(String id)
    {
        TransNode node = FileTaskCenter.getInstance().updateTaskStatusAndPriority(id, McsStatus.paused);
        
        return node;
    }
    
    @Override
    protected List<TransNode> getRunnableTasks()
    {
        return FileTaskCenter.getInstance().getNodesToRun();
    }
    
    @Override
    public void exec()
    {
        i(getLogTag(), "transTask, exec");
        status = McsStatus.running;
        startRunningTasks();
        autoRunAllTask();
    }
    
    /**
     * Finding the node also sets it to pendding through updateTaskStatusAndPriority.
     */
    @Override
    protected TransNode lookupTask(String id)
    {
        return FileTaskCenter.getInstance().updateTaskStatusAndPriority(id, McsStatus.pendding);
    }
        
    @Override
    protected Long getUserId()
    {
        return FileTaskCenter.getInstance().getNewLowPriority();
    }
    
    @Override
    protected TransNode[] getAllTasks()
    {
        return FileTaskCenter.getInstance().getCurTaskLst();
    }
    
    @Override
    protected String getLogTag()
    {
        return "FileTask";
    }
    
    @Override
    protected String getTransGroup()
    {
        return "fileTask";
    }
    
    public TransNode[] getCurrentTasks()
    {
        return getAllTasks();
    }
    
    /**
     * Memory is cleared first, so when the database has no tasks the queue stays empty and null is
     * returned. EventIDs and statuses are applied before the nodes are queued and the center is
     * initialised.
     */
    public TransNode[] reloadTasks()
    {
        FileTaskCenter.getInstance().clear();
        
        TransNode[] taskLst = TransListDb.getFileTasks(McsContextHolder.getMcsContext());

        fillEventIds(taskLst);
        
        syncTaskStatus(taskLst);
        
        if (taskLst == null || taskLst.length == 0)
        {
            return null;
        }

        FileTaskCenter.getInstance().addTasksToWaitQueue(taskLst);
        
        FileTaskCenter.getInstance().init();
        
        return getAllTasks();
    }

    /**
     * Unlike the download and share variants, it does not call startRunningTasks before the
     * scheduler call.
     */
    public void resumeUploadTasks()
    {
        status = McsStatus.running;

        CloudTaskScheduler.getInstance().startPendingNodes();
        autoRunAllTask();
    }
    
    public void resumeDownloadTasks()
    {
        status = McsStatus.running;
        startRunningTasks();

        CloudTaskScheduler.getInstance().startNodesOfCategory();
        autoRunAllTask();
    }
    

    public void resumeShareTasks()
    {
        status = McsStatus.running;
        
        startRunningTasks();
        CloudTaskScheduler.getInstance().resumeWaitingNodes();
        
        autoRunAllTask();
    }

    /**
     * status is not changed here, so a later autoRunAllTask still drains while status is running.
     * Both download and upload dispatch are stopped, while the database reset runs in the
     * background.
     */
    public void pauseAll()
    {
        i("FileTask", "transTask, pauseAll");
        
        CloudTaskScheduler.getInstance().pauseActiveNodes();

        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                TransListDb.resetTaskStates(McsContextHolder.getMcsContext());
            }
        });
        
        TransTaskDispatcher.stopTasksOfType(TransNode.Type.download);
        TransTaskDispatcher.stopTasksOfType(TransNode.Type.upload);
    }

    /** Lets a task run off Wi-Fi (allow) or keeps it for Wi-Fi from its next start on. */
    public void setResumable(TransNode node, boolean allow)
    {
        node.resumable = allow;
    }

    /**
     * Applies the single-node setter to each element; a null list throws NullPointerException.
     */
    public void setResumable(List<TransNode> nodes, boolean allow)
    {
        for (TransNode node : nodes)
        {
            setResumable(node, allow);
        }
    }
}
