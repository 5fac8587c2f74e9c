/*
 * Keeps in-memory registries of transfer tasks and starts, pauses or cancels them. runTask hands a
 * TransNode to the shared thread pool, where its type picks a runner. The runner either reruns the
 * task already held in taskMap or, if the matching task center still reports the id, builds an
 * UploadTask2, DownloadTask2 or DownloadUrlTask, registers it and runs it. Each new task gets the
 * callback registered by init under its key; without init it gets null. Bulk stop and pending
 * methods act on a whole upload or download family and drop those tasks from the maps, and
 * "Except4g" variants spare resumable tasks.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.text.TextUtils;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.base.database.UploadTaskDb;
import com.huawei.mcs.cloud.trans.base.database.model.TransTaskRecord;
import com.huawei.mcs.cloud.trans.dispatch.BackupTaskCenter;
import com.huawei.mcs.cloud.trans.dispatch.FileTaskCenter;
import com.huawei.mcs.cloud.trans.dispatch.UrlTaskInfoCenter;
import com.huawei.mcs.cloud.trans.task2.DownloadTask2;
import com.huawei.mcs.cloud.trans.task2.DownloadUrlTask;
import com.huawei.mcs.cloud.trans.task2.TransTask;
import com.huawei.mcs.cloud.trans.task2.UploadTask2;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.util.NetworkUtil2;
import com.huawei.mcs.thread.pool.TaskThreadPool;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransTaskDispatcher {
    private static final String TAG = "TransTaskDispatcher";

    public static final String KEY_BAK_TASK = "bakTask";
    public static final String KEY_FILE_TASK = "fileTask";
    public static final String KEY_URL_TASK = "urlTask";
    public static final String KEY_SAFEBOX_TASK = "safeBoxTask";

    /**
     * Tasks by TransNode id for every non-safe-box type. Its size is the running count that
     * checkTotalTaskNum compares with the configured limit. It is a ConcurrentHashMap because pool
     * threads and callers read and write it at the same time.
     */
    private static volatile Map<String, TransTask> taskMap = new ConcurrentHashMap<>();
    /**
     * Safe-box tasks by id, kept apart so single-task methods choose a map by type. It is a plain
     * HashMap, so it has no built-in thread safety, unlike taskMap.
     */
    private static Map<String, TransTask> safeBoxTaskMap = new HashMap<String, TransTask>();
    /**
     * Tasks created by the download, upload, backup and restore runners, keyed by id. The bulk
     * stop and pending methods and stopTask do not remove from it, so paused tasks stay here and
     * removeTask or removeTaskInMemory can still cancel them.
     */
    private static Map<String, TransTask> unfinishedTaskMap = new ConcurrentHashMap<String, TransTask>();
    /**
     * Holds the callbacks from init, which runners fetch by KEY_FILE_TASK, KEY_BAK_TASK or
     * KEY_URL_TASK at creation; a key never registered yields null.
     */
    private static Map<String, TransCallback> callbackMap = new HashMap<String, TransCallback>();


    public static boolean checkTotalTaskNum() {

        LogUtil2.debug(TAG, "transTask, checkTotalTaskNum, curRunningTaskNum = " + taskMap.size());
        // True once the count reaches the configured maximum: a setting of "3" with 3 tasks in
        // taskMap gives true. Integer.valueOf throws NumberFormatException if the configured
        // string is not a number.
        return taskMap.size() >= Integer.valueOf(McsConfig.getString("HiCloud_TransTask_MaxTotal"));

    }


    /**
     * 获取当前正在运行的任务数量
     */
    public synchronized static int getCurRunningTaskNum() {
        return taskMap.size();
    }

    /**
     * Reads the plain HashMap without the class lock, unlike getCurRunningTaskNum.
     */
    public static int getSafeBoxCurRunningTaskNum() {
        return safeBoxTaskMap.size();
    }



    /**
     * A second call with the same key replaces the first callback. Only tasks created afterwards
     * see the new one, because each task receives its callback at construction.
     */
    public static void init(String key, TransCallback callback) {
        callbackMap.put(key, callback);
    }


    /**
     * The type sets used by the bulk methods: backup, restore and downloadURL are in neither this
     * download set nor the upload set below.
     */
    private static boolean isDownloadTask(TransNode.Type type) {
        if(type == TransNode.Type.download || type == TransNode.Type.groupShareDownload || type == TransNode.Type.downloadThumbnail) {
            return true;
        }

        return false;
    }


    /**
     * Decides whether single-task methods look in safeBoxTaskMap or in taskMap.
     */
    private static boolean isSafeBoxTask(TransNode.Type type) {
        if(type == TransNode.Type.safeBoxUpload || type == TransNode.Type.safeBoxDownload || type == TransNode.Type.safeBoxShoot) {
            return true;
        }

        return false;
    }

    private static boolean isUploadTask(TransNode.Type type) {
        if(type == TransNode.Type.upload || type == TransNode.Type.groupShareUpload || type == TransNode.Type.shoot) {
            return true;
        }

        return false;
    }


    /**
     * Marks matching tasks pending and drops them from their map so they no longer count as
     * running; unfinishedTaskMap still holds them.
     */
    public static void pendingAllTask(TransNode.Type type) {
        switch(type) {
            case upload:
            case download:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload: {
                Iterator<String> tasks = taskMap.keySet().iterator();
                List<String> keys = new ArrayList<>();
                while (tasks.hasNext()) {
                    String key = tasks.next();
                    TransTask task = taskMap.get(key);
                    // The requested type only selects a family. An upload, groupShareUpload or
                    // shoot type matches every task of those three types. Any other type here,
                    // including backup and restore, matches download, groupShareDownload and
                    // downloadThumbnail tasks. So type shoot also marks a running plain upload
                    // task.
                    if ((isUploadTask(type) ? isUploadTask(task.transNode.type) : isDownloadTask(task.transNode.type))) {
                        keys.add(key);
                        task.pending();

                    }
                }

                // Keys are collected during the scan and removed only after it finishes.
                for (String key : keys) {
                    taskMap.remove(key);
                }

                break;
            }
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot: {
                Iterator<String> tasks = safeBoxTaskMap.keySet().iterator();
                List<String> keys = new ArrayList<>();
                while (tasks.hasNext()) {
                    String key = tasks.next();
                    TransTask task = safeBoxTaskMap.get(key);
                    // Safe-box tasks must match the exact type and are skipped when resumable.
                    if ((type == task.transNode.type) && !task.transNode.resumable) {
                        keys.add(key);
                        task.pending();
                    }
                }

                // Removing after the loop avoids changing the HashMap while its key iterator is
                // live, which would throw ConcurrentModificationException.
                for (String key : keys) {
                    safeBoxTaskMap.remove(key);
                }

                break;
            }
        }
    }

    /**
     * Same as pendingAllTask, except that resumable tasks in the upload or download family keep
     * running and stay in taskMap.
     */
    public static void pendingAllTaskExcept4g(TransNode.Type type) {
        switch(type) {
            case upload:
            case download:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload: {
                Iterator<String> tasks = taskMap.keySet().iterator();
                List<String> keys = new ArrayList<>();
                while (tasks.hasNext()) {
                    String key = tasks.next();
                    TransTask task = taskMap.get(key);
                    // For type download: a non-resumable download task is marked pending, a
                    // resumable one is skipped, and an upload task is never touched.
                    if ((isUploadTask(type) ? (isUploadTask(task.transNode.type) && !task.transNode.resumable) : (isDownloadTask(task.transNode.type) && !task.transNode.resumable))) {
                        keys.add(key);
                        task.pending();

                    }
                }

                for (String key : keys) {
                    taskMap.remove(key);
                }

                break;
            }
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot: {
                Iterator<String> tasks = safeBoxTaskMap.keySet().iterator();
                List<String> keys = new ArrayList<>();
                while (tasks.hasNext()) {
                    String key = tasks.next();
                    TransTask task = safeBoxTaskMap.get(key);
                    if ((type == task.transNode.type) && !task.transNode.resumable) {
                        keys.add(key);
                        task.pending();
                    }
                }

                for (String key : keys) {
                    safeBoxTaskMap.remove(key);
                }

                break;
            }
        }
    }


    /**
     * Only unregisters the id, without pausing or cancelling, and the entry in unfinishedTaskMap
     * stays. An unknown id does nothing.
     */
    public static void removeTaskInMap(TransNode transNode) {
        boolean isSafeBoxTask = isSafeBoxTask(transNode.type);
        if(isSafeBoxTask) {
            if(!safeBoxTaskMap.containsKey(transNode.id)) {
                return;
            }
            safeBoxTaskMap.remove(transNode.id);
        } else {
            if(!taskMap.containsKey(transNode.id)) {
                return;
            }
            taskMap.remove(transNode.id);
        }
    }


    /**
     * Returns true only when the id is in unfinishedTaskMap: the task is cancelled, then removed
     * from both maps. Otherwise nothing changes and it returns false. safeBoxTaskMap is never
     * consulted.
     */
    public static boolean removeTaskInMemory(TransNode transNode) {
        if(unfinishedTaskMap.containsKey(transNode.id)) {
            unfinishedTaskMap.get(transNode.id).cancel();
            unfinishedTaskMap.remove(transNode.id);
            if(taskMap.containsKey(transNode.id)) {
                taskMap.remove(transNode.id);
            }
            return true;
        }
        return false;
    }

    public static void removeTaskInUnfinishedMap(TransNode transNode) {
        if(unfinishedTaskMap.containsKey(transNode.id)) {
            unfinishedTaskMap.remove(transNode.id);
        }
    }

    /**
     * First tries the same in-memory cancel as removeTaskInMemory. If the id is not held there,
     * only upload, backup, shoot and groupShareUpload nodes go on to the upload database, where
     * the active row is set to state 10000.
     */
    public static void removeTask(TransNode transNode) {
        if(unfinishedTaskMap.containsKey(transNode.id)) {
            unfinishedTaskMap.get(transNode.id).cancel();
            unfinishedTaskMap.remove(transNode.id);
            if(taskMap.containsKey(transNode.id)) {
                taskMap.remove(transNode.id);
            }

        } else {
            if(transNode.type == TransNode.Type.upload
                    || transNode.type == TransNode.Type.backup
                    || transNode.type == TransNode.Type.shoot
                    || transNode.type == TransNode.Type.groupShareUpload ) {
                // The row is looked up by the node's remote path and local path; when no active
                // row matches, nothing is written.
                TransTaskRecord task = UploadTaskDb.queryActiveByLocalPath(McsContextHolder.getContext(), transNode.file.remotePath, transNode.localPath);
                if(task != null) {
                    UploadTaskDb.updateState(McsContextHolder.getContext(), task.file, task.localPath, 10000);

                }
            }
        }
    }

    /**
     * An existing entry is rerun; the cast to DownloadTask2 relies on the id having been
     * registered as a download.
     */
    private static void runDownloadTask(TransNode transNode) {

        LogUtil2.debug(TAG, "start run runDownloadTask");
        if(taskMap.containsKey(transNode.id)) {
            DownloadTask2 task = (DownloadTask2)taskMap.get(transNode.id);
            task.runTask();
        } else {
            // Only ids that FileTaskCenter still reports become new tasks; any other id is logged
            // and dropped.
            if(!FileTaskCenter.getInstance().isTaskExist(transNode.id)) {
                LogUtil2.debug(TAG, "transTask, runDownloadTask, task not exist, id = " + transNode.id);
                return;
            }

            DownloadTask2 task;
            // The containsKey check is repeated under the class lock, so two pool threads handling
            // the same node cannot both create and register a task. The thread that finds the
            // entry already present returns without running anything.
            synchronized (TransTaskDispatcher.class) {
                if(taskMap.containsKey(transNode.id)) {
                    return;
                }
                task = new DownloadTask2(transNode, callbackMap.get(KEY_FILE_TASK));
                taskMap.put(transNode.id, task);
                unfinishedTaskMap.put(transNode.id, task);
            }
            // Called after leaving the synchronized block, so the lock covers only registration,
            // not the run.
            task.runTask();
        }
    }


    /**
     * The new task goes only into taskMap, not unfinishedTaskMap, so removeTask and
     * removeTaskInMemory cannot cancel it, and creation is not done under the class lock.
     */
    private static void runDownloadUrlTask(TransNode transNode) {
        if(taskMap.containsKey(transNode.id)) {
            DownloadUrlTask task = (DownloadUrlTask)taskMap.get(transNode.id);
            task.runTask();
        } else {
            if(!UrlTaskInfoCenter.getInstance().isTaskExist(transNode.id)) {
                LogUtil2.debug(TAG, "transTask, runDownloadUrlTask, task not exist, id = " + transNode.id);
                return;
            }

            DownloadUrlTask task = new DownloadUrlTask(transNode, callbackMap.get(KEY_URL_TASK));
            taskMap.put(transNode.id, task);
            task.runTask();
        }

    }

    /**
     * Handles upload and shoot nodes. The task runs only when the network check returns 3 or the
     * node is resumable or has needRefresh set; otherwise it is paused and stays registered.
     */
    private static void runUploadTask(TransNode transNode) {
        UploadTask2 task = null;
        if(taskMap.containsKey(transNode.id)) {
            task = (UploadTask2)taskMap.get(transNode.id);
             // With status 1, resumable false and needRefresh false, the task is paused; with
             // status 1 and resumable true, it runs.
             if(NetworkUtil2.checkNetStatus(McsContextHolder.getContext()) != 3 && !transNode.resumable && !transNode.needRefresh) {
                 task.pause();
                 return;
             }
        } else {

            if(!FileTaskCenter.getInstance().isTaskExist(transNode.id)) {
                LogUtil2.debug(TAG, "transTask, runUploadTask, task not exist, id = " + transNode.id);
                return;
            }

            task = new UploadTask2(transNode, callbackMap.get(KEY_FILE_TASK));
            taskMap.put(transNode.id, task);
            // The task is registered before the network check, so a paused new task is still
            // counted in taskMap and is reused by a later runTask.
            unfinishedTaskMap.put(transNode.id, task);

             if(NetworkUtil2.checkNetStatus(McsContextHolder.getContext()) != 3 && !transNode.resumable && !transNode.needRefresh) {
                 task.pause();
                 return;
             }
        }
        task.runTask();
    }


    private static void runSafeBoxUploadTask(TransNode transNode) {
        if(safeBoxTaskMap.containsKey(transNode.id)) {

        } else {


        }
    }

    private static void runSafeBoxDownloadTask(TransNode transNode) {
        LogUtil2.debug(TAG, "start run runSafeBoxDownloadTask");
        if(safeBoxTaskMap.containsKey(transNode.id)) {

        } else {


        }
    }

    private static void runGroupShareUploadTask(TransNode transNode) {
        if(taskMap.containsKey(transNode.id)) {

        } else {

        }

    }

    private static void runGroupShareDownloadTask(TransNode transNode) {
        LogUtil2.debug(TAG, "start run runDownloadTask");
        if(taskMap.containsKey(transNode.id)) {

        } else {

        }

    }

    /**
     * Backup nodes become UploadTask2 and restore nodes DownloadTask2. Both are checked against
     * BackupTaskCenter and given the KEY_BAK_TASK callback, and neither waits on a network check
     * as runUploadTask does.
     */
    private static void runBackupTask(TransNode transNode) {
        UploadTask2 task;
        if(taskMap.containsKey(transNode.id)) {
            task = (UploadTask2)taskMap.get(transNode.id);
            task.runTask();
        } else {

            if(!BackupTaskCenter.getInstance().isTaskExist(transNode.id)) {
                LogUtil2.debug(TAG, "transTask, runBackupTask, task not exist, id = " + transNode.id);
                return;
            }

            task = new UploadTask2(transNode, callbackMap.get(KEY_BAK_TASK));
            taskMap.put(transNode.id, task);
            unfinishedTaskMap.put(transNode.id, task);
            task.runTask();
        }
    }

    private static void runRestoreTask(TransNode transNode) {
        DownloadTask2 task;
        if(taskMap.containsKey(transNode.id)) {
            task = (DownloadTask2)taskMap.get(transNode.id);
            task.runTask();
        } else {
            if(!BackupTaskCenter.getInstance().isTaskExist(transNode.id)) {
                LogUtil2.debug(TAG, "transTask, runRestoreTask, task not exist, id = " + transNode.id);
                return;
            }

            task = new DownloadTask2(transNode, callbackMap.get(KEY_BAK_TASK));
            taskMap.put(transNode.id, task);
            unfinishedTaskMap.put(transNode.id, task);
            task.runTask();
        }
    }

    /**
     * Returns at once, and the runner executes on a TaskThreadPool thread. Types without a case
     * here, such as downloadThumbnail and safeBoxShoot, do nothing.
     */
    public static void runTask(final TransNode transNode) {
        TaskThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                switch (transNode.type) {
                    case download: {
                        runDownloadTask(transNode);
                        break;
                    }
                    case upload:
                    case shoot: {
                        runUploadTask(transNode);
                        break;
                    }
                    case safeBoxUpload: {
                        runSafeBoxUploadTask(transNode);
                        break;
                    }
                    case safeBoxDownload: {
                        runSafeBoxDownloadTask(transNode);
                        break;
                    }
                    case backup: {
                        runBackupTask(transNode);
                        break;
                    }
                    case restore: {
                        runRestoreTask(transNode);
                        break;
                    }
                    case downloadURL: {
                        runDownloadUrlTask(transNode);
                        break;
                    }
                    case groupShareUpload: {
                        runGroupShareUploadTask(transNode);
                        break;
                    }
                    case groupShareDownload: {
                        runGroupShareDownloadTask(transNode);
                        break;
                    }
                }
            }
        });
    }


    /**
     * Like pendingAllTask but pauses instead of marking pending. Safe-box tasks of the exact type
     * are paused here whether or not they are resumable.
     */
    public static void stopTask(TransNode.Type type) {
        switch(type) {
            case upload:
            case download:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload: {
                Iterator<String> tasks = taskMap.keySet().iterator();
                List<String> keys = new ArrayList<>();
                while (tasks.hasNext()) {
                    String key = tasks.next();
                    TransTask task = taskMap.get(key);
                    if ((isUploadTask(type) ? isUploadTask(task.transNode.type) : isDownloadTask(task.transNode.type))) {
                        keys.add(key);
                        task.pause();
                    }
                }

                for (String key : keys) {
                    taskMap.remove(key);
                }

                break;
            }
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot: {
                Iterator<String> tasks = safeBoxTaskMap.keySet().iterator();
                List<String> keys = new ArrayList<>();
                while (tasks.hasNext()) {
                    String key = tasks.next();
                    TransTask task = safeBoxTaskMap.get(key);
                    if (type == task.transNode.type) {
                        keys.add(key);
                        task.pause();
                    }
                }

                for (String key : keys) {
                    safeBoxTaskMap.remove(key);
                }

                break;
            }
        }
    }

    /**
     * Pause counterpart of pendingAllTaskExcept4g: resumable tasks keep running and keep their
     * entry in the map.
     */
    public static void stopTaskExcept4g(TransNode.Type type) {
        switch(type) {
            case upload:
            case download:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload: {
                Iterator<String> tasks = taskMap.keySet().iterator();
                List<String> keys = new ArrayList<>();
                while (tasks.hasNext()) {
                    String key = tasks.next();
                    TransTask task = taskMap.get(key);

                    if ((isUploadTask(type) ? (isUploadTask(task.transNode.type) && !task.transNode.resumable) : (isDownloadTask(task.transNode.type) && !task.transNode.resumable))) {
                        keys.add(key);
                        task.pause();
                    }
                }

                for (String key : keys) {
                    taskMap.remove(key);
                }

                break;
            }
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot: {
                Iterator<String> tasks = safeBoxTaskMap.keySet().iterator();
                List<String> keys = new ArrayList<>();
                while (tasks.hasNext()) {
                    String key = tasks.next();
                    TransTask task = safeBoxTaskMap.get(key);
                    if ((type == task.transNode.type) && !task.transNode.resumable) {
                        keys.add(key);
                        task.pause();
                    }
                }

                for (String key : keys) {
                    safeBoxTaskMap.remove(key);
                }

                break;
            }
        }
    }

    /**
     * 暂停任务，不从taskMap移掉
     */
    public static void stopTaskWithoutRemove(TransNode transNode) {
        // Keeping the entry lets a later runTask find this same object and rerun it instead of
        // creating a new task.
        boolean isSafeBoxTask = isSafeBoxTask(transNode.type);
        if(isSafeBoxTask) {
            if(!safeBoxTaskMap.containsKey(transNode.id)) {
                return;
            }
            safeBoxTaskMap.get(transNode.id).pause();
        } else {
            if(!taskMap.containsKey(transNode.id)) {
                return;
            }
            taskMap.get(transNode.id).pause();
        }
    }

    /**
     * Pauses and unregisters one task, which stays in unfinishedTaskMap so removeTask can still
     * cancel it. Unknown ids are ignored.
     */
    public static void stopTask(TransNode transNode) {

        boolean isSafeBoxTask = isSafeBoxTask(transNode.type);
        if(isSafeBoxTask) {
            if(!safeBoxTaskMap.containsKey(transNode.id)) {
                return;
            }
            safeBoxTaskMap.get(transNode.id).pause();
            safeBoxTaskMap.remove(transNode.id);
        } else {
            if(!taskMap.containsKey(transNode.id)) {
                return;
            }
            taskMap.get(transNode.id).pause();
            taskMap.remove(transNode.id);
        }
    }

    /**
     * 更新上传的数据库任务状态
     */
    public static int updateTaskInDB(String taskIds, String state) {
        // A null or empty id list or state returns 0 without touching the database; otherwise the
        // value from updateStateIn is returned.
        if(TextUtils.isEmpty(taskIds) || TextUtils.isEmpty(state)) {
            return 0;
        }
        return UploadTaskDb.updateStateIn(McsContextHolder.getContext(), taskIds, state,
                10000);
    }
}
