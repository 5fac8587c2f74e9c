/*
 * Runs WeChat backup uploads as one shared McsOperation. addTasks turns FileNodes into TransNodes
 * in WechatTaskCenter's wait queue, and taskMap keeps, by node ID, the NodeTransTask that drives
 * each started node. autoRunAllTask keeps pulling batches from getTaskToRun() and starts them
 * through runTask while the operation status is running. Each NodeTransTask reports through
 * mTransCallback, which finds the node by ID and hands the event to the doTask* handlers; those
 * update the queue, drop ended tasks from taskMap and start the next ones. init() must be called
 * with the invoker's TransCallback before exec(), because status and progress reports are
 * forwarded only to that callback.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.base.PendingOperations;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.task2.NodeTransTask;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WechatBackupTask extends McsOperation
{
    /**
     * Maps a TransNode ID to the NodeTransTask created for it in runTask. Finish, failure,
     * pendding, stopTask, cancelTask, deleteTasks and filterTaskByTypes remove entries, while
     * pause(), cancel() and stopTaskWithoutRemove keep them so the same object can be run again.
     * startTask compares its size with maxUploadTaskNum, so entries kept after a pause still count
     * toward that limit.
     */
    private static volatile Map<String, NodeTransTask> taskMap = new ConcurrentHashMap<String, NodeTransTask>();
    /**
     * Built eagerly when the class loads, so getInstance() always returns this same object.
     */
    private static WechatBackupTask mInstance = new WechatBackupTask();
    /**
     * Set only by init(). While it is null, both callback overloads return without notifying
     * anyone.
     */
    private TransCallback callbackToInvoker;

    private Object autoRunTaskObject = new Object();// 锁，防止无限递归
    /**
     * The monitor on autoRunTaskObject is reentrant, so a nested autoRunAllTask call on the
     * draining thread gets past the lock and is stopped only by this flag.
     */
    private boolean isAutoRunTask = false; // 标识当前是否已经进入自动运行线程

    private static final int limitpage = 500;

    /**
     * Every NodeTransTask built in runTask gets this callback, with the transfer ID string as
     * invoker. It returns -1 when the invoker is null or the ID is no longer in WechatTaskCenter,
     * so events for nodes already removed never reach doCallback or the invoker.
     */
    private TransCallback mTransCallback = new TransCallback()
    {
        /**
         * 任务状态变回调入口，根据不同的任务状态做相应的任务更新
         *
         * @param invoker 任务ID
         * @param opt
         * @param mcsEvent 回调状态（参见枚举类McsEvent）
         * @param result 进度等附加信息
         * @param transNodes 返回的节点信息，只用到第一个，即节点任务信息，获取任务ID
         * @return -1 失败 0 成功
         */
        @Override
        public int transCallback(Object invoker, McsOperation opt, McsEvent mcsEvent, BatchInfo result, TransNode[] transNodes)
        {
            if (null == invoker)
            {
                LogUtil2.d(getTAG(), "wechat transTask, transCallback, invoker is null");
                return -1;
            }
            // invoker can not be null
            String transID = (String) invoker;
            LogUtil2.debug(getTAG(), "wechat transTask, transCallback, transID = " + transID + ", event = " + mcsEvent);
            // The node comes from WechatTaskCenter's queue, not from taskMap. Once doTaskFinish or
            // doTaskFailed has removed it, later events for the same ID stop at the null check
            // below.
            TransNode transNode = getTransNodeByID(transID);

            if (null == transNode)
            {
                LogUtil2.d(getTAG(),
                        "wechat transTask, transCallback, getTransNodeByID return null, transID = " + transID + ", event = "
                                + mcsEvent);
                return -1;
            }

            doCallback(opt, mcsEvent, result, transNodes, transNode, transID);

            return 0;
        }
    };

    public static synchronized WechatBackupTask getInstance()
    {
        return mInstance;
    }

    /**
     * 创建传输任务
     *
     * @param srcNode 原始对象
     * @param batchId 任务批次ID
     * @param type 任务类型（备份，下载，彩云上传）
     * @param nodeType 文件类型（图片，视频，音乐）
     * @return
     */
    private TransNode createTask(FileNode srcNode, String batchId, TransNode.Type type,
            FileNode.Type nodeType, String remotePath)
    {
        // A random UUID becomes the node ID and the key in both taskMap and WechatTaskCenter.
        // Status waitting and a new low priority from WechatTaskCenter place the node as pending
        // work.
        TransNode transNode = new TransNode();
        transNode.id = UUID.randomUUID().toString();
        transNode.batchID = batchId;
        transNode.localPath = srcNode.localPath;
        transNode.status = McsStatus.waitting;
        transNode.order = getNewLowPriority();
        transNode.type = type;
        transNode.mode = srcNode.type;
        // transNode.file refers to the same FileNode object, so the name filtering below also
        // changes srcNode.name.
        transNode.file = srcNode;
        // When srcNode.extras is not null, the map is shared, so the EventID put below also shows
        // up in the source node's extras.
        transNode.extras = srcNode.extras;
        transNode.started = srcNode.started;
        if (!StringUtils.isEmpty(remotePath))
        {
            if (transNode.extras == null)
            {
                transNode.extras = new HashMap<String, String>();
            }
            // The remotePath argument is kept only under the extras key EventID;
            // transNode.remotePath is set separately from the media type.
            transNode.extras.put("EventID", remotePath);
        }

        if (!StringUtils.isEmpty(srcNode.name))
        {
            // For example, " a/b.jpg " becomes "ab.jpg", so the upload name holds no path
            // separator.
            transNode.file.name = filterString(srcNode.name);
        }
        transNode.resumable = srcNode.resumable;
        // The folder is chosen from srcNode.type (copied into mode); the nodeType argument plays
        // no part.
        transNode.remotePath = getRemotePath(transNode);
        return transNode;
    }

    private String getRemotePath(TransNode transNode)
    {
        // photo, video and document each map to their own folder under the WeChat backup root. Any
        // other mode, including null, falls through to the last folder.
        if(transNode.mode == FileNode.Type.photo) {
            return "来自微信备份/图片";
        } else if (transNode.mode == FileNode.Type.video) {
            return "来自微信备份/视频";
        } else if (transNode.mode == FileNode.Type.document) {
            return "来自微信备份/文档";
        }
        return "来自微信备份/其他";
    }

    private void doCallback(McsOperation opt, McsEvent mcsEvent, BatchInfo result, TransNode[] transNodes, TransNode transNode, String transID)
    {
        // Stays null unless the node is a weChatUpload and the first reported node carries a file,
        // so doTaskFinish receives null for other task types.
        String contentId = null;

        // For weChatUpload tasks, the file id reported on the first callback node is copied onto
        // the tracked node before dispatch. That lets doTaskFinish() receive it as contentId on
        // success or cancel.
        if (transNode.type == TransNode.Type.weChatUpload && transNodes != null && transNodes.length > 0
                && transNodes[0].file != null)
        {
            transNode.file.id = transNodes[0].file.id;
            contentId = transNodes[0].file.id;
        }

        // started and sub_started only log. Events with no case here skip straight to the shared
        // forwarding steps after the switch.
        switch (mcsEvent)
        {
            case started:
            case sub_started:
                LogUtil.i("McsOperation",
                        "wechat backup start transId:" + transID + " path:" + (transNode == null ? "" : transNode.localPath));
                break;
            // A pendding event leaves the node in the queue and forgets its NodeTransTask, but it
            // starts no other task, unlike error, success and canceled.
            case pendding:
                doTaskPendding(transID);
                break;
            case error:
                LogUtil.i("McsOperation",
                        "wechat backup error:" + (transNode == null ? "" : transNode.localPath));
                doTaskFailed(transID, opt);
                break;
            case resumed:
                doTaskResumed(transID);
                break;
            // result.sizes[0] is the completed size that doTaskProgress compares with the node's
            // completeSize. A null result skips the update but is still forwarded below.
            case progress:
                if (result != null)
                {
                    doTaskProgress(transNode, result.sizes);
                }
                break;
            // Both outcomes remove the node from the queue and from taskMap and then drain the
            // wait queue.
            case canceled:
            case success:
                doTaskFinish(transID, contentId);
                break;
        }
        if (transNode.type == TransNode.Type.weChatUpload && transNodes != null && transNodes.length > 0
                && transNodes[0].file != null)
        {
            transNode.file.id = transNodes[0].file.id;
        }
        LogUtil2.debug(getTAG(), "transTask, transCallback, transNode = " + transNode);
        transNode = transNodes[0] != null ? transNodes[0] : transNode;
        // The operation result is set on the node the NodeTransTask reported, when there is one,
        // so the invoker sees the error on the node it receives.
        transNode.error = opt.result;
        // Forwards the event with the raw reported nodes and fresh per-status task counts.
        callback(mcsEvent, result, transNodes);
        LogUtil2.debug(getTAG(), "transTask, transCallback end, transNode = " + transNode);
    }

    /**
     * Runs under the instance lock, and the autoRunAllTask call at the end keeps holding that lock
     * while it drains.
     */
    private synchronized void doTaskFailed(String transID, McsOperation mEvent)
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, doTaskFailed, transID = " + transID);

        // Returns null when the ID is not queued. Nothing else happens then, so a repeated error
        // for the same ID has no effect.
        TransNode updateNode = updateTaskStatusAndPriority(transID, McsStatus.failed); // 更新任务状态为失败
        if (null == updateNode)
        {
            return;
        }
        updateNode.error = mEvent.result;
        updateTransTaskDBState(transID, 4);
        // The node leaves the queue after it is marked failed, and its NodeTransTask entry is
        // dropped without being paused.
        removeTaskInMem(transID);
        removeTaskInMap(updateNode);

        // 自动启动下一项任务
        autoRunAllTask();
    }

    private synchronized void doTaskPendding(String transID)
    {
        // This sets the whole operation's status, not just the node's. autoRunAllTask then does
        // nothing until something sets status back to running, for example startTask with force.
        status = McsStatus.pendding;

        TransNode updateNode = updateTaskStatusAndPriority(transID, McsStatus.pendding);
        if (null == updateNode)
        {
            return;
        }
        updateTransTaskDBState(transID, 5);
        // Only the taskMap entry goes, so a later runTask for this node creates a new
        // NodeTransTask.
        removeTaskInMap(updateNode);
    }

    private synchronized void doTaskResumed(String transID)
    {
        // Only the queue status changes; the existing taskMap entry keeps driving the transfer.
        TransNode updateNode = updateTaskStatusAndPriority(transID, McsStatus.running);
        if (null == updateNode)
        {
            return;
        }
        updateTransTaskDBState(transID, 2);
    }

    /**
     * Compiles the pattern on each call, deletes every '/' and then trims. An empty string comes
     * back empty, and a null argument makes Pattern.matcher throw NullPointerException, which is
     * why callers check for emptiness first.
     */
    public static String filterString(String str) throws PatternSyntaxException
    {
        String regEx = "[/]"; // 字符串
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        str = m.replaceAll("").trim(); // 过滤字符串

        return str;
    }

    private void removeTaskInMap(TransNode node)
    {
        // The NodeTransTask is only forgotten here, neither paused nor cancelled.
        if (taskMap.containsKey(node.id))
        {
            taskMap.remove(node.id);
        }
    }

    /**
     * 停止任务
     *
     * @param transNode 任务节点信息
     */
    private void stopTask(TransNode transNode)
    {
        // 暂停并删除
        NodeTransTask task = taskMap.remove(transNode.id);
        // remove returns null when no task was ever started for this ID, and then there is nothing
        // to pause.
        if (task != null)
        {
            task.pause();
        }
    }

    /**
     * Keeps the taskMap entry so a later runTask() can run the same object again instead of
     * creating a new one.
     */
    private void stopTaskWithoutRemove(TransNode transNode)
    {
        NodeTransTask task = taskMap.get(transNode.id);
        if (task != null)
        {
            task.pause();
        }
    }

    private void updateTransTaskDBState(String transID, int state)
    {
        return;
    }

    protected void addTaskToMem(TransNode transNode, TransNode.Type mType)
    {
        // The type argument is ignored; every node goes to the same WechatTaskCenter wait queue.
        WechatTaskCenter.getInstance().addTaskToWaitQueue(transNode);
    }

    protected void addTaskToMemory(TransNode transNode, TransNode.Type type)
    {

        addTaskToMem(transNode, type);
    }

    public TransNode[] addTasks(FileNode[] files, String[] remoteIDs, TransNode.Type type, FileNode.Type nodeType,
            String remotePath)
    {

        // Passes a null batchId to the full overload.
        return addTasks(files, remoteIDs, type, nodeType, remotePath, null);
    }

    protected TransNode[] addTasks(FileNode[] files, String[] remoteIDs, TransNode.Type type,FileNode.Type nodeType,
            String remotePath, String batchId)
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, addUploadTasks, start");
        List<TransNode> transNodeList = new ArrayList<TransNode>();
        // input information check
        if (files == null || files.length == 0)
        {
            LogUtil2.e(getTAG(), "wechat backup transTask, addUploadTasks, files is null or empty");
            // Bad input gives an empty array, never null.
            return transNodeList.toArray(new TransNode[transNodeList.size()]);
        }

        FileNode file;
        TransNode transNode;
        // Each FileNode becomes exactly one queued node, in input order. Nothing is started here,
        // so exec() or another drain has to follow.
        for (int i = 0; i < files.length; i++)
        {
            file = files[i];
            // Arguments go into createTask in the order remotePath, batchId. With the null batchId
            // from the public overload, each node's batchID holds remotePath and no EventID extra
            // is added.
            transNode = createTask(file, remotePath, type, nodeType, batchId);
            addTaskToMemory(transNode, type);
            transNodeList.add(transNode);
        }
        LogUtil2.info(getTAG(), "wechat backup transTask, addUploadTasks, end");
        return transNodeList.toArray(new TransNode[transNodeList.size()]);
    }

    /**
     * 自动启动后续任务
     */
    protected void autoRunAllTask()
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, autoRunAllTask, status is " + status);
        // Unless the operation is running, the call only logs, so queued tasks wait for exec() or
        // a forced startTask.
        if (super.status != McsStatus.running)
        {
            LogUtil2.info(getTAG(),
                    "wechat backup transTask, autoRunAllTask, no need to autoRunAllTask, status = " + status);
        }
        else
        {
            // 防止无限递归
            synchronized (autoRunTaskObject)
            {
                // Checked under the lock, so a caller that comes while a drain ends waits for it and
                // drains again; only a call made from inside the drain returns here.
                if (isAutoRunTask)
                {
                    LogUtil2.info(getTAG(),
                            "transTask, autoRunAllTask, no need to autoRunAllTask, isAutoRunTask = " + isAutoRunTask);
                    return;
                }
                isAutoRunTask = true;
                // 启动待运行任务
                boolean flag = true;
                // Repeats until getTaskToRun returns null or an empty list, or until status stops
                // being running.
                while (flag)
                {
                    List<TransNode> transList = getTaskToRun();

                    if (transList == null || transList.isEmpty())
                    {
                        flag = false;
                    }
                    else if (this.status != McsStatus.running)
                    {
                        flag = false;
                    }
                    else
                    {
                        for (TransNode transNode : transList)
                        {
                            // runTask marks each node running and reuses or creates its
                            // NodeTransTask.
                            runTask(transNode);
                        }
                    }
                }
                LogUtil2.info(getTAG(), "wechat backup transTask, autoRunAllTask end, no task need to run, status = "
                        + this.status);
                // 运行结束
                isAutoRunTask = false;
            }
        }
    }

    @Override
    protected void callback(McsEvent mcsEvent, McsError res, String obj, BatchInfo result)
    {
        LogUtil2.debug(getTAG(),
                "wechat backup transTask, callback, mcsEvent = " + mcsEvent + ", mcsError = " + res);
        // stateError errors are dropped completely: they are neither recorded nor forwarded.
        if (mcsEvent == McsEvent.error && res == McsError.stateError)
        {
            return;
        }
        if (mcsEvent == McsEvent.error)
        {
            // Other errors are recorded on the operation's result before the invoker is told, and
            // no node list is passed to it.
            this.result.mcsError = res;
            this.result.mcsDesc = obj;
        }
        if (null != callbackToInvoker)
        {
            callbackToInvoker.transCallback(mInvoker, this, mcsEvent, result, null);
        }
    }

    protected void callback(McsEvent mcsEvent, BatchInfo result, TransNode[] transList)
    {
        if (null != callbackToInvoker)
        {
            if (result == null)
            {
                // Created only so the counts below have somewhere to go, for example when
                // refresh() passes null.
                result = new BatchInfo();
            }
            // task number in different status
            result.ids = new int[]
            { getTaskNumByStatus(McsStatus.waitting), getTaskNumByStatus(McsStatus.running),
                    getTaskNumByStatus(McsStatus.paused), getTaskNumByStatus(McsStatus.failed) };
            callbackToInvoker.transCallback(mInvoker, this, mcsEvent, result, transList);
        }
    }

    @Override
    public void cancel()
    {
        if (!preCancel())
        {
            return;
        }

        // Running tasks are paused but keep their taskMap entries and their running status in the
        // queue, so exec() later restarts the same NodeTransTask objects through
        // startRunningTasks.
        TransNode[] tasks = getTaskLstByStatus(McsStatus.running);
        if (tasks != null && tasks.length > 0)
        {
            for (TransNode task : tasks)
            {
                stopTaskWithoutRemove(task);
            }
        }
    }

    /**
     * Cancels the mapped task, unlike stopTask() which pauses it, and then drops the entry.
     * The queue entry in WechatTaskCenter is left alone.
     */
    public void cancelTask(TransNode transNode)
    {
        // 取消并删除
        if (taskMap.containsKey(transNode.id))
        {
            taskMap.get(transNode.id).cancel();
            taskMap.remove(transNode.id);
        }
    }

    protected boolean checkInput(String[] remotePathOrIds, String[] localPaths)
    {
        // invalid user inputs
        if (CommonUtil.isEmpty(remotePathOrIds) || CommonUtil.isEmpty(localPaths))
        {
            LogUtil2.e(getTAG(), "wechat backup transTask, checkInput, remotePathOrIDs or localPaths is null or empty");
            return false;
        }

        if (remotePathOrIds.length != localPaths.length)
        {
            LogUtil2.e(getTAG(),
                    "wechat backup transTask, checkInput, remotePathOrIDs's length is not equal localPaths's length");
            return false;
        }

        return true;
    }

    protected void deleteTask(String transID)
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, deleteTask, transID = " + transID);
        // Only removes the node from the queue. Its taskMap entry and any transfer in progress
        // stay, and no drain follows.
        TransNode deleteNode = removeTaskInMem(transID);
        if (null == deleteNode)
        {
            LogUtil2.debug(getTAG(), "wechat backup transTask, deleteTask, removeTaskInMem return null");
            return;
        }
    }

    public void deleteTask(String[] transIDs)
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, deleteTask");
        if (CommonUtil.isEmpty(transIDs))
        {
            return;
        }
        // Unlike the single-ID variant, this frees the removed tasks' places and starts waiting
        // ones.
        deleteTasks(transIDs);
        autoRunAllTask();
    }

    protected void deleteTasks(String[] transIDs)
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, transfer deleteTask, transID = "
                + (transIDs == null ? 0 : transIDs.length));
        if (CommonUtil.isEmpty(transIDs))
        {
            return;
        }

        TransNode deleteNode;
        StringBuilder ids = new StringBuilder();

        for (int i = 0; i < transIDs.length; i++)
        {
            // IDs missing from the queue are skipped. Found ones also lose their taskMap entry,
            // without their NodeTransTask being paused or cancelled.
            deleteNode = removeTaskInMem(transIDs[i]);

            if (null == deleteNode)
            {
                LogUtil2.debug(getTAG(), "wechat backup transTask, deleteTask, removeTaskInMem return null");
                continue;
            }

            removeTaskInMap(deleteNode);
        }
        LogUtil2.debug("McsOperation", "wechat backup transfer deleteTransTaskByIDs start");

        LogUtil2.debug("McsOperation", "transfer deleteTransTaskByIDs end");
    }

    protected synchronized void doTaskFinish(String transID, String contentId)
    {
        LogUtil2.debug(getTAG(), "wechat backup transTask, doTaskFinish, transID = " + transID);

        // Reached on success or cancel. If the node was already removed, for example by
        // deleteTasks, the method logs and returns without draining.
        TransNode updateNode = removeTaskInMem(transID);
        if (null == updateNode)
        {
            LogUtil2.e(getTAG(),
                    "wechat backup transTask, doTaskFinish, removeTaskInMem return null, transID = " + transID);
            return;
        }
        removeTaskInMap(updateNode);
        autoRunAllTask();
    }

    protected void doTaskProgress(TransNode transNode, long[] progress)
    {
        if (progress == null || progress.length < 2)
        {
            LogUtil2.e(getTAG(),
                    "wechat backup transTask, doTaskProgress, progress is null or length < 2, transID = " + transNode.id);
            return;
        }

        // Paused nodes ignore late progress reports, so their stored size stays where the pause
        // left it.
        if(transNode.status == McsStatus.paused) {
            return;
        }

        LogUtil2.debug(getTAG(),
                "wechat backup transTask, doTaskProgress, completeSize = " + transNode.completeSize + ", progress = "
                        + progress[0] + ", progress[] = " + Arrays.toString(progress));

        // progress report
        if (transNode.completeSize < progress[0])
        {
            updateTaskProgress(transNode.id, progress[0]);
        }
    }

    /**
     * Tasks that a pause left running are restarted first, then waiting tasks are filled in. A queue
     * already running refuses the start (preExec), so its running tasks are not started again.
     */
    @Override
    public void exec()
    {
        LogUtil2.debug(getTAG(), "wechat backup transTask, exec");
        if (preExec())
        {
            startRunningTasks();
        }
        // Called whether or not preExec passed, so a refused start still fills free places when
        // status is already running.
        autoRunAllTask();// 启动等待队列任务
    }

    /**
     * 根据分类过滤任务
     * 
     * @param nodes
     */
    public void filterTaskByTypes(List<FileNode.Type> nodes)
    {
        if(null!=taskMap&&!taskMap.isEmpty()){
    		// Removing entries through the iterator is allowed on a ConcurrentHashMap while
    		// iterating. Matching tasks are cancelled before removal.
    		Iterator<Map.Entry<String, NodeTransTask>> it = taskMap.entrySet().iterator();
    		
    		while(null!=it&&it.hasNext()){
    			NodeTransTask task = it.next().getValue();
    			if(null!=task&&null!=task.transNode){
    				// Matching uses transNode.mode, which createTask copied from the source
    				// FileNode's type.
    				if(nodes.contains(task.transNode.mode)){
    					task.cancel();
    					it.remove();
    				}
    			}
    		}
    	}
        // The same types are then filtered out of WechatTaskCenter's queue.
        WechatTaskCenter.getInstance().filterTaskByTypes(nodes);
    }

    /**
     * 返回列表中的任务
     *
     * @return
     */
    public TransNode[] getCurTaskLst()
    {
        // 直接返回批量任务队列对象
        return WechatTaskCenter.getInstance().getCurTaskLst();
                
    }

    /**
     * 获取内存中比input优先级低并且在运行中的任务
     *
     * @param input 指定的传输对象
     * @return
     */
    protected TransNode getLowPriorityRunTask(TransNode input)
    {
        // Only the node's type is passed, so the choice of task to preempt is made entirely by
        // WechatTaskCenter.
        return WechatTaskCenter.getInstance().getLowPriorityRunTask(input.type);
    }

    // 计算新的高优先级
    protected Long getNewHighPriority()
    {
        return WechatTaskCenter.getInstance().getNewHighPriority();
    }

    // 计算新的低优先级
    protected Long getNewLowPriority()
    {
        return WechatTaskCenter.getInstance().getNewLowPriority();
    }

    protected String getTAG()
    {
        // Every log line from this class uses this one tag.
        return "McsOperation";
    }

    /**
     * 根据传输状态返回任务
     */
    protected TransNode[] getTaskLstByStatus(McsStatus status)
    {
        return WechatTaskCenter.getInstance().getCurTaskLstByStatus(status);
        
    }

    /**
     * 获取指定状态的任务数
     */
    protected int getTaskNumByStatus(McsStatus status)
    {
        return WechatTaskCenter.getInstance().getTaskNumByStatus(status);
    }

    /**
     * 获取待运行列表
     *
     * @return
     *
     *
     */
    protected List<TransNode> getTaskToRun()
    {
        return WechatTaskCenter.getInstance().getTaskToRun();
                
    }

    protected TransNode getTransNodeByID(String transID)
    {
        return WechatTaskCenter.getInstance().getTransNodeByID(transID);
    }

    public void hungupTask(String id)
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, hungupTask, transID = " + id);
        // The public form always drains after suspending.
        hungupTask(id, true);
    }

    public void hungupTask(String id, boolean autoRun)
    {
        if (StringUtils.isEmpty(id)) return;
        // Marks the node pendding in the queue; a null result means the ID is unknown, and then
        // nothing is stopped.
        TransNode transNode = hungupTaskInMem(id);
        if (null == transNode)
        {
            return;
        }
        // Pauses the transfer and drops its NodeTransTask, so resuming later creates a new one.
        stopTask(transNode);
        updateTransTaskDBState(id, 5);
        // 自动启动下一个任务
        if (autoRun)
        {
            autoRunAllTask();
        }
    }

    /**
     * 将内存中的任务标记为挂起状态
     *
     * @return
     *
     *
     */
    protected TransNode hungupTaskInMem(String transID)
    {
        // Sets the node to pendding in WechatTaskCenter and returns it, or null if the ID is not
        // queued.
        return WechatTaskCenter.getInstance().updateTaskStatusAndPriority(transID, McsStatus.pendding);
    }

    /**
     * 增大任务优先级
     *
     * @param transID
     *
     */
    protected TransNode increaseTaskPriority(String transID)
    {
        return WechatTaskCenter.getInstance().increaseTaskPriority(transID);
    }

    /**
     * @param mInvoker
     * @param callback
     *
     */
    public void init(Object mInvoker, TransCallback callback)
    {
        if (!preInit())
        {
            return;
        }

        // The invoker and callback are stored before the operation is enqueued, so they are
        // already set when it starts running.
        this.mInvoker = mInvoker;
        this.callbackToInvoker = callback;
        PendingOperations.enqueue(this);
    }

    /**
     * 按当前运行中的任务修正列表中任务的运行状态
     */
    protected void isRunningChange(TransNode[] transList)
    {
        // The queue's list of currently running tasks is the reference; the nodes in transList are
        // corrected in place against it.
        TransNode[] tr = getTaskLstByStatus(McsStatus.running);

        if (transList == null || transList.length == 0)
        {
            LogUtil2.debug(getTAG(), "get curTaskLst null");
            return;
        }
        // With nothing running in the queue, every running entry in the list drops back to
        // waitting.
        if (tr == null || tr.length == 0)
        {
            LogUtil2.debug(getTAG(), "get tr null");
            for (int i = 0; i < transList.length; i++)
            {
                if (McsStatus.running == transList[i].status)
                {
                    transList[i].status = McsStatus.waitting;
                }
            }
            return;
        }

        // For example, with list [A running, B waitting] and running set [B], A becomes waitting
        // and B becomes running.
        for (int i = 0; i < transList.length; i++)
        {
            String id = transList[i].id;
            // Entries whose id is empty are left as they are.
            if (StringUtils.isEmpty(id)) continue;
            if (McsStatus.running == transList[i].status)
            {
                boolean flg = true;
                for (int j = 0; j < tr.length; j++)
                {
                    if (id.equals(tr[j].id))
                    {
                        flg = false;
                        break;
                    }
                }
                if (!flg) continue;// 状态一致
                transList[i].status = McsStatus.waitting;
            }
            else if (McsStatus.waitting == transList[i].status)
            {
                boolean flg = true;
                for (int j = 0; j < tr.length; j++)
                {
                    if (id.equals(tr[j].id))
                    {
                        flg = false;
                        break;
                    }
                }
                if (flg) continue;
                transList[i].status = McsStatus.running;
            }
        }
    }

    public TransNode[] list()
    {
        return getCurTaskLst();
    }

    public TransNode[] load()
    {
        return getCurTaskLst();
    }

    @Override
    public int mcsCallback(Object invoker, McsRequest request, McsEvent mcsEvent, BatchInfo result)
    {
        return 0;
    }

    @Override
    public void pause()
    {
        if (!prePause())
        {
            return;
        }

        // Same effect as cancel(): running transfers pause, and their taskMap entries and queue
        // statuses stay, so they can resume later.
        TransNode[] nodes = getTaskLstByStatus(McsStatus.running);
        if (nodes != null && nodes.length > 0)
        {
            for (TransNode node : nodes)
            {
                stopTaskWithoutRemove(node);
            }
        }
    }

    public void pauseTask(final String id)
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, pauseTask, transID = " + id);
        // The public form does not drain, so pausing one task never starts another.
        pauseTask(id, false);
    }

    protected void pauseTask(final String id, boolean auto)
    {
        if (StringUtils.isEmpty(id)) return;
        // Marks the node paused in the queue; an unknown ID stops here.
        TransNode transNode = stopTaskInMem(id);
        if (null == transNode)
        {
            return;
        }
        // Pauses the transfer and drops its entry, so the next runTask for this ID builds a new
        // NodeTransTask.
        stopTask(transNode);
        updateTransTaskDBState(id, 1);
        if (auto)
        {
            autoRunAllTask();
        }
    }

    public void refresh()
    {
        // 更新状态到客户端
        callback(McsEvent.progress, null, null);
    }

    public TransNode removeTaskInMem(final String id)
    {
        return WechatTaskCenter.getInstance().removeTaskFromQueue(id);
    }

    /**
     * 对运行态任务进行处理
     *
     * @param transNode 任务节点信息
     */
    protected void runTask(TransNode transNode)
    {
        LogUtil2.info(getTAG(), "wechat backup transTask, runTask, runTaskInfo.id = " + transNode.id);
        // node status must changed to running
        TransNode[] list =
        { transNode };

        // need resume or start

        // update status
        transNode.status = McsStatus.running;
        // update to DB
        updateTransTaskDBState(transNode.id, 2);

        // callback
        callback(McsEvent.sub_started, null, list);// 通知客户端

        // An entry left by pause() or cancel() is run again as the same object.
        if (taskMap.containsKey(transNode.id))
        {
            taskMap.get(transNode.id).runTask();// 启动运行状态的任务
        }
        else
        {
            // A node no longer in the queue is not started, although it has already been marked
            // running and reported as sub_started.
            if (!WechatTaskCenter.getInstance().isTaskExist(transNode.id))
            {
                LogUtil2.debug("McsOperation", "wechat backup transTask, runBackupTask, task not exist, id = "
                        + transNode.id);
            }
            else
            {
                // The task goes into taskMap before it runs, so the finish and failure handlers
                // can find and remove it.
                NodeTransTask task = new NodeTransTask(transNode, mTransCallback);
                taskMap.put(transNode.id, task);

                task.runTask();
            }
        }
    }

    /**
     * 启动运行状态的任务
     */
    protected void startRunningTasks()
    {
        LogUtil2.debug(getTAG(), "wechat backup transTask, startRunningTasks, status is " + status);

        // These are nodes still marked running in the queue, typically left that way by pause() or
        // cancel(). runTask restarts them, reusing any kept NodeTransTask.
        TransNode[] needRunTasks = getTaskLstByStatus(McsStatus.running);
        if (needRunTasks != null && needRunTasks.length > 0)
        {
            for (TransNode node : needRunTasks)
            {
                // 启动状态为running的任务
                runTask(node);
            }
        }
    }

    public void startTask(final String id, final boolean force)
    {
        LogUtil2.info(getTAG(), "transTask, startTask, transID = " + id + ", forceStart = " + force);
        // invalid transID
        if (StringUtils.isEmpty(id)) return;
        // invalid transNode
        TransNode transNode = getTransNodeByID(id);
        if (null == transNode)
        {
            LogUtil2.e(getTAG(), "wechat backup transTask, startTask, getTransNodeByID in mem return null");
            return;
        }
        // The flag is set on the queued node before either path below runs.
        transNode.started = true;

        if (force)
        {// 强制手动启动一个任务
            // Forcing also puts the operation back to running, so later drains work again even
            // after a pendding event.
            status = McsStatus.running;
            TransNode resumeBackupTask = getLowPriorityRunTask(transNode);
            if (resumeBackupTask != null)
            {
                // 挂起优先级较低的运行中任务
                pauseTask(resumeBackupTask.id, false);

                updateTaskStatus(resumeBackupTask.id, McsStatus.waitting); // 变回可运行状态
                updateTransTaskDBState(resumeBackupTask.id, 0);
                /** 强制运行该任务 */
                runTask(transNode);
            }else{
        		
        		// With nothing to preempt, the task runs only while taskMap holds fewer than
        		// maxUploadTaskNum entries. Otherwise it is queued as waiting.
        		if (taskMap.size() < WechatTaskCenter.getInstance().maxUploadTaskNum){/** 强制运行该任务 */
        			runTask(transNode);
        		}else{
        			LogUtil2.debug(getTAG(), "wechat backup transTask, startTask, curRunningTaskNum over MaxNum");
        			updateTaskStatusAndPriority(transNode.id, McsStatus.waitting);
        		}
        		
        	}
            
        }
        else
        {
            // Without force, the node is just put back among waiting tasks with a new priority,
            // and no drain is triggered.
            updateTaskStatusAndPriority(transNode.id, McsStatus.waitting);
        }
        return;
    }

    /**
     * 将内存中的任务标记为暂停状态
     *
     * @return
     *
     *
     */
    protected TransNode stopTaskInMem(String transID)
    {
        // Sets the node to paused in WechatTaskCenter and returns it, or null if the ID is not
        // queued.
        return WechatTaskCenter.getInstance().updateTaskStatusAndPriority(transID, McsStatus.paused);
    }

    public TransNode taskCallback(TransNode transNode)
    {
        return transNode;
    }

    protected void updateTaskProgress(String taskId, long size)
    {
        // Stores the new completed size for the node in WechatTaskCenter's queue.
        WechatTaskCenter.getInstance().updateTaskProgress(taskId, size);
    }

    /**
     * 更新内存队列中的任务状态
     *
     * @param taskId
     * @param status
     * @return
     *
     *
     */
    protected TransNode updateTaskStatus(String taskId, McsStatus status)
    {
        return WechatTaskCenter.getInstance().updateTaskStatus(taskId, status);
    }

    /**
     * 更新内存队列中的任务状态和优先级
     *
     * @param taskId
     * @param status
     *
     */
    protected TransNode updateTaskStatusAndPriority(String taskId, McsStatus status)
    {
        return WechatTaskCenter.getInstance().updateTaskStatusAndPriority(taskId, status);
    }
}
