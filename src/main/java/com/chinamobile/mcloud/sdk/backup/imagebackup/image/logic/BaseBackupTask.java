/*
 * Tracks backup and restore transfers of local media against cloud catalogs. It keeps one
 * BackupTask record per file in both a list, used to add up progress, and a map, used to find the
 * record from a transfer callback. Batch entry points run on the task manager's executor. They
 * build parallel arrays, pass them to the subclass's abstract enqueue methods, then start or pause
 * execution. Single new paths go through a blocking queue that a watcher thread drains into
 * addTaskManager and addSync. Transfer callbacks mark the matching record, update local file
 * tables, and recompute the overall progress, which ends in onProgress, or in onFinish followed by
 * clear.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.bean.BackupTask;
import com.chinamobile.mcloud.sdk.backup.bean.IUploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.bean.UploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover.IMigrateIntercept;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.TransManagerUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.helper.TransCache;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.transfer.task.BackupTaskManager2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 自动备份管理类
 */
public abstract class BaseBackupTask {

    private static final String TAG = "BaseBackupTask";
    /**
     * Keyed by local path for backup records and by cloud content id for restore records (see
     * invokeRestoreTask). getBackupTask picks the key from the current type, and addSync uses a
     * hit here to skip a path it already holds.
     */
    protected ConcurrentHashMap<String, BackupTask> backupCahce = new ConcurrentHashMap<String, BackupTask>();
    protected Context context;
    /**
     * Same records as backupCahce, kept in insertion order; a copy-on-write list so updateProgress
     * can iterate while executor threads add records.
     */
    protected List<BackupTask> backupList = new CopyOnWriteArrayList<BackupTask>();
    /**
     * Direction of the current run; callbacks whose node type differs are ignored, and it decides
     * which key getBackupTask looks up.
     */
    protected TransNode.Type type;
    /**
     * Paths offered by invokeBackupTask(String) and taken one at a time by the watcher thread
     * created in start.
     */
    private LinkedBlockingQueue<String> newQueue = new LinkedBlockingQueue<String>();
    /**
     * Paths already handed to addTaskManager; clear() does not empty it, so a path queued again
     * later is logged and dropped.
     */
    protected Set<String> newPaths = Collections
            .synchronizedSet(new HashSet<String>());

    //完成数量
    public int sucesss = 0;
    /**
     * Failed count, rebuilt together with sucesss by updateProgress on every call; sendMessage
     * treats the run as done once the two add up to totalSize.
     */
    public int fail = 0;
    /**
     * 总进度
     */
    public float progress = 0;
    /**
     * Number of records in the current run and the divisor in updateProgress; addSync sets it to
     * the list size, the batch methods to the batch size.
     */
    public int totalSize = 0;
    /**
     * 当前已完成空间
     */
    public long totalCompleteSpace = 0;
    /**
     * 所有的空间(不是需要上传的空间)
     */
    public long totalSpace = 0;

    /**
     * Set by updateTaskFail when a node fails with mcs code "9599"; sendFinishMessag reports and
     * then resets it.
     */
    private boolean status9599;

    /**
     * Raised by updataTaskPeddingAll and lowered by updateTask as soon as any task callback
     * arrives.
     */
    protected boolean pengding = false;
    protected boolean running = false;
    /**
     * Guards start so that only the first call creates the watcher thread; the thread loops while
     * this stays true.
     */
    protected boolean isWatching = false;
    protected boolean isBackupAuto = false;//是否自动
    /**
     * Set on each progress callback to 1 for a video file and 0 otherwise; sendFinishMessag sets
     * it to -1.
     */
    public int taskType = 0;//任务类型 0图片 1视频
    /**
     * Last mcs error code seen on a node; passed to onFinish and checked for "9599" in
     * sendFinishMessag.
     */
    private String nodeCode = "";

    public BaseBackupTask(Context context) {
        this.context = context;
    }

    /**
     * Records one auto-added file as a backup (type 2), with its size read from disk, and
     * registers it in both the list and the path-keyed map.
     */
    private void addNewTask(String path, int taskType, boolean isAuto) {
        BackupTask backupTask = new BackupTask();
        backupTask.setLocatPath(path);
        backupTask.setType(taskType);
        backupTask.setAuto(isAuto);
        backupTask.setSize(FileUtil.getFileSize(path));
        backupList.add(backupTask);
        backupCahce.put(path, backupTask);
    }

    /**
     * Does nothing unless auto sync is enabled for this catalog. It records the path as an auto
     * task, counts it when off Wi-Fi, then takes one of three branches. With no PICS task it
     * creates a BACKUP_AUTO task carrying this path. With an invoked auto task that is running or
     * waiting for Wi-Fi, it queues the path at once through addSync, unless the transfer manager
     * already holds it. Otherwise the path is only logged, having already been recorded through
     * addAutoTask.
     */
    private synchronized void addTaskManager(String path) {
        Logger.i(TAG, "addTaskManager path: " + path);
        if (AutoSyncSetting.getInstance().isSyncEnabledByID(getParentCatalogId())) {
            ITasksManagerLogic itasksManagerLogic = ((ITasksManagerLogic) LogicBuilder
                    .getInstance(context)
                    .getLogicByInterfaceClass(ITasksManagerLogic.class));
            TaskEnum.TaskActionType taskType = TaskEnum.TaskActionType.PICS;
            TaskItem backupTask = itasksManagerLogic.hasTask(taskType);
            TransManagerUtil.addAutoTask(context, path, getParentCatalogId());
            // Per-phone counter of paths added while not on Wi-Fi; each such path raises it by
            // one, for example from 0 to 1.
            if (!NetworkUtil.isWifiConnected(context)) {
                String phone = ConfigUtil.getPhoneNumber();
                String key = phone + "poto_wait_wifi_add_count";
                //记账
                int count = LocalConfigUtil.getInt(context, key);
                LocalConfigUtil.putInt(context, key, count + 1);
            }

            if (backupTask == null) {
                backupTask = new TaskItem(taskType, TaskEnum.TaskAction.BACKUP_AUTO, path);
                itasksManagerLogic.addTask(backupTask);
            } else if ((backupTask.getStatus() == TaskEnum.TaskStatus.RUNNING || backupTask.getStatus() == TaskEnum.TaskStatus.WIFIWAITING) && backupTask.isInvokered()
                    && backupTask.getAction() == TaskEnum.TaskAction.BACKUP_AUTO) {
                if (canAdd(path)) {
                    addSync(path);
                } else {
                    Logger.i(TAG, "canAdd not has it:" + path);
                }
            } else {
                Logger.i(TAG, "autoTask add record");
            }
        }
    }

    /**
     * Denominator for per-file progress: a restore uses the size stored on the record from its
     * FileBase, and a backup uses the total that the batch info reports.
     */
    private long getTaskSize(TransNode node, long sizes, BackupTask task) {
        return node.type == TransNode.Type.restore ? task.getSize() : sizes;
    }

    /**
     * Asks the platform media scanner to index a restored file; any exception is only printed.
     */
    private void sendDownFileToMediaDB(String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the previous code when the node or its error is null, so nodeCode holds the last error
     * seen during the run.
     */
    private void setNodeCode(TransNode node) {
        if (node != null && node.error != null) {
            this.nodeCode = node.error.mcsCode;
        }
    }

    public void addMigrateIntercept(IMigrateIntercept intercept) {
    }

    /**
     * 添加文件备份任务
     */
    protected synchronized void addSync(String path) {
        // Synchronized with addTaskManager so two watcher-driven adds cannot both miss the map
        // check and queue the same path twice.
        try {
            Logger.i(TAG, "addSync start:" + path);
            BackupTask task = backupCahce.get(path);
            if (task != null) {
                return;
            }

            running = true;
            type = TransNode.Type.backup;

            // Must be read before addNewTask grows the list. The first file of a run gets an empty
            // batch id, and later files reuse the batch id of a queued node of the same media
            // kind.
            boolean isfirst = backupList.size() == 0;
            String batchId = isfirst ? "" : getBatchId();
            String paiShetime = "";
            // ExifInterface throws IOException when the file cannot be read, and getAttribute
            // returns null when the tag is absent; both cases fall back to the file's
            // last-modified time.
            try {
                ExifInterface exif = new ExifInterface(path);
                paiShetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            } catch (IOException e) {
                Logger.e(TAG, "没有获取到拍摄时间");
            }
            File file = new File(path);
            if (paiShetime == null || "".equals(paiShetime)) {

                paiShetime = DateUtil.getDateToS(file.lastModified());
            }
            String parentId = "";
            String createTime = paiShetime;
            // Strips colons and spaces, so an EXIF value in "yyyy:MM:dd HH:mm:ss" form becomes a
            // 14-digit "yyyyMMddHHmmss" string.
            createTime = createTime.replace(":", "");
            createTime = createTime.replace(" ", "");
            // The target album is chosen from the file's extension, not from this subclass's
            // catalog id.
            if (BackupFileUtil.isImageType(path)) {
                parentId = "00019700101000000043"; // 主相册
            } else {
                parentId = "00019700101000000044"; // 视频相册
            }
            // The transfer is queued before the local record exists, so a callback arriving in
            // between finds no record and is logged as unmapped.
            backupBakTaskWithTime(new String[]{parentId}, new String[]{path}, new String[]{createTime}, batchId, true);

            addNewTask(path, 2, true);
            totalSize = backupList.size();
            onProgress(progress);
            checkExcute();

            // Rescales the old fraction over one more file. With 3 files at 0.6, adding a fourth
            // gives 0.6 * 3 / 4 = 0.45, and updateProgress then replaces it only with a value that
            // is at least as large.
            if (!isfirst && progress > 0) {
                int size = backupList.size();
                progress = progress * (size - 1) / Float.valueOf(size);
                updateProgress(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook that queues backup transfers; parentIds and localPaths are parallel arrays of
     * equal length.
     */
    protected abstract void backupBakTask(String[] parentIds, String[] localPaths, String batchId, boolean isauto);

    protected abstract void backupBakTask(String[] parentIds, String[] localPaths, boolean isauto);

    protected abstract void backupBakTaskWithTime(String[] parentIds, String[] localPaths, String[] times, String batchId, boolean isauto);

    /**
     * Returns false only when the transfer manager already holds a backup node of the same media
     * kind whose local path matches, ignoring case. Catalogs other than the three listed, and
     * errors while reading the task list, both give true.
     */
    protected boolean canAdd(String path) {
        String parentCatalogId = getParentCatalogId();
        FileNode.Type notetype = null;
        if ("00019700101000000044".equals(parentCatalogId)) {
            notetype = FileNode.Type.video;
        } else if ("00019700101000000043".equals(parentCatalogId)) {
            notetype = FileNode.Type.photo;
        } else if ("00019700101000000048".equals(parentCatalogId)) {
            notetype = FileNode.Type.application;
        }

        if (notetype != null) {
            try {
                List<TransNode> backup = Arrays.asList(BackupTaskManager2.getInstance().getTaskList());
                for (TransNode node : backup) {
                    if (node.mode == notetype && node.type == TransNode.Type.backup && node.localPath.equalsIgnoreCase(path)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * False only when all three hold: auto sync is enabled for this catalog, the Wi-Fi-only
     * setting is on, and Wi-Fi is not connected. For example, enabled, Wi-Fi-only and on mobile
     * data gives false.
     */
    protected boolean canExcute() {
        return !AutoSyncSetting.getInstance().isSyncEnabledByID(getParentCatalogId()) || !ConfigUtil.getAutoBackupWifiSet(context) || NetworkUtil.isWifiConnected(context);
    }

    /**
     * When execution is not allowed, the video and photo catalogs pause the manager (codes 3 and
     * 1) and return without executing; any other catalog still executes.
     */
    protected void checkExcute() {
        if (!canExcute()) {
            if ("00019700101000000044".equals(getParentCatalogId())) {
                BackupTaskManager.getInstance(context).pause(3);
                return;
            } else if ("00019700101000000043".equals(getParentCatalogId())) {
                BackupTaskManager.getInstance(context).pause(1);
                return;
            }
        }
        BackupTaskManager2.getInstance().exec();
    }

    /**
     * Ends a run: it empties both task stores and zeroes the counters, which makes sendMessage and
     * sendFinishMessag no-ops until new files arrive. It leaves newPaths, nodeCode, status9599,
     * type and the pending flag as they are.
     */
    public void clear() {
        Logger.d(TAG, "image auto backup, clear all");
        backupCahce.clear();
        backupList.clear();
        progress = 0;
        sucesss = 0;
        fail = 0;
        totalSize = 0;
        running = false;
    }

    /**
     * The flag is only logged; the catalog id alone picks which manager task group (3, 1 or 12) is
     * cleared.
     */
    protected void clearLastTasks(boolean isauto) {
        String parentCatalogId = getParentCatalogId();
        Logger.i(TAG, "clearLastTasks:" + isauto + " rootCatalogId:" + parentCatalogId);
        if ("00019700101000000044".equals(parentCatalogId)) {
            BackupTaskManager.getInstance(context).clearTaskSync(3);
        } else if ("00019700101000000043".equals(parentCatalogId)) {
            BackupTaskManager.getInstance(context).clearTaskSync(1);
        } else if ("00019700101000000048".equals(parentCatalogId)) {
            BackupTaskManager.getInstance(context).clearTaskSync(12);
        }
    }

    public void clearMigrateIntercept() {
    }

    /**
     * Returns null early when no records exist while auto sync is enabled. Otherwise restore runs
     * look up by the node's file id and backup runs by its local path, using this object's type,
     * which callers have already matched against the node. A backup hit receives the cloud content
     * id that saveCloudFile later stores.
     */
    protected BackupTask getBackupTask(TransNode node) {
        if ((backupList.size() == 0 || backupCahce.size() == 0) && AutoSyncSetting.getInstance().isSyncEnabledByID(getParentCatalogId())) {
            Logger.e(TAG, "no mapping task:" + node);
            return null;
        }
        BackupTask task = type == TransNode.Type.restore ? backupCahce.get(node.file.id) : backupCahce.get(node.localPath);
        if (task != null) {
            // 备份完成后需要将contentId带回logic去
            if (node.type == TransNode.Type.backup) {
                task.setContentId(node.file.id);
            }
        } else {
            Logger.e(TAG, "no mapping task:" + node);
        }

        Logger.d(TAG, "getBackupTask finish");
        return task;
    }

    /**
     * Returns the batch id of the first queued node of this catalog's media kind, whatever its
     * direction. It returns an empty string for an unknown catalog, when no node matches, or when
     * reading the list fails.
     */
    protected String getBatchId() {
        String batchId = "";
        List<TransNode> backup;
        FileNode.Type notetype = null;
        String parentCatalogId = getParentCatalogId();
        if ("00019700101000000044".equals(parentCatalogId)) {
            notetype = FileNode.Type.video;
        } else if ("00019700101000000043".equals(parentCatalogId)) {
            notetype = FileNode.Type.photo;
        } else if ("00019700101000000048".equals(parentCatalogId)) {
            notetype = FileNode.Type.application;
        }

        if (notetype != null) {
            try {
                backup = Arrays.asList(BackupTaskManager2.getInstance().getTaskList());
                for (TransNode node : backup) {
                    if (node.mode == notetype) {
                        return node.batchID;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return batchId;
    }

    protected abstract void restoreBakTask(String[] contentIds, String[] localPaths, String[] digest);

    /**
     * Directory under which restored files are written; each file's local path is this directory
     * plus its name.
     */
    protected abstract String getDownloadPath(List<FileBase> files);


    /**
     * Prefixes the parent catalog id with the locally stored "user_nd_id" value.
     */
    protected String getFullParentCatalogId() {
        return LocalConfigUtil.getString(context, "user_nd_id") + getParentCatalogId();
    }

    protected abstract String getParentCatalogId();

    /**
     * start must run first so a watcher thread exists to take the path; the first call also waits
     * 200 ms before the path is queued.
     */
    public void invokeBackupTask(String path) {
        start();
        newQueue.offer(path);
        Logger.i(TAG, "invokeBackupTask:" + path);
    }

    /**
     * 线上备份
     */
    protected void invokeBackupTask(final List<FileBase> files, final boolean isauto) {
        // A null or empty list does nothing; all work happens on the task manager's executor, so
        // this returns before any transfer is queued.
        if (files != null && files.size() > 0) {

            BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {

                @Override
                public void run() {
                    type = TransNode.Type.backup;
                    // Clears the manager's previous tasks for this catalog; backupList and
                    // backupCahce are not cleared here.
                    clearLastTasks(isauto);
                    //获取数据开始
                    running = true;
                    String[] localPaths = new String[files.size()];
                    String[] cids = new String[files.size()];

                    totalSize = files.size();
                    for (int i = 0; i < totalSize; ++i) {
                        localPaths[i] = files.get(i).getPath();
                        // Every file in this batch goes to the subclass's own catalog.
                        cids[i] = getParentCatalogId();

                        BackupTask backupTask = new BackupTask();
                        backupTask.setLocatPath(localPaths[i]);
                        backupTask.setType(2);
                        backupTask.setAuto(isauto);
                        backupTask.setSize(files.get(i).getSize());
                        backupList.add(backupTask);
                        backupCahce.put(localPaths[i], backupTask);

                    }
                    backupBakTask(cids, localPaths, isauto);
                    TransCache.getInstance().prefetch(localPaths);
                    // An auto run respects the Wi-Fi-only rule through checkExcute. A manual run
                    // executes at once and is marked pending if no network is active.
                    if (isauto) {
                        Logger.d(TAG, "autoTask totalSize:" + totalSize);
                        onProgress(progress);
                        checkExcute();
                    } else {
                        BackupTaskManager2.getInstance().exec();
                        if (!NetworkUtil.isActiveNetworkConnected(context)) {
                            updataTaskPeddingAll(false);
                        }
                    }
                }
            });
        }

    }

    /**
     * 图片备份
     */
    public void invokePICBackupTask(final List<FileBase> files, final boolean isauto) {
        // Works like the generic batch backup, except that each file's album comes from its file
        // type: "local_picture" goes to the main album and any other type to the video album. It
        // passes each file's create time with a null batch id and records whether the run is
        // automatic.
        if (files != null && files.size() > 0) {

            BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {

                @Override
                public void run() {
                    Logger.i(TAG, "invokePICBackupTask size:" + (files != null ? files.size() : 0) + " isAuto:" + isauto);
                    type = TransNode.Type.backup;
                    isBackupAuto = isauto;
                    clearLastTasks(isauto);
                    //获取数据开始
                    running = true;
                    String[] localPaths = new String[files.size()];
                    String[] parentIds = new String[files.size()];
                    String[] createTimes = new String[files.size()];

                    totalSize = files.size();
                    for (int i = 0; i < totalSize; ++i) {
                        localPaths[i] = files.get(i).getPath();
                        createTimes[i] = files.get(i).getCreateTime();
                        if ("local_picture".equals(files.get(i).getFileType())) {
                            parentIds[i] = "00019700101000000043"; // 主相册
                        } else {
                            parentIds[i] = "00019700101000000044"; // 视频相册
                        }

                        BackupTask backupTask = new BackupTask();
                        backupTask.setLocatPath(localPaths[i]);
                        backupTask.setType(2);
                        backupTask.setAuto(isauto);
                        backupTask.setSize(files.get(i).getSize());
                        backupList.add(backupTask);
                        backupCahce.put(localPaths[i], backupTask);

                    }
                    backupBakTaskWithTime(parentIds, localPaths, createTimes, null, isauto);
                    TransCache.getInstance().prefetch(localPaths);
                    if (isauto) {
                        Logger.d(TAG, "autoTask totalSize:" + totalSize);
                        onProgress(progress);
                        checkExcute();
                    } else {
                        BackupTaskManager2.getInstance().exec();
                        if (!NetworkUtil.isActiveNetworkConnected(context)) {
                            updataTaskPeddingAll(false);
                        }
                    }
                }
            });
        }

    }


    /**
     * Queues downloads of cloud files. Records are type 1, keyed by content id rather than path,
     * and carry name, size and digest; a null or empty list does nothing.
     */
    public void invokeRestoreTask(final List<FileBase> files) {
        if (files != null && files.size() > 0) {

            BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {

                @Override
                public void run() {
                    type = TransNode.Type.restore;
                    clearLastTasks(true);
                    running = true;

                    String[] localPaths = new String[files.size()];
                    String[] contentIds = new String[files.size()];
                    String[] digests = new String[files.size()];

                    // 恢复时文件存储路径：根据业务规则为准
                    String downloadPath = getDownloadPath(files);

                    totalSize = files.size();
                    for (int i = 0; i < totalSize; ++i) {
                        // For example, download path "/sdcard/x" and name "a.jpg" give
                        // "/sdcard/x/a.jpg".
                        localPaths[i] = downloadPath + File.separator + files.get(i).getName();
                        contentIds[i] = files.get(i).getId();
                        digests[i] = files.get(i).getDigest();

                        BackupTask backupTask = new BackupTask();
                        backupTask.setFileBaseID(files.get(i).getId());
                        backupTask.setName(files.get(i).getName());
                        backupTask.setLocatPath(localPaths[i]);
                        backupTask.setType(1);
                        backupTask.setSize(files.get(i).getSize());
                        backupTask.setDigest(files.get(i).getDigest());
                        backupList.add(backupTask);
                        backupCahce.put(contentIds[i], backupTask);
                    }
                    restoreBakTask(contentIds, localPaths, digests);
                    BackupTaskManager2.getInstance().exec();
                    if (!NetworkUtil.isActiveNetworkConnected(context)) {
                        updataTaskPeddingAll(false);
                    }
                }
            });
        }
    }

    /**
     * 是否等待中
     */
    protected boolean isPending() {
        return pengding;
    }

    /**
     * 是否正在执行任务
     */
    public boolean isRunning() {
        return running;
    }

    protected abstract void onCancel();


    protected abstract void onFinish(String code);

    protected abstract void onProgress(float percent);


    /**
     * On a background thread, stores an upload mark holding the local path, catalog id, cloud
     * content id and the file's last-modified time. Only failures to schedule the work are caught
     * here.
     */
    protected void saveCloudFile(final BackupTask backupTask) {
        try {
            ThreadRunner.runInThread(new Runnable() {

                @Override
                public void run() {
                    IUploadMarkDao dao =
                            UploadMarkDao.getInstance(context, ConfigUtil.getPhoneNumber());
                    UploadFile uploadFile = new UploadFile();
                    String localPath = backupTask.getLocatPath();
                    uploadFile.setPath(localPath);
                    uploadFile.setParentId(getParentCatalogId());
                    uploadFile.setId(backupTask.getContentId());
                    uploadFile.setModifytime((new File(localPath)).lastModified());
                    dao.saveUploadMark(uploadFile);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op when the run is empty. arg1 is the success count and arg2 everything else, failed or
     * unfinished. obj is the status9599 flag when the last code is "9599", otherwise the code
     * string.
     */
    protected void sendFinishMessag(int msg) {
        if (totalSize > 0) {
            Message message = new Message();
            message.what = msg;
            message.arg1 = sucesss;
            message.arg2 = totalSize - sucesss;
            message.obj = "9599".equals(nodeCode) ? status9599 : nodeCode;
            taskType = -1;
            BackupTaskManager.getInstance(context).sendMessage(message);
            status9599 = false;
        }
    }

    /**
     * Finishes the run once every record has succeeded or failed, for example 4 successes plus 1
     * failure out of 5; otherwise it only reports progress.
     */
    protected void sendMessage() {
        if (totalSize > 0) {
            if (sucesss + fail == totalSize) {
                onFinish(nodeCode);
                clear();
            } else {
                onProgress(progress);
            }
        }
    }

    protected void sendNotifition() {
    }

    /**
     * arg1 is the fraction as a truncated percentage (0.456 gives 45), arg2 the finished count,
     * obj the total boxed as an Integer; taskType travels in the bundle.
     */
    protected void sendProgressMessag(int msg) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("taskType", taskType);
        message.what = msg;
        message.setData(bundle);
        message.arg1 = (int) (progress * 100);
        message.arg2 = sucesss + fail;
        message.obj = totalSize;
        BackupTaskManager.getInstance(context).sendMessage(message);
    }

    public void start(){
        if(!isWatching){
            isWatching = true;
            new Thread(){//监听待备份文件
                public void run(){
                    while (isWatching) {
                        try {
                            String path = newQueue.take();
                            // A path passes only once, and only while sync is enabled for that
                            // path; dropped paths are just logged.
                            if(!newPaths.contains(path) && AutoSyncSetting.getInstance().isSyncEnabledByPath(path)){
                                newPaths.add(path);
                                addTaskManager(path);
                            }else{
                                Logger.e(TAG,"autoTask double paths :"+path + "isable :"+AutoSyncSetting.getInstance().isSyncEnabledByID(getParentCatalogId()));
                            }
                            if(newQueue.isEmpty()){
                                Logger.e(TAG,"autoTask new paths empty");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void updataTaskPeddingAll() {
        updataTaskPeddingAll(false);
    }

    /**
     * No-op when nothing is recorded. Sets the pending flag, then sends the catalog's empty
     * message and records the pending state for video or photo. Photo also stores the status code
     * globally, and the application catalog only sets the flag.
     */
    protected void updataTaskPeddingAll(boolean iscloud) {
        if (backupList.size() == 0) {
            return;
        }
        context.getString(R.string.offline_no_unstable);
        pengding = true;
        String parentCatalogId = getParentCatalogId();
        ITasksManagerLogic itasksManagerLogic = ((ITasksManagerLogic) LogicBuilder
                .getInstance(context)
                .getLogicByInterfaceClass(ITasksManagerLogic.class));
        if ("00019700101000000044".equals(parentCatalogId)) {
            BackupTaskManager.getInstance(context).sendEmptyMesage(587202575);
            itasksManagerLogic.recordPendding(TaskEnum.TaskActionType.VIDEO);
        } else if ("00019700101000000043".equals(parentCatalogId)) {
            BackupTaskManager.getInstance(context).sendEmptyMesage(570425359);
            itasksManagerLogic.recordPendding(TaskEnum.TaskActionType.PICS);
             GlobalConfig.getInstance().setPhotoBackupStatus(570425359);
        } else if ("00019700101000000048".equals(parentCatalogId)) {
        }

    }

    /**
     * Rebuilds all counters from the records. Each finished record counts as 1 and adds its full
     * size; each unfinished one adds its fraction and completed bytes. For example, 4 files with 1
     * success, 1 failure and two at 0.5 and 0.25 give (0.75 + 2) / 4 = 0.6875. Progress only moves
     * up and is capped at 1.
     */
    protected void updateProgress(TransNode node) {
        int sucs = 0;
        // This local shadows the field, which is written through this.fail below.
        int fail = 0;
        totalSpace = totalCompleteSpace = 0;

        float percent = 0;

        for(BackupTask bt : backupList) {
            if(bt.isFinish()) {
                if(bt.isSucess()){
                    ++sucs;
                }
                else {
                    ++fail;
                }
                totalCompleteSpace += bt.getSize();
            }
            else {
                percent += bt.getProgress();
                totalCompleteSpace += bt.getCompleteSize();
            }

            totalSpace += bt.getSize();
        }
        sucesss = sucs;
        this.fail = fail;

        float minPro = (percent + sucs + fail) / totalSize;
        if(minPro  >= progress) {
            progress = minPro;
        }
        if(progress > 1) {
            progress = 1;
        }
        setNodeCode(node);
        sendMessage();
    }

    /**
     * Any task callback clears the pending flag. For the photo and video catalogs, a success marks
     * the local row with state (1, 1). A failed manual task deletes its row, and a failed auto
     * task does so only when the file no longer exists. A successful backup (type 2) saves its
     * upload mark, and a successful restore (type 1) is sent to the media scanner.
     */
    protected void updateTask(BackupTask task) {
        pengding = false;
        if (task != null) {
            String parentCatalogId = getParentCatalogId();
            if ("00019700101000000043".equals(parentCatalogId)
                    || "00019700101000000044".equals(parentCatalogId)) {
                if (task.isFinish() && task.isSucess()) {
                    LocalFileTable.updateFileState(context, task.getLocatPath(), 1, 1);
                } else if (task.isFinish() && !task.isSucess()) {
                    boolean delFile = task.isAuto() ? !new File(task.getLocatPath()).exists() : true;
                    if (delFile)
                        LocalFileTable.deleteFileByPath(context, task.getLocatPath());//手动的导入失败到都删除
                }
            }
        }
        if (task != null && task.getType() == 2 && task.isFinish() && task.isSucess()) {
            String parentCatalogId = getParentCatalogId();
            if (task != null && ("00019700101000000043".equals(parentCatalogId)
                    || "00019700101000000044".equals(parentCatalogId))) {
                saveCloudFile(task);
            }
        }

        if (task != null && task.getType() == 1 && task.isFinish() && task.isSucess()) {
            String parentCatalogId = getParentCatalogId();
            if ("00019700101000000043".equals(parentCatalogId)
                    || "00019700101000000044".equals(parentCatalogId)) {
                sendDownFileToMediaDB(task.getLocatPath());
            }
        }
        Logger.d(TAG, "onUpdateTask finish");
    }

    /**
     * Ignores null nodes and nodes of the other direction; status9599 is overwritten on every
     * failure, so it reflects the latest one.
     */
    public void updateTaskFail(TransNode node) {
        Logger.i(TAG, "backup updateTaskFail:" + (node != null && node.error != null ? node.error.toString() : ""));
        if (node != null && node.type == this.type) {
            status9599 = node.error != null && TextUtils.equals(node.error.mcsCode, "9599");
            BackupTask task = getBackupTask(node);
            if (task != null) {
                task.setFinish(true);
                task.setSucess(false);
                updateTask(task);
                updateProgress(node);
            }
        }
    }

    /**
     * On success the file's entry is removed from the transfer cache before the record and
     * progress are updated.
     */
    public void updateTaskFinish(TransNode node) {
        if (node != null && node.type == this.type) {
            // 更新任务进度
            BackupTask task = getBackupTask(node);
            if (task != null) {
                task.setFinish(true);
                task.setSucess(true);
                TransCache.getInstance().remove(task.getLocatPath());
                updateTask(task);
                updateProgress(node);
            }
            if (node.file != null) {
                StringUtil.isEmpty(node.file.id);
            }
        }

    }

    protected void updateTaskPause(TransNode node) {
    }

    /**
     * Per-file fraction is completed bytes over the size from getTaskSize; for example 512 of 2048
     * gives 0.25. Any exception, such as a null batch info, is logged and the update is skipped.
     */
    public void updateTaskProgress(TransNode node, BatchInfo batchinfo) {
        if (node != null && node.type == this.type) {
            try {
                BackupTask task = getBackupTask(node);
                if (task != null) {
                    taskType = BackupFileUtil.isVideoType(task.getLocatPath()) ? 1 : 0;
                    long sizes = batchinfo.sizes[0];
                    long size = getTaskSize(node, batchinfo.sizes[1], task);

                    float p = (float) sizes / size;
                    Logger.d(TAG, "completeSize: " + sizes + " size: " + size + " progress: " + p);
                    task.setProgress(p);
                    task.setCompleteSize(sizes);

                    updateTask(task);
                    updateProgress(node);
                }
            } catch (Exception e) {
                Logger.e(TAG, "message:" + e.getMessage());
            }
        }
        Logger.d(TAG, "updateTaskProgress finish");
    }

    protected void updateTaskResume() {
    }

    public void updateTaskSubStart(TransNode node) {
    }

}
