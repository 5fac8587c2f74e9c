/*
 * Manages a group of transfer tasks as one operation. It builds TransNode records from file nodes
 * or from parallel path arrays, stores them through abstract hooks that subclasses implement, and
 * hands them to TransTaskDispatcher to run. Dispatcher events come back through transListener,
 * which finds the node by its id, routes the event to a failure, pending, resume, progress or
 * finish handler, and then forwards it to the listener given to init. Status changes are written
 * to TransListDb, mostly on TaskExecutor threads. init registers transListener for the group, and
 * exec sets the operation running and starts the autoRunAllTask loop, which keeps starting tasks
 * while the status stays running.
 */
package com.huawei.mcs.cloud.trans.task;

import android.text.TextUtils;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.PendingOperations;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.base.database.TransListDb;
import com.huawei.mcs.cloud.trans.base.convert.TransConverter;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.dispatch.CloudTaskScheduler;
import com.huawei.mcs.cloud.trans.dispatch.TransTaskDispatcher;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.mcs.common.thread.TaskExecutor;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.File;
import com.huawei.mcs.cloud.trans.base.database.model.TransInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Subclasses own the task store through the abstract hooks below. This class only sequences status
 * changes, database writes, dispatcher calls and listener notifications around that store.
 */
public abstract class TransTask extends McsOperation {
    /**
     * Monitor for autoRunning and the whole drain loop in autoRunAllTask. It is separate from the
     * monitor of this object, which the synchronized handlers use.
     */
    private Object lock = new Object();
    /**
     * True only while a thread is inside the drain loop in autoRunAllTask.
     */
    private boolean autoRunning = false;
    /**
     * Outer listener set by init. While it is null, notifyCallback and callback drop every event.
     */
    private TransCallback listener;
    /**
     * Registered with TransTaskDispatcher under getTransGroup() in init. The dispatcher passes the
     * transfer id as obj, and the cast below expects a String.
     */
    private TransCallback transListener = new TransCallback() {

        @Override
        public int transCallback(Object obj, McsOperation operation, McsEvent mcsEvent, BatchInfo batchInfo, final TransNode[] transNodes) {
            // A null id returns -1, and the event reaches neither the handlers nor the outer
            // listener.
            if (obj == null) {
                LogUtil2.warn(TransTask.this.getLogTag(), "");
                return -1;
            }

            String transId = (String) obj;
            LogUtil2.debug(TransTask.this.getLogTag(), "transTask, transCallback, transID = " + transId + ", event = " + mcsEvent);
            TransNode node = TransTask.this.getTaskById(transId);
            // The id is not in the store, so the event is dropped and -1 is returned.
            if (node == null) {
                LogUtil2.warn(TransTask.this.getLogTag(), "" + transId + ", event = " + mcsEvent);
                return -1;
            }
            TransTask.this.dispatchTransEvent(operation, mcsEvent, batchInfo, transNodes, node, transId);
            return 0;
        }
    };

    /**
     * Builds a waiting node with a fresh UUID id. The node holds fileNode itself and its extras
     * map by reference, so the EventID entry and the stripped name below also change the caller's
     * FileNode.
     */
    private TransNode createTaskNode(FileNode fileNode, String batchId, TransNode.Type type, FileNode.Type fileType, String eventId) {
        FileNode fileNodeName;
        TransNode transNode = new TransNode();
        transNode.id = UUID.randomUUID().toString();
        transNode.batchID = batchId;
        transNode.localPath = fileNode.localPath;
        transNode.status = McsStatus.waitting;
        transNode.userId = getUserId();
        transNode.type = type;
        transNode.mode = fileType;
        transNode.file = fileNode;
        transNode.extras = fileNode.extras;
        transNode.started = fileNode.started;
        // The map is created only when the FileNode had none and an eventId is given; otherwise
        // extras stays whatever the FileNode held.
        if (!StringUtils.isEmpty(eventId)) {
            if (transNode.extras == null) {
                transNode.extras = new HashMap();
            }
            transNode.extras.put("EventID", eventId);
        }
        // transNode.file is fileNode, so for example the name "pics/a.jpg" becomes "picsa.jpg" on
        // the caller's object too.
        if (!StringUtils.isEmpty(fileNode.name)) {
            fileNodeName = transNode.file;
            fileNodeName.name = removeSlashes(fileNode.name);
        }
        return transNode;
    }

    /**
     * The meaning of fileId depends on type: it is a file id for downloads, a parent folder id for
     * uploads, or a URL.
     */
    private TransNode createTaskNodeByPath(String fileId, String localPath, String fileHash, String batchId, TransNode.Type type, FileNode.Type fileType) {
        TransNode taskNode = new TransNode();
        taskNode.id = UUID.randomUUID().toString();
        taskNode.batchID = batchId;
        taskNode.localPath = localPath;
        taskNode.status = McsStatus.waitting;
        taskNode.userId = getUserId();
        taskNode.type = type;
        taskNode.mode = fileType;

        FileNode fileNode = new FileNode();
        // download and restore put fileId in file.id, upload and backup put it in parentId, and
        // downloadURL puts it in taskNode.url. Any other type leaves fileId unused.
        if (type != TransNode.Type.download && type != TransNode.Type.restore) {
            if (type != TransNode.Type.upload && type != TransNode.Type.backup) {
                if (type == TransNode.Type.downloadURL) {
                    taskNode.url = fileId;
                }
            } else {
                fileNode.parentId = fileId;
            }
        } else {
            fileNode.id = fileId;
        }

        fileNode.digest = fileHash;
        fileNode.localPath = localPath;
        taskNode.file = fileNode;
        if (!StringUtils.isEmpty(fileNode.name)) {
            taskNode.file.name = removeSlashes(fileNode.name);
        }

        return taskNode;
    }

    /**
     * Removes every '/' and then trims the ends, so " dir/a.jpg " gives "dira.jpg". The callers in
     * this class pass only non-empty names.
     */
    public static String removeSlashes(String source) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile("[/]");
        return pattern.matcher(source).replaceAll("").trim();
    }

    /**
     * The last parameter receives the transfer id from transListener, and every handler below is
     * keyed by it.
     */
    private void dispatchTransEvent(McsOperation operation, McsEvent event, BatchInfo batchInfo, TransNode[] nodes, TransNode node, String eventId) {
        String id = null;
        // For upload, backup and shoot, the file id reported on the first node is copied onto the
        // stored node before the handlers run. doTaskFinish then receives that id as its second
        // argument.
        if ((node.type == TransNode.Type.upload || node.type == TransNode.Type.backup || node.type == TransNode.Type.shoot) && nodes != null
                && nodes.length > 0 && nodes[0].file != null) {
            node.file.id = nodes[0].file.id;
            id = nodes[0].file.id;
        }
        // Events with no case here run no handler, but they are still forwarded by notifyCallback
        // below.
        switch (event) {
            case error:
                onTaskFailed(eventId, operation);
                break;
            case pendding:
                onTaskPending(eventId);
                break;
            case progress:
                // A progress event without batchInfo carries no sizes, so no progress is recorded.
                if (batchInfo != null) {
                    doTaskProgress(node, batchInfo.sizes);
                    break;
                }
                break;
            case started:
                onTaskResumed(eventId);
                break;
            // canceled and success both finish the task, which removes it from memory, the
            // database and the dispatcher.
            case canceled:
            case success:
                doTaskFinish(eventId, id);
                break;
        }

        if ((node.type == TransNode.Type.upload || node.type == TransNode.Type.backup || node.type == TransNode.Type.shoot) && nodes != null
                && nodes.length > 0 && nodes[0].file != null) {
            node.file.id = nodes[0].file.id;
        }

        LogUtil2.debug(getLogTag(), "transTask, transCallback, transNode = " + node);
        // The first reported node is used when there is one, otherwise the stored node. It takes
        // operation.result as its error before the event is forwarded.
        TransNode transNode = nodes == null || nodes.length == 0 || nodes[0] == null ? node : nodes[0];
        transNode.error = operation.result;
        notifyCallback(event, batchInfo, nodes);
        LogUtil2.debug(getLogTag(), "transTask, transCallback end, transNode = " + transNode);
    }

    /**
     * The write runs on TaskExecutor, so it may finish after this method returns and after later
     * in-memory changes.
     */
    private void notifyTaskState(final String tid, final int state) {
        TaskExecutor.execute(new Runnable() {

            public void run() {
                TransListDb.updateTaskState(McsContextHolder.getContext(), tid, state);
            }
        });
    }

    /**
     * Marks the task failed, keeps the operation's result as its error, writes state code 4, frees
     * its dispatcher slot, and then drains so that a waiting task can take that slot.
     */
    synchronized private void onTaskFailed(String tid, McsOperation operation) {
        LogUtil2.info(getLogTag(), "transTask, doTaskFailed, transID = " + tid);

        TransNode node = setTaskStatus(tid, McsStatus.failed);

        // The id is unknown to the store, so nothing is persisted or removed.
        if (node == null) {
            return;
        }

        node.error = operation.result;

        notifyTaskState(tid, 4);
        TransTaskDispatcher.removeTask(node);
        autoRunAllTask();
    }

    /**
     * Marks the task running and writes code 2, the same code runTask writes when it starts a
     * task.
     */
    synchronized private void onTaskResumed(String tid) {
        TransNode node = setTaskStatus(tid, McsStatus.running);
        if (node == null) {
            return;
        }
        notifyTaskState(tid, 2);
    }

    /**
     * The operation status is set to pendding before the node check, so even an unknown id stops
     * autoRunAllTask. This lasts until exec or a forced startTask sets running again.
     */
    synchronized private void onTaskPending(String tid) {
        this.status = McsStatus.pendding;
        TransNode node = setTaskStatus(tid, McsStatus.pendding);
        if (node == null) {
            return;
        }
        notifyTaskState(tid, 5);
        // Unlike onTaskFailed, this does not drain, because the status is no longer running.
        TransTaskDispatcher.removeTask(node);
    }

    protected abstract int countTasksByStatus(McsStatus mcsStatus);

    @Override
    public int mcsCallback(Object obj, McsRequest mcsRequest, McsEvent mcsEvent, BatchInfo batchInfo) {
        return 0;
    }

    /**
     * Implementations return the updated node, or null for an unknown id. The handlers treat null
     * as "nothing to do".
     */
    protected abstract TransNode setTaskStatus(String transId, McsStatus mcsStatus);

    /**
     * startTask uses this only for the task it displaces and ignores the result.
     */
    protected abstract TransNode updateTaskStatus(String transId, McsStatus mcsStatus);

    /**
     * The status check is made before taking the lock. The loop fetches getRunnableTasks again
     * after each batch and ends only when the result is null or empty or the status leaves
     * running. Implementations must therefore stop returning tasks that runTask has already marked
     * running.
     */
    protected void autoRunAllTask() {
        LogUtil2.info(getLogTag(), "transTask, autoRunAllTask, status is " + this.status);
        if (this.status != McsStatus.running) {
            LogUtil2.info(getLogTag(), "transTask, autoRunAllTask, no need to autoRunAllTask, status = " + this.status);
            return;
        }
        synchronized (this.lock) {
            // Checked under the lock, so a caller that comes while a drain ends waits for it and
            // drains again; only a call made from inside the drain returns here.
            if (this.autoRunning) {
                LogUtil2.info(getLogTag(), "transTask, autoRunAllTask, no need to autoRunAllTask, isAutoRunTask = " + this.autoRunning);
                return;
            }
            this.autoRunning = true;
            while (true) {
                List<TransNode> allt = getRunnableTasks();
                if (allt == null || allt.isEmpty() || this.status != McsStatus.running) {
                    break;
                }
                // runTask dispatches right away. Any nested autoRunAllTask call made during it
                // stops at the autoRunning check, and this loop picks up the freed slots on its
                // next pass.
                for (TransNode node : allt) {
                    runTask(node);
                }
            }
            LogUtil2.info(getLogTag(), "transTask, autoRunAllTask, no task need to run, status = " + this.status);
            this.autoRunning = false;
        }
    }

    /**
     * The given BatchInfo is modified: its ids are replaced by an empty array. When batchInfo is
     * null, a new one is built, so the listener never receives null.
     */
    protected void notifyCallback(McsEvent event, BatchInfo batchInfo, TransNode[] nodes) {
        if (this.listener != null) {
            BatchInfo info = batchInfo == null ? new BatchInfo() : batchInfo;
            int[] indexes = {};
            info.ids = indexes;
            this.listener.transCallback(this.mInvoker, this, event, info, nodes);
        }
    }

    /**
     * Only delegates to CloudTaskScheduler.resumePausedNodes for this type; no state in this class
     * changes.
     */
    public void clearCacheByType(TransNode.Type type) {
        CloudTaskScheduler.getInstance().resumePausedNodes(type);
    }

    /**
     * Deletes the local file only for download-type tasks, and only when the config flag
     * HiCloud_TransTask_DelTmpFile is true, which is its default. A missing file or a failed
     * delete is only logged.
     */
    protected void deleteLocalFile(TransNode taskInfo) {
        if (taskInfo == null || taskInfo.localPath == null) {
            LogUtil2.debug("McsOperation", "transTask, deleteLocalFile start, taskInfo or localPath is null");
        } else if (!McsConfig.getBoolean("HiCloud_TransTask_DelTmpFile", true)) {
            LogUtil2.debug("McsOperation", "transTask, deleteLocalFile, no need to delete because of Config");
        } else {
            // Upload, backup and other outgoing types keep their source file.
            if (taskInfo.type == TransNode.Type.download || taskInfo.type == TransNode.Type.restore || taskInfo.type == TransNode.Type.downloadThumbnail || taskInfo.type == TransNode.Type.downloadURL) {
                LogUtil2.debug("McsOperation", "transTask, deleteLocalFile start, localPath =  " + taskInfo.localPath);
                File localFile = new File(taskInfo.localPath);
                if (!localFile.exists()) {
                    LogUtil2.debug("McsOperation", "transTask, deleteLocalFile failed, file not exist, localPath =  " + taskInfo.localPath);
                } else if (!localFile.delete()) {
                    LogUtil2.debug("McsOperation", "transTask, deleteLocalFile failed, localPath = " + taskInfo.localPath);
                }
            }
        }
    }

    protected abstract TransNode findConflictTask(TransNode transNode);

    protected abstract TransNode findRunningTask(String transId);

    protected abstract TransNode[] getAllTasks();

    protected abstract TransNode getTaskById(String transId);

    protected abstract TransNode[] getTasksByStatus(McsStatus mcsStatus);

    protected abstract String getTransGroup();

    protected abstract void insertTask(TransNode transNode, TransNode.Type type);

    protected abstract List<TransNode> getRunnableTasks();

    protected abstract String getLogTag();

    protected abstract Long getUserId();

    protected abstract TransNode lookupTask(String transId);

    protected abstract TransNode removeTaskFromMemory(String transId);

    protected abstract void updateTaskProgress(String transId, long completeSize);

    /**
     * Default hook that only stores the node. addPathTasks and addFileTasks call it for each new
     * node.
     */
    protected void prepareTask(TransNode task, TransNode.Type logT) {
        insertTask(task, logT);
    }

    /**
     * progress[0] is taken as the completed size, and at least two entries are required. Paused
     * nodes are ignored, and the size only moves forward: with completeSize 500, [400, 1000] is
     * ignored, while [800, 1000] sets 800 and writes the whole array to the database.
     */
    protected void doTaskProgress(final TransNode node, final long[] progress) {
        if (progress == null || progress.length < 2) {
            LogUtil2.error(getLogTag(), "transTask, doTaskProgress, progress is null or length < 2, transID = " + node.id);
        } else if (node.status != McsStatus.paused) {
            LogUtil2.debug(getLogTag(), "transTask, doTaskProgress, completeSize = " + node.completeSize + ", progress = " + progress[0] + ", progress[] = " + Arrays.toString(progress));
            if (node.completeSize < progress[0]) {
                updateTaskProgress(node.id, progress[0]);
                TaskExecutor.execute(new Runnable() {

                    public void run() {
                        TransListDb.updateTransSize(McsContextHolder.getContext(), node.id, progress);
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless preInit returns true. Otherwise it stores the invoker and listener,
     * registers transListener for this group, and queues the operation with PendingOperations.
     */
    public void init(Object invoker, TransCallback callback) {
        if (preInit()) {
            this.mInvoker = invoker;
            this.listener = callback;
            TransTaskDispatcher.registerTaskFactory(getTransGroup(), this.transListener);
            PendingOperations.enqueue(this);
        }
    }

    /**
     * Removes the task from memory first. The database row is deleted on TaskExecutor, then the
     * dispatcher drops the task and its cancel entry, and the drain refills the slot.
     */
    synchronized protected void doTaskFinish(final String tid, String logPath) {
        LogUtil2.debug(getLogTag(), "transTask, doTaskFinish, transID = " + tid);
        TransNode node = removeTaskFromMemory(tid);
        // A second finish event for the same id finds nothing, so it returns before any dispatcher
        // call.
        if (node == null) {
            LogUtil2.error(getLogTag(), "transTask, doTaskFinish, removeTaskInMem return null, transID = " + tid);
            return;
        }
        TaskExecutor.execute(new Runnable() {

            public void run() {
                TransListDb.deleteTask(McsContextHolder.getContext(), tid);
            }
        });

        TransTaskDispatcher.removeTask(node);
        TransTaskDispatcher.forgetCancellableTask(node);
        autoRunAllTask();
    }

    /**
     * b forces an immediate start. In either case the node is marked started, so it is flagged
     * even when it is only queued.
     */
    public void startTask(final String transID, boolean b) {
        LogUtil2.info(getLogTag(), "transTask, startTask, transID = " + transID + ", forceStart = " + b);
        if (StringUtils.isEmpty(transID)) {
            return;
        }
        TransNode taskMem = getTaskById(transID);
        if (taskMem == null) {
            LogUtil2.error(getLogTag(), "transTask, startTask, getTransNodeByID in mem return null");
            return;
        }
        taskMem.started = true;
        if (b) {
            // A forced start sets the whole operation running, which lets later drains run again
            // after a pending event.
            this.status = McsStatus.running;
            TransNode runningTask = findConflictTask(taskMem);
            if (runningTask == null) {
                // No conflicting task exists. The task runs now if the dispatcher has room;
                // otherwise it is left waiting.
                if (!TransTaskDispatcher.isTaskLimitReached()) {
                    runTask(taskMem);
                    return;
                } else {
                    LogUtil2.debug(getLogTag(), "transTask, startTask, curRunningTaskNum over MaxNum");
                    setTaskStatus(taskMem.id, McsStatus.waitting);
                    return;
                }
            } else {
                // The conflicting task is stopped with forceStop false, so no drain starts other
                // tasks. It is then set back to waiting with code 0 before the requested task runs
                // in its place.
                stopTask(runningTask.id, false);
                updateTaskStatus(runningTask.id, McsStatus.waitting);
                notifyTaskState(runningTask.id, 0);
                runTask(taskMem);
                return;
            }
        } else {
            // A start that is not forced only queues the task as waiting; the operation status is
            // unchanged and nothing is dispatched.
            setTaskStatus(taskMem.id, McsStatus.waitting);
        }
    }

    /**
     * Brings the status of the given nodes in line with the tasks that are currently running.
     */
    protected void syncTaskStatus(final TransNode[] nodes) {
        // Running tasks are fetched before the argument is checked. Nodes marked running but
        // absent from this list are demoted, and nodes marked waiting but present in it are
        // promoted.
        TransNode[] tr = getTasksByStatus(McsStatus.running);
        if (nodes == null || nodes.length == 0) {
            LogUtil2.debug(getLogTag(), "get curTaskLst null");
            return;
        }

        // No task is running, so every node marked running becomes waiting. Here the code 0 write
        // happens on the calling thread.
        if (tr == null || tr.length == 0) {
            LogUtil2.debug(getLogTag(), "get tr null");
            for (int i = 0; i < nodes.length; i++) {
                if (McsStatus.running == nodes[i].status) {
                    nodes[i].status = McsStatus.waitting;
                    TransListDb.updateTaskState(McsContextHolder.getContext(), nodes[i].id, 0);
                }
            }
            return;
        }

        // Nodes are matched by id against every running task. Nodes with an empty id are skipped
        // in this pass, and nodes in any other status are left as they are.
        for (int i = 0; i < nodes.length; i++) {
            String id = nodes[i].id;
            if (StringUtils.isEmpty(id)) {
                continue;
            }
            boolean notRunning = true;
            if (McsStatus.running == nodes[i].status) {
                for (int j = 0; j < tr.length; j++) {
                    if (id.equals(tr[j].id)) {
                        notRunning = false;
                        break;
                    }
                }
                if (notRunning) {
                    nodes[i].status = McsStatus.waitting;
                    TransListDb.updateTaskState(McsContextHolder.getContext(), nodes[i].id, 0);
                }
            } else if (McsStatus.waitting == nodes[i].status) {
                for (int j = 0; j < tr.length; j++) {
                    if (id.equals(tr[j].id)) {
                        notRunning = false;
                        break;
                    }
                }
                // For example, a node marked waiting whose id is among the running tasks becomes
                // running, and code 2 is written on TaskExecutor.
                if (!notRunning) {
                    nodes[i].status = McsStatus.running;
                    final int finalI = i;
                    TaskExecutor.execute(new Runnable() {

                        public void run() {
                            TransListDb.updateTaskState(McsContextHolder.getContext(), nodes[finalI].id, 2);
                        }
                    });
                }
            }
        }
    }

    /**
     * Empty input is ignored. After deleting, a drain lets waiting tasks use the freed dispatcher
     * slots.
     */
    public void deleteTask(String[] transIds) {
        LogUtil2.info(getLogTag(), "transTask, deleteTask");
        if (!CommonUtil.isEmpty(transIds)) {
            deleteTasks(transIds);
            autoRunAllTask();
        }
    }

    /**
     * Sets the operation running, dispatches again the tasks already stored as running, and then
     * drains the waiting ones.
     */
    @Override
    public void exec() {
        LogUtil2.debug(getLogTag(), "transTask, exec");
        this.status = McsStatus.running;
        startRunningTasks();
        autoRunAllTask();
    }

    /**
     * Logs and returns false when CommonUtil.isEmpty reports either array as empty, or when the
     * lengths differ.
     */
    protected boolean isSameLength(String[] first, String[] second) {
        if (CommonUtil.isEmpty(first) || CommonUtil.isEmpty(second)) {
            LogUtil2.error(getLogTag(), "");
            return false;
        } else if (first.length == second.length) {
            return true;
        } else {
            LogUtil2.error(getLogTag(), "");
            return false;
        }
    }

    /**
     * The arrays are read in parallel by the index of fileIds, so localPaths must be at least as
     * long. fileHashes may be null, and an empty entry gives a null digest. Nodes pass through
     * prepareTask only; no TransListDb write is made here.
     */
    protected TransNode[] addPathTasks(String[] fileIds, String[] localPaths, String[] fileHashes, TransNode.Type type, FileNode.Type fileType, String batchId) {
        LogUtil2.info(getLogTag(), "transTask, addUploadTasks, start");
        List arrayList = new ArrayList();
        for (int i = 0; i < fileIds.length; i++) {
            String fileHash = null;
            if (fileHashes != null && !TextUtils.isEmpty(fileHashes[i])) {
                fileHash = fileHashes[i];
            }
            TransNode transNode = createTaskNodeByPath(fileIds[i], localPaths[i], fileHash, batchId, type, fileType);
            prepareTask(transNode, type);
            arrayList.add(transNode);
        }
        LogUtil2.info(getLogTag(), "transTask, addUploadTasks, end");
        return (TransNode[]) arrayList.toArray(new TransNode[arrayList.size()]);
    }

    /**
     * A null or empty array gives an empty result. Otherwise every node is prepared first, and
     * then all of them are saved to TransListDb in one write on TaskExecutor.
     */
    protected TransNode[] addFileTasks(FileNode[] fileNodeArr, String[] paths, TransNode.Type type, FileNode.Type fileType, String batchId, String eventId) {
        LogUtil2.info(getLogTag(), "transTask, addUploadTasks, start");
        List arrayList = new ArrayList();
        if (fileNodeArr == null || fileNodeArr.length == 0) {
            LogUtil2.error(getLogTag(), "transTask, addUploadTasks, files is null or empty");
        } else {
            final ArrayList<TransInfo> transInfos = new ArrayList<>();
            for (FileNode fileNode : fileNodeArr) {
                TransNode transNode = createTaskNode(fileNode, batchId, type, fileType, eventId);
                prepareTask(transNode, type);
                arrayList.add(transNode);
                transInfos.add(TransConverter.toTransInfo(transNode));
            }
            TaskExecutor.execute(new Runnable() {

                public void run() {
                    TransListDb.saveOrUpdateTasks(McsContextHolder.getContext(), transInfos);
                }
            });
            LogUtil2.info(getLogTag(), "transTask, addUploadTasks, end");
        }
        return (TransNode[]) arrayList.toArray(new TransNode[arrayList.size()]);
    }

    /**
     * Pends every scheduler node and pauses upload and download tasks in the dispatcher. Other
     * types are not paused here.
     */
    public void clearTasks() {
        CloudTaskScheduler.getInstance().pendAllNodes();
        TransTaskDispatcher.pauseTasksOfType(TransNode.Type.upload);
        TransTaskDispatcher.pauseTasksOfType(TransNode.Type.download);
    }

    /**
     * Dispatches every task already stored as running. exec uses this, for example for tasks that
     * were left running in the store.
     */
    protected void startRunningTasks() {
        LogUtil2.debug(getLogTag(), "transTask, startRunningTasks, status is " + this.status);
        TransNode[] tns = getTasksByStatus(McsStatus.running);
        if (tns != null && tns.length > 0) {
            for (TransNode taskInfo : tns) {
                runTask(taskInfo);
            }
        }
    }

    /**
     * Order: status running, code 2 written, sub_started sent to the listener, and then dispatch.
     * The listener therefore hears of the start before the dispatcher begins.
     */
    protected void runTask(TransNode tnode) {
        LogUtil2.info(getLogTag(), "transTask, runTask, runTaskInfo.id = " + tnode.id);
        TransNode[] nodes = {tnode};
        tnode.status = McsStatus.running;
        notifyTaskState(tnode.id, 2);
        notifyCallback(McsEvent.sub_started, null, nodes);
        TransTaskDispatcher.dispatchTask(tnode);
    }

    public void pauseTask(String transId) {
        LogUtil2.info(getLogTag(), "transTask, pauseTask, transID = " + transId);
        stopTask(transId, true);
    }

    /**
     * Acts only when findRunningTask finds the id. It then stops the task and writes code 1.
     * forceStop true, as passed by pauseTask, also drains so that another task takes the slot.
     */
    protected void stopTask(String transId, boolean forceStop) {
        if (!StringUtils.isEmpty(transId)) {
            TransNode runTask = findRunningTask(transId);
            if (runTask != null) {
                TransTaskDispatcher.stopTask(runTask);
                notifyTaskState(transId, 1);
                if (forceStop) {
                    autoRunAllTask();
                }
            }
        }
    }

    /**
     * Each id is removed from memory, cancelled in the dispatcher and its download file deleted.
     * Ids unknown in memory are only logged, but all ids are still passed to the database delete.
     */
    protected void deleteTasks(final String[] ids) {
        LogUtil2.info(getLogTag(), "transTask, transfer deleteTask, transID = " + (ids == null ? 0 : ids.length));

        if (!CommonUtil.isEmpty(ids)) {
            int i = 0;
            while (i < ids.length) {
                TransNode removeTaskInMem = removeTaskFromMemory(ids[i]);
                if (removeTaskInMem == null) {
                    LogUtil2.debug(getLogTag(), "transTask, deleteTask, removeTaskInMem return null");
                } else {
                    TransTaskDispatcher.cancelTask(removeTaskInMem);
                    deleteLocalFile(removeTaskInMem);
                }
                i++;
            }

            LogUtil2.debug("McsOperation", "transfer deleteTransTaskByIDs start");
            TaskExecutor.execute(new Runnable() {

                public void run() {
                    TransListDb.deleteTasks(McsContextHolder.getContext(), ids);
                }
            });
            LogUtil2.debug("McsOperation", "transfer deleteTransTaskByIDs end");
        }
    }

    /**
     * An error whose code is stateError is dropped entirely. Other errors are stored in result
     * before the listener is called with no nodes.
     */
    @Override
    protected void callback(McsEvent event, McsError error, String message, BatchInfo batchInfo) {
        LogUtil2.debug(getLogTag(), "transTask, callback, mcsEvent = " + event + ", mcsError = " + error);
        if (event != McsEvent.error || error != McsError.stateError) {
            if (event == McsEvent.error) {
                this.result.mcsError = error;
                this.result.mcsDesc = message;
            }
            if (this.listener != null) {
                this.listener.transCallback(this.mInvoker, this, event, batchInfo, null);
            }
        }
    }

    /**
     * Runs only when preCancel returns true. The running tasks are paused through the dispatcher,
     * not cancelled.
     */
    @Override
    public void cancel() {
        TransNode[] tns;
        if (preCancel() && (tns = getTasksByStatus(McsStatus.running)) != null && tns.length > 0) {
            for (TransNode taskInfo : tns) {
                TransTaskDispatcher.pauseTask(taskInfo);
            }
        }
    }

    /**
     * Resets the scheduler's nodes to pending and cancels upload and download tasks in the
     * dispatcher.
     */
    public void resetTasks() {
        CloudTaskScheduler.getInstance().resetAllNodesPending();
        TransTaskDispatcher.cancelTasksOfType(TransNode.Type.upload);
        TransTaskDispatcher.cancelTasksOfType(TransNode.Type.download);
    }

    /**
     * Uses lookupTask rather than findRunningTask, and writes code 5, the same code onTaskPending
     * writes. b also triggers a drain.
     */
    public void holdTask(String transId, boolean b) {
        if (!StringUtils.isEmpty(transId)) {
            TransNode runTask = lookupTask(transId);
            if (runTask != null) {
                TransTaskDispatcher.stopTask(runTask);
                notifyTaskState(transId, 5);
                if (b) {
                    autoRunAllTask();
                }
            }
        }
    }

    /**
     * Runs only when prePause returns true. Each task stored as running is paused through the
     * dispatcher.
     */
    @Override
    public void pause() {
        TransNode[] tns;
        if (prePause() && (tns = getTasksByStatus(McsStatus.running)) != null && tns.length > 0) {
            for (TransNode taskInfo : tns) {
                TransTaskDispatcher.pauseTask(taskInfo);
            }
        }
    }
}
