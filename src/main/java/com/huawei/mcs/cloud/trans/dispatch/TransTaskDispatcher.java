/*
 * Holds the live transfer task objects in static maps and turns queued TransNode entries into
 * running tasks. dispatchTask passes a node to TaskExecutor, and the worker thread picks a run
 * method by node type. For the main types that method either reruns the task already stored under
 * the id, or checks that the matching info center still lists the id and then builds a new task
 * with a callback from registerTaskFactory, stores it and starts it. Per-id and per-type methods
 * then pause, move to pending, cancel or forget the stored tasks; a cancel of an upload-type node
 * with no live task falls back to the upload database.
 */
package com.huawei.mcs.cloud.trans.dispatch;

import android.text.TextUtils;

import com.huawei.mcs.common.thread.TaskExecutor;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.base.database.record.TransTaskRecord;
import com.huawei.mcs.cloud.trans.base.database.UploadTaskDb;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.mcs.cloud.trans.task2.DownloadTask2;
import com.huawei.mcs.cloud.trans.task2.DownloadUrlTask;
import com.huawei.mcs.cloud.trans.task2.TransTask;
import com.huawei.mcs.cloud.trans.task2.UploadTask2;
import com.huawei.mcs.cloud.trans.util.NetworkUtil2;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 该类负责任务的创建、运行、暂停、取消等操作。
 */
public class TransTaskDispatcher{
    /**
     * Live general tasks keyed by TransNode.id, filled by the run methods and emptied by the stop,
     * pause-by-type, cancel and remove methods. Its size is the count held against the configured
     * total limit. The concurrent map lets the bulk methods walk its keys while worker threads add
     * or remove entries.
     */
    private static volatile Map<String, TransTask> tasks = new ConcurrentHashMap<String, TransTask>();
    /**
     * Safe-box tasks keyed by id, kept apart from tasks so the running count and the general bulk
     * branches never see them. A plain HashMap with no locking of its own.
     */
    private static Map<String, TransTask> safeBoxTasks = new HashMap<String, TransTask>(); // 保险箱only
    /**
     * The tasks that cancelTask and cancelStartedTask can reach. Each main run method except
     * runDownloadUrlTask also stores its new task here, so URL downloads cannot be cancelled by
     * id. The stop, pause-by-type and cancel-by-type methods leave entries here; only the per-id
     * cancels and forgetCancellableTask remove them.
     */
    private static Map<String, TransTask> cancellableTasks = new ConcurrentHashMap<String, TransTask>(); // 可被取消的任务

    /**
     * Callbacks by name; the run methods look up "fileTask", "bakTask" and "urlTask". A name that
     * was never registered yields null, which is passed to the task constructor as is.
     */
    private static Map<String, TransCallback> taskFactories = new HashMap<String, TransCallback>();

    /**
     * Counts every entry in tasks, including tasks that pauseTask paused but left in the map. It
     * takes no lock: the task centers call it under their own, while a dispatch holding this
     * class's lock calls into them.
     */
    public static int getRunningTaskCount() {
        return tasks.size();
    }

    /**
     * Writes state 10000, the value cancelTask also writes, to the upload record for this local
     * and remote path pair, and returns whatever UploadTaskDb.updateStateIn returns. An empty or
     * null path on either side returns 0 without touching the database.
     */
    public static int deleteCloudTask(String localPath, String remotePath) {
        int rst = 0;
        if (TextUtils.isEmpty(remotePath) || TextUtils.isEmpty(localPath)) {
            return rst;
        }
        rst = UploadTaskDb.updateStateIn(McsContextHolder.getContext(), localPath, remotePath, 10000);
        return rst;
    }

    /**
     * Matches by group, not by exact type. A general type in isUploadType selects every
     * upload-group task; any other general type selects the download group, so
     * stopTasksOfType(restore) pauses every download, groupShareDownload and downloadThumbnail
     * task. Safe-box types match only their exact type. Paused tasks leave their map but stay in
     * cancellableTasks.
     */
    public static void stopTasksOfType(TransNode.Type type){
        switch (type) {
            case download:
            case upload:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload:
                {
                    // Ids are collected and removed after the walk, so the map is not changed
                    // while its key iterator is in use.
                    Iterator<String> it = tasks.keySet().iterator();
                    List<String> needRemoveTask = new ArrayList<String>();
                    while(it.hasNext()){
                        String id = it.next();
                        TransTask task = tasks.get(id);

                        boolean isTheSameType = false;
                        if(isUploadType(type)) {
                            isTheSameType = isUploadType(task.transNode.type);
                        }else{
                            isTheSameType = isDownloadType(task.transNode.type);
                        }

                        if(isTheSameType){
                            needRemoveTask.add(id);
                            task.pause();
                        }
                    }

                    for(String id : needRemoveTask){
                        tasks.remove(id);
                    }
                }
                break;
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot:
                {   // 保险箱任务只按类型匹配
                    // Here the deferred removal is required: removing from a HashMap while
                    // iterating its keys throws ConcurrentModificationException.
                    Iterator<String> it = safeBoxTasks.keySet().iterator();
                    List<String> needRemoveTask = new ArrayList<String>();
                    while(it.hasNext()){
                        String id = it.next();
                        TransTask task = safeBoxTasks.get(id);
                        if(type == task.transNode.type){
                            needRemoveTask.add(id);
                            task.pause();
                        }
                    }

                    for(String id : needRemoveTask){
                        safeBoxTasks.remove(id);
                    }
                }
                break;
        }
    }

    /**
     * Returns at once; the work runs on a TaskExecutor thread, so the caller sees no result or
     * exception. shoot shares the upload path. A type with no case here, such as downloadThumbnail
     * or safeBoxShoot, is ignored. The five main run methods are synchronized on the class, so
     * their lookup, creation and runTask call never overlap.
     */
    public static void dispatchTask(final TransNode taskInfo) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                switch (taskInfo.type) {
                    case download :
                        runDownloadTask(taskInfo);
                        break;
                    case shoot :
                    case upload :
                        runUploadTask(taskInfo);
                        break;
                    case backup :
                        runBackupTask(taskInfo);
                        break;
                    case restore :
                        runRestoreTask(taskInfo);
                        break;
                    case downloadURL :
                        runDownloadUrlTask(taskInfo);
                        break;
                    case safeBoxUpload : // 保险箱only
                        runSafeBoxUploadTask(taskInfo);
                        break;
                    case safeBoxDownload : // 保险箱only
                        runSafeBoxDownloadTask(taskInfo);
                        break;
                    case groupShareUpload:{
                        runGroupShareUploadTask(taskInfo);
                    }
                    break;
                    case groupShareDownload:{
                        runGroupShareDownloadTask(taskInfo);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Unsynchronized HashMap. Registering a name again replaces the earlier callback, and only
     * tasks created afterwards receive it.
     */
    public static void registerTaskFactory(String taskName, TransCallback taskFactory){
        taskFactories.put(taskName, taskFactory);
    }

    /**
     * Only tasks whose node is not resumable are moved to pending and dropped from their map;
     * resumable ones keep running. The two general branches run the same group test, so
     * groupShareUpload reaches every non-resumable upload, groupShareUpload and shoot task.
     * Pending tasks stay in cancellableTasks.
     */
    public static void pauseTasksOfType(TransNode.Type type){
        switch (type) {
            case download:
            case upload:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:{
                Iterator<String> it = tasks.keySet().iterator();
                List<String> needRemoveTask = new ArrayList<String>();
                while(it.hasNext()){
                    String id = it.next();
                    TransTask task = tasks.get(id);

                    boolean isTheSameTypeWithFixedProfile = false;
                    if(isUploadType(type)) {
                        isTheSameTypeWithFixedProfile = isUploadType(task.transNode.type) && !task.transNode.resumable;
                    }else{
                        isTheSameTypeWithFixedProfile = isDownloadType(task.transNode.type) && !task.transNode.resumable;
                    }

                    if(isTheSameTypeWithFixedProfile){
                        needRemoveTask.add(id);
                        task.pending();
                    }
                }

                for(String id : needRemoveTask){
                    tasks.remove(id);
                }
            }
            break;
            case groupShareUpload:
            case groupShareDownload: {
                Iterator<String> it = tasks.keySet().iterator();
                List<String> needRemoveTask = new ArrayList<String>();
                while(it.hasNext()){
                    String id = it.next();
                    TransTask task = tasks.get(id);

                    boolean isTheSameTypeWithFixedProfile = false;
                    if(isUploadType(type)) {
                        isTheSameTypeWithFixedProfile = isUploadType(task.transNode.type) && !task.transNode.resumable;
                    }else{
                        isTheSameTypeWithFixedProfile = isDownloadType(task.transNode.type) && !task.transNode.resumable;
                    }

                    if(isTheSameTypeWithFixedProfile){
                        needRemoveTask.add(id);
                        task.pending();
                    }
                }

                for(String id : needRemoveTask){
                    tasks.remove(id);
                }
            }
            break;
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot: {
                Iterator<String> it = safeBoxTasks.keySet().iterator();
                List<String> needRemoveTask = new ArrayList<String>();
                while(it.hasNext()){
                    String id = it.next();
                    TransTask task = safeBoxTasks.get(id);
                    if(type == task.transNode.type && !task.transNode.resumable){
                        needRemoveTask.add(id);
                        task.pending();
                    }
                }

                for(String id : needRemoveTask){
                    safeBoxTasks.remove(id);
                }
            }
            break;
        }
    }

    /**
     * Synchronized like the main run methods, so a cancel cannot fall between a task being stored
     * and started. With no live cancellable task, upload, backup, shoot and groupShareUpload nodes
     * have their active database row, found by file path and local path, set to state 10000 under
     * the row's own paths. Other types, and nodes without an active row, change nothing.
     */
    public static synchronized void cancelTask(TransNode taskInfo){
        if(cancellableTasks.containsKey(taskInfo.id)){
            TransTask task = cancellableTasks.get(taskInfo.id);
            task.cancel();
            cancellableTasks.remove(taskInfo.id);
            tasks.remove(taskInfo.id);
        }else {
            // 未在运行的上传类任务，更新数据库中记录的状态
            if (taskInfo.type == TransNode.Type.upload ||
                    taskInfo.type == TransNode.Type.backup ||
                    taskInfo.type == TransNode.Type.shoot ||
                    taskInfo.type == Type.groupShareUpload) {
                TransTaskRecord tGmInfoTmpRecord = UploadTaskDb.queryActiveByLocalPath(McsContextHolder.getContext(),
                        taskInfo.file.path,taskInfo.localPath);
                if (tGmInfoTmpRecord != null) {
                    UploadTaskDb.updateState(McsContextHolder.getContext(),
                            tGmInfoTmpRecord.remotePath, tGmInfoTmpRecord.localPath, 10000);
                }
            }
        }
    }

    /**
     * Same test as TransTaskInfoCenter.checkTotalTaskNum, applied to tasks.size(): a configured
     * maximum of "3" with three live tasks returns true. Safe-box tasks are not counted. A config
     * value that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    public static boolean isTaskLimitReached() {
        LogUtil2.debug("TransTaskDispatcher", "transTask, checkTotalTaskNum, curRunningTaskNum = " + tasks.size());
        final int maxNum = Integer.valueOf(McsConfig.getString("HiCloud_TransTask_MaxTotal"));
        return tasks.size() >= maxNum;
    }

    /**
     * Matched tasks are moved to pending and dropped from their map; only the per-id cancels call
     * cancel(). General types match by group as in stopTasksOfType, resumable tasks included.
     * Safe-box types match the exact type and skip resumable tasks. cancellableTasks keeps its
     * entries.
     */
    public static void cancelTasksOfType(TransNode.Type type){
        switch (type) {
            case download:
            case upload:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload:
            {
                Iterator<String> it = tasks.keySet().iterator();
                List<String> needRemoveTask = new ArrayList<String>();
                while(it.hasNext()){
                    String id = it.next();
                    TransTask task = tasks.get(id);

                    boolean isTheSameType = false;
                    if(isUploadType(type)) {
                        isTheSameType = isUploadType(task.transNode.type);
                    }else{
                        isTheSameType = isDownloadType(task.transNode.type);
                    }

                    if(isTheSameType){
                        needRemoveTask.add(id);
                        task.pending();
                    }
                }

                for(String id : needRemoveTask){
                    tasks.remove(id);
                }
            }
            break;
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot: {
                Iterator<String> it = safeBoxTasks.keySet().iterator();
                List<String> needRemoveTask = new ArrayList<String>();
                while(it.hasNext()){
                    String id = it.next();
                    TransTask task = safeBoxTasks.get(id);
                    if(type == task.transNode.type && !task.transNode.resumable){
                        needRemoveTask.add(id);
                        task.pending();
                    }
                }

                for(String id : needRemoveTask){
                    safeBoxTasks.remove(id);
                }
            }
            break;
        }
    }

    /**
     * Same as the first branch of cancelTask, but it reports whether a live cancellable task was
     * found. It never touches the database.
     */
    public static synchronized boolean cancelStartedTask(TransNode taskInfo) {
        if(cancellableTasks.containsKey(taskInfo.id)){
            TransTask task = cancellableTasks.get(taskInfo.id);
            task.cancel();
            cancellableTasks.remove(taskInfo.id);
            tasks.remove(taskInfo.id);
            return true;
        }
        return false;
    }

    /**
     * Forgets the task object without pausing or cancelling it. Its cancellableTasks entry stays
     * until forgetCancellableTask is called for the same node.
     */
    public static void removeTask(TransNode transNode){
        boolean isSafeBoxTask = isSafeBoxType(transNode.type);
        if(isSafeBoxTask){   // 保险箱only
            safeBoxTasks.remove(transNode.id);
        }else{
            tasks.remove(transNode.id);
        }
    }

    /**
     * stopTask, pauseTask and removeTask use this to choose safeBoxTasks over tasks.
     */
    private static boolean isSafeBoxType(Type type) {
        return type == TransNode.Type.safeBoxUpload
                || type == TransNode.Type.safeBoxDownload
                || type == TransNode.Type.safeBoxShoot;
    }

    /**
     * Drops only the cancel handle. The task stays in tasks, so it still counts toward the limit
     * and can still be paused or stopped.
     */
    public static void forgetCancellableTask(TransNode transNode){
       cancellableTasks.remove(transNode.id);
    }

    /**
     * backup is in neither this group nor isDownloadType's, and neither are restore and
     * downloadURL, so no by-type call reaches those tasks.
     */
    private static boolean isUploadType(Type type) {
        return
                type == Type.upload||
                type == Type.groupShareUpload ||
                type == Type.shoot;
    }

    /**
     * A later dispatchTask for the same id finds no entry and builds a fresh task, if the info
     * center still lists the id. pauseTask keeps the object instead, so the next dispatch reruns
     * it.
     */
    public static void stopTask(TransNode taskInfo){
        if(isSafeBoxType(taskInfo.type)){   // 保险箱only
            if(safeBoxTasks.containsKey(taskInfo.id)){
                TransTask task = safeBoxTasks.get(taskInfo.id);
                task.pause();
                safeBoxTasks.remove(taskInfo.id);
            }
        }else{
            if(tasks.containsKey(taskInfo.id)){
                TransTask task = tasks.get(taskInfo.id);
                task.pause();
                tasks.remove(taskInfo.id);
            }
        }
    }

    private static boolean isDownloadType(Type type) {
        return type == TransNode.Type.download ||
                type == TransNode.Type.groupShareDownload ||
                type == TransNode.Type.downloadThumbnail;
    }

    public static void pauseTask(TransNode taskInfo){
        if(isSafeBoxType(taskInfo.type)){   // 保险箱only
            if(safeBoxTasks.containsKey(taskInfo.id)){
                TransTask task = safeBoxTasks.get(taskInfo.id);
                task.pause();
            }
        }else{
            if(tasks.containsKey(taskInfo.id)){
                TransTask task = tasks.get(taskInfo.id);
                task.pause();
            }
        }
    }

    /**
     * The existing-task branch is the resume path: it reuses the stored object and checks the
     * network again. A new task is made only if FileTaskCenter still lists the id, so a node
     * removed from the queue after dispatchTask was called is dropped with a log line.
     */
    private static synchronized void runUploadTask(final TransNode taskInfo) {
        UploadTask2 task = null;
        if(tasks.containsKey(taskInfo.id)){
            task = (UploadTask2) tasks.get(taskInfo.id);
            int netState = NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
            // The task runs when the network status equals 3 or the node is resumable or needs
            // refresh. Otherwise it is paused but stays stored, so it still counts toward the
            // total limit.
            if(((netState == 3) || taskInfo.resumable || taskInfo.needRefresh)){
                task.runTask();
            }else{
                task.pause();
            }
        }else{
            String id = taskInfo.id;
            boolean isTaskExist = FileTaskCenter.getInstance().isTaskExist(id);
            if(!isTaskExist){
                LogUtil2.debug("TransTaskDispatcher", "transTask, runUploadTask, task not exist, id = " + id);
                return;
            }

            task = new UploadTask2(taskInfo, taskFactories.get("fileTask"));

            // Both maps are filled before runTask, so cancel and pause calls can reach the task as
            // soon as it starts.
            tasks.put(id, task);
            cancellableTasks.put(id, task);
            int netState = NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
            if(((netState == 3) || taskInfo.resumable || taskInfo.needRefresh)){
                task.runTask();
            }else{
                task.pause();
            }
        }
    }

    /**
     * Same lookup-or-create pattern as runUploadTask but with no network check: the stored or new
     * DownloadTask2 always runs.
     */
    private static synchronized void runDownloadTask(final TransNode taskInfo) {
        LogUtil2.debug("TransTaskDispatcher", "start run runDownloadTask");
        if(tasks.containsKey(taskInfo.id)){
            DownloadTask2 task = (DownloadTask2) tasks.get(taskInfo.id);
            task.runTask();
        }else{
            String id = taskInfo.id;
            boolean isTaskExist = FileTaskCenter.getInstance().isTaskExist(id);

            if(!isTaskExist){
                LogUtil2.debug("TransTaskDispatcher", "transTask, runDownloadTask, task not exist, id = " + id);
                return;
            }

            DownloadTask2 task = new DownloadTask2(taskInfo, taskFactories.get("fileTask"));

            tasks.put(id, task);
            cancellableTasks.put(id, task);
            task.runTask();
        }
    }

    /**
     * Backup nodes get an UploadTask2 with the "bakTask" callback and are checked against
     * BackupTaskCenter instead of FileTaskCenter.
     */
    private static synchronized void runBackupTask(final TransNode taskInfo) {
        if(tasks.containsKey(taskInfo.id)){
            UploadTask2 task = (UploadTask2) tasks.get(taskInfo.id);
            task.runTask();
        }else{
            String id = taskInfo.id;
            boolean isTaskExist = BackupTaskCenter.getInstance().isTaskExist(id);
            if(!isTaskExist){
                LogUtil2.debug("TransTaskDispatcher", "transTask, runBackupTask, task not exist, id = " + id);
                return;
            }

            UploadTask2 task = new UploadTask2(taskInfo, taskFactories.get("bakTask"));
            tasks.put(id, task);
            cancellableTasks.put(id, task);
            task.runTask();
        }
    }

    /**
     * Mirrors runBackupTask with DownloadTask2.
     */
    private static synchronized void runRestoreTask(final TransNode taskInfo){
        if(tasks.containsKey(taskInfo.id)){
            DownloadTask2 task = (DownloadTask2) tasks.get(taskInfo.id);
            task.runTask();
        }else{
            String id = taskInfo.id;
            boolean isTaskExist = BackupTaskCenter.getInstance().isTaskExist(id);
            if(!isTaskExist){
                LogUtil2.debug("TransTaskDispatcher", "transTask, runRestoreTask, task not exist, id = " + id);
                return;
            }

            DownloadTask2 task = new DownloadTask2(taskInfo, taskFactories.get("bakTask"));
            tasks.put(id, task);
            cancellableTasks.put(id, task);
            task.runTask();
        }
    }

    /**
     * Checked against UrlTaskInfoCenter and built with the "urlTask" callback. The task goes into
     * tasks only, so it counts toward the limit but the per-id cancels never reach it.
     */
    private static synchronized void runDownloadUrlTask(final TransNode taskInfo){
        if(tasks.containsKey(taskInfo.id)){
            DownloadUrlTask task = (DownloadUrlTask) tasks.get(taskInfo.id);
            task.runTask();
        }else{
            String id = taskInfo.id;
            boolean isTaskExist = UrlTaskInfoCenter.getInstance().isTaskExist(id);
            if(!isTaskExist){
                LogUtil2.debug("TransTaskDispatcher", "transTask, runDownloadUrlTask, task not exist, id = " + id);
                return;
            }

            DownloadUrlTask task = new DownloadUrlTask(taskInfo, taskFactories.get("urlTask"));

            tasks.put(id, task);
            task.runTask();
        }
    }

    // ----------------保险箱------------------------
    private static void runSafeBoxUploadTask(final TransNode taskInfo) {
        safeBoxTasks.containsKey(taskInfo.id);
    }

    private static void runSafeBoxDownloadTask(final TransNode taskInfo) {
        LogUtil2.debug("TransTaskDispatcher", "start run runSafeBoxDownloadTask");
        safeBoxTasks.containsKey(taskInfo.id);
    }

    private static void runGroupShareUploadTask(final TransNode taskInfo) {
        tasks.containsKey(taskInfo.id);
    }

    private static void runGroupShareDownloadTask(final TransNode taskInfo) {
        LogUtil2.debug("TransTaskDispatcher", "start run runDownloadTask");
        tasks.containsKey(taskInfo.id);
    }
}
