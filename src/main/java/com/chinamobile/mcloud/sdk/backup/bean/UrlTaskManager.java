/*
 * Queues and controls url download tasks on top of the UrlTaskManager2 singleton. TransferUtils
 * turns Base items into FileNode entries, which are handed to UrlTaskManager2 and then either run
 * or hung up depending on a network check. A url-keyed cache of TransferTaskInfo follows the
 * current nodes, and state changes go out to the registered Handlers and to MessageCenter. Most
 * public operations hand their work to a shared five-thread pool and return at once. Pauses caused
 * by the network set a node's mode to searchByExt so that execAll can resume them, while user
 * actions reset the mode to all. getInstance creates the single instance and registers it and its
 * callback with UrlTaskManager2.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.transfer.HDTaskDao;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackage;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.huawei.mcs.transfer.task.UrlTaskManager2;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlTaskManager {
    /**
     * Per-url states kept in downloadItems and counted by getItemsResult. DEFAULT means registered
     * but not yet counted as succeeded or failed.
     */
    public static final int STATE_DOWNLOAD_ITEM_DEFAULT = 0;
    public static final int STATE_DOWNLOAD_ITEM_FAILED = 2;
    public static final int STATE_DOWNLOAD_ITEM_SUCCESS = 1;
    private static final String TAG = "UrlTaskManager";
    /**
     * The default number of nodes that execAll passes true to startTask for. handleNetChange also
     * uses it when a network check passes.
     */
    private static final int TASK_MAX_CONCURRENT = 2;
    /**
     * Created once by getInstance and never replaced. Any later context argument is ignored.
     */
    private static UrlTaskManager manager;
    private Context context;
    /**
     * Every message sent through sendEmptyMesage or sendMessage goes to each handler in this list.
     * addHandler keeps out duplicates.
     */
    private List<Handler> handlers = new ArrayList<Handler>();
    /**
     * Keyed by node url, so two nodes with the same url share one entry. initTasksCache rebuilds
     * it, refershTasksCache only adds to it, and removeCache and removeTaskCache delete from it.
     */
    private Map<String, TransferTaskInfo> taskCache = new HashMap<String, TransferTaskInfo>();
    /**
     * Maps a url to the time given to addSucessTask. isSucessTask checks only whether the key is
     * present and ignores the time.
     */
    private Map<String, Long> sucessItems = new HashMap<String, Long>();
    /**
     * Maps a url to one of the STATE_DOWNLOAD_ITEM constants. getItemsResult counts these values.
     */
    private Map<String, Integer> downloadItems = new HashMap<String, Integer>();

    private List<TransferTaskInfo> taskDoingCache = new ArrayList<TransferTaskInfo>();

    /**
     * Static and shared by every instance. Its five threads can run submitted runnables at the
     * same time, so the order in which separate addTask or start calls finish is not guaranteed.
     */
    private static ExecutorService excutorPool = Executors.newFixedThreadPool(5);
    private static UrlTaskCallback callback;

    private boolean isLogin = false;

    private UrlTaskManager(Context context) {
        this.context = context;
    }

    /**
     * Runs on a pool thread through addTask. The synchronized modifier keeps two single adds on
     * this instance from interleaving, but it does not lock out the other pool runnables.
     */
    private synchronized void addUrlTask(final Base base) {
        FileNode task = null;
        try {
            task = TransferUtils.buildDownloadUrlTask(context, base);
            if (task != null) {
                // These two MessageCenter notifications are sent only when a node was built. A
                // null build sends only the message in the else branch.
                MessageCenter.getInstance().sendMessage(1073741885, Integer.valueOf(1));
                MessageCenter.getInstance().sendMessage(1073741881, Integer.valueOf(4));
                // isAdd is true only if some built node has a non-null localPath.
                boolean isAdd = task != null && isAdd(base, new FileNode[]{task});
                sendUIMessage(isAdd);
                // The node is queued before its url is registered and before the cache is
                // refreshed, so refershTasksCache can see it among getCurrentTasks() and create
                // its TransferTaskInfo.
                UrlTaskManager2.getInstance().addUrlTask(task.downloadUrl, task.localPath);
                addDownloadItems(base.getDownUrl(), STATE_DOWNLOAD_ITEM_DEFAULT);
                refershTasksCache();
                // canExec decides whether the queue runs now or whether every running, waiting or
                // pending node is hung up until execAll resumes it.
                if (canExec()) {
                    UrlTaskManager2.getInstance().exec();
                } else {
                    hangupAll();
                }
            } else {
                MessageCenter.getInstance().sendEmptyMessage(1073741883);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "addUrlTask error:" + e.getMessage());
        }
        // A built node was already reported above.
        if (task == null)
            sendUIMessage(false);
    }

    /**
     * Builds all nodes on the calling pool thread, then submits a second runnable to queue them.
     * This method does not wait for that runnable, so the UI message at the end can be sent before
     * the nodes are queued.
     */
    private synchronized void addUrlTasks(final List<Base> bases) {
        FileNode[] tasks = null;
        boolean isAdd = false;
        try {
            tasks = TransferUtils.buildDownloadUrlTasks(context, bases);
            isAdd = tasks != null && tasks.length > 0;
            if (isAdd) {
                MessageCenter.getInstance().sendMessage(1073741885, Integer.valueOf(1));
                MessageCenter.getInstance().sendMessage(1073741881, Integer.valueOf(4));

                final FileNode[] tasks2 = tasks;
                excutorPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable sends one empty message before queueing, a second after all
                        // nodes are added, and a third after exec or hangupAll. Handlers can use
                        // these to bracket a batch.
                        getInstance(context).sendEmptyMesage(1073741886);

                        for (int i = 0; i < tasks2.length; i++) {
                            UrlTaskManager2.getInstance().addUrlTask(tasks2[i].downloadUrl, tasks2[i].localPath);
                        }
                        sendEmptyMesage(1073741888);
                        refershTasksCache();
                        if (canExec()) {
                            UrlTaskManager2.getInstance().exec();
                        } else {
                            hangupAll();
                        }
                        getInstance(context).sendEmptyMesage(1073741887);
                    }
                });
            } else {
                // When building gives null or an empty array, this message is sent and isAdd stays
                // false. The sendUIMessage call below then triggers a refresh.
                MessageCenter.getInstance().sendEmptyMessage(1073741863);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "addUrlTasks error:" + e.getMessage());
        }
        // The list overload checks the same node array for each base. For any non-empty list, the
        // result depends only on whether some node has a localPath.
        isAdd = isAdd && isAdd(bases, tasks);
        sendUIMessage(isAdd);
    }

    /**
     * The class lock makes the null check and the creation atomic. The callback is created in the
     * same step and passed to UrlTaskManager2.init together with the manager, so it exists before
     * any task method uses it.
     */
    public static synchronized UrlTaskManager getInstance(Context context) {
        if (manager == null) {
            // An Activity context is swapped for its application context before it is stored in
            // the long-lived singleton.
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            manager = new UrlTaskManager(context);
            callback = new UrlTaskCallback(context);
            UrlTaskManager2.getInstance().init(manager, callback);
        }
        return manager;
    }

    private void innerStartAll() {
        try {
            TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
            if (nodes != null) {
                // Walks the current nodes from last to first and calls startTask with true for
                // each one.
                for (int i = nodes.length - 1; i >= 0; i--) {
                    UrlTaskManager2.getInstance().startTask(nodes[i].id, true);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "innerStartAll error:" + e.getMessage());
        }
    }

    /**
     * Registers every current node's url in downloadItems as STATE_DOWNLOAD_ITEM_DEFAULT,
     * overwriting any earlier state for that key.
     */
    private void startAndAllItems() {
        TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
        if (nodes != null) {
            for (TransNode item : nodes) {
                addDownloadItems(item.url, STATE_DOWNLOAD_ITEM_DEFAULT);
            }
        }
    }

    /**
     * A plain put, so a repeated url overwrites its earlier state.
     */
    public void addDownloadItems(String url, int action) {
        downloadItems.put(url, action);
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public void addSucessTask(String url, long time) {
        sucessItems.put(url, time);
    }

    /**
     * Returns at once. The build and the queueing happen later on the pool.
     */
    public void addTask(final Base base) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                addUrlTask(base);
            }
        });
    }

    public void addTaskLists(final List<Base> bases) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                // Does nothing when the list is null or empty.
                if (bases != null && bases.size() > 0) {
                    LogUtil.d(TAG, "url transfer task add");
                    addUrlTasks(bases);
                }
            }
        });
    }

    /**
     * Two NetworkUtil checks are consulted. This returns false only when the sdk check
     * reports Wi-Fi connected and isWifi disagrees; every other case, including
     * no network, returns true.
     */
    protected boolean canExec() {
        if (com.chinamobile.mcloud.sdk.base.util.NetworkUtil.isWifiConnected(context))
            if (!NetworkUtil.isWifi(context))
                return false;
        return true;
    }

    /**
     * Calls start only on the first call that sees a logged-in state. After isLogin becomes true,
     * later calls do nothing, and start itself also sets isLogin when it finishes.
     */
    public void checkLogin() {
        if (!isLogin) {
            isLogin = GlobalConfig.getInstance().isLogined(context);
            if (isLogin) {
                start();
            }
        }
    }

    /**
     * Returns at once when the user is not logged in. Otherwise it moves the stored tasks from
     * HDTaskDao into the download queue on a pool thread.
     */
    public void checkWapHdownloadTasks(final boolean goList) {
        if (!GlobalConfig.getInstance().isLogined(context)) {
            return;
        }
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Base> bases = HDTaskDao.getInstance(context).queryTasks();
                if (bases == null || bases.size() == 0) {
                    return;
                }
                List<Base> baseList = new ArrayList<Base>();
                List<String> searchResultsList = new ArrayList<String>();
                String name = null;
                String localPath = null;
                for (int i = 0; i < bases.size(); i++) {
                    Base base = bases.get(i);
                    // Every stored task is given the same download directory, whatever local path
                    // it had before.
                    localPath = GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH;
                    // searchResultsList holds the names accepted earlier in this loop, so each
                    // later name is checked against them as well as against localPath.
                    name = TransferUtils.checkDownloadFileName(context, base.getName(),
                            localPath, searchResultsList);
                    LogUtil.d("fileName", "name:" + name);
                    base.setName(name);
                    if (!FileNameUtils.isBlank(localPath) && !FileUtil.isFileExist(localPath)) {
                        // mkdir creates only the last directory level, so the parent of localPath
                        // must already exist.
                        new File(localPath).mkdir();
                    }
                    base.setLocalPath(localPath);
                    boolean flag = TransferUtils.fliterDownloadUrlTask(context, base);
                    // Only tasks that pass the filter are deleted from the DAO and queued.
                    // Rejected tasks stay stored and are checked again on the next call.
                    if (flag) {
                        baseList.add(base);
                        HDTaskDao.getInstance(context).deleteTask(base);
                        searchResultsList.add(name);
                    }
                }
                if (baseList.size() > 0) {
                    addTaskLists(baseList);
                    if (goList) {
                        // If goList is set, this message is sent through MessageCenter after 500
                        // ms. It is sent only when at least one task was queued.
                        MessageCenter.getInstance().sendEmptyMessageDelayed(1073741889, 500L);
                    }
                }
            }
        });

    }

    public void clear() {
        if (sucessItems != null) {
            sucessItems.clear();
        }
    }

    /**
     * Removes the node from UrlTaskManager2 by id, then tells the callback. taskInfo is null when
     * the node's url is not cached.
     */
    public void deleteTask(final TransNode node) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                if (node != null) {
                    String key = node.url;
                    UrlTaskManager2.getInstance().deleteTask(new String[]{node.id});
                    TransferTaskInfo taskInfo = taskCache.get(key);
                    callback.onTaskDelete(taskInfo, true, false);
                    RecordPackageUtils.getInstance().get("30300053").finishSimple(context, true);
                }
            }
        });
    }

    public void execAll() {
        execAll(TASK_MAX_CONCURRENT);
    }

    /**
     * On each call, the first maxConcurrent eligible nodes get true as the second startTask
     * argument and the rest get false. For example, with five eligible nodes and a limit of 2, the
     * first two get true. With a limit of 0, every node gets false.
     */
    protected void execAll(final int maxConcurrent) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
                    if (null != nodes) {
                        int i = 0;
                        for (TransNode task : nodes) {
                            // A node is eligible when it was paused with mode searchByExt, as
                            // hangupAll and startAll do, or when it is neither paused nor failed.
                            // Nodes paused with mode all, as pauseTask leaves them, are skipped,
                            // and so are failed nodes.
                            if ((task.status == McsStatus.paused && task.mode == FileNode.Type.searchByExt) ||
                                    (task.status != McsStatus.paused && task.status != McsStatus.failed)) {
                                // Clears the network-pause marker so that a later pause without
                                // hangupAll is not resumed again.
                                task.mode = FileNode.Type.all;
                                UrlTaskManager2.getInstance()
                                        .startTask(task.id, i < maxConcurrent);
                                i++;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "execAll error:" + e.getMessage());
                } finally {
                    // Sends the refresh message to the handlers even when the loop throws.
                    refersh();
                }
            }
        });
    }

    public Map<String, Integer> getDownloadItems() {
        return downloadItems;
    }

    /**
     * Index 0 is never written and stays 0. Index 1 counts SUCCESS and index 2 counts FAILED, and
     * DEFAULT entries are not counted. For example, {a=1, b=2, c=0, d=1} gives [0, 2, 1]. A null
     * map gives [0, 0, 0].
     */
    public int[] getItemsResult(Map<String, Integer> items) {
        int[] results = new int[3];
        if (items != null) {
            LogUtil.d(TAG, "Items Map size: " + items.size());
            int sussNum = 0, failNum = 0;
            Iterator iter = items.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Integer val = (Integer) entry.getValue();
                if (val.intValue() == STATE_DOWNLOAD_ITEM_SUCCESS) {
                    sussNum++;
                } else if (val.intValue() == STATE_DOWNLOAD_ITEM_FAILED) {
                    failNum++;
                }
            }
            results[1] = sussNum;
            results[2] = failNum;
            LogUtil.d(TAG, "result sussNum : " + sussNum);
            LogUtil.d(TAG, "result failNum : " + failNum);
        }
        return results;
    }

    public List<TransferTaskInfo> getTaskDoingCache() {
        return taskDoingCache;
    }

    /**
     * Attaches the live node to the cached info so that callers see its current status. It returns
     * null when the url is not cached, or when task is null, because the exception is caught.
     */
    public TransferTaskInfo getTaskInfo(TransNode task) {
        TransferTaskInfo taskInfo = null;
        try {
            String key = task.url;
            taskInfo = taskCache.get(key);
            if (taskInfo != null) {
                taskInfo.setNode(task);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getTaskInfo error:" + e.getMessage());
        }
        return taskInfo;
    }

    /**
     * The list has one entry per current node in the same order. An entry is null where the node's
     * url is not in taskCache.
     */
    public List<TransferTaskInfo> getTaskList() {
        List<TransferTaskInfo> taskInfos = new ArrayList<TransferTaskInfo>();
        try {
            TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
            if (null != nodes) {
                for (TransNode task : nodes) {
                    TransferTaskInfo taskInfo = getTaskInfo(task);
                    taskInfos.add(taskInfo);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getTaskList error:" + e.getMessage());
        }
        return taskInfos;
    }

    public TransferTaskInfo getTransferTask(String key) {
        return taskCache.get(key);
    }

    public void handleNetChange() {
        try {
            // Returns early when there are no current nodes, so nothing is started or hung up.
            List<TransferTaskInfo> tasks = getTaskList();
            if (tasks.size() == 0) {
                return;
            }

            // These are the same two checks as in canExec. When they disagree, the tasks are hung
            // up. Otherwise execAll runs with the full limit when checkNetwork passes, or with 0
            // when it fails.
            if (com.chinamobile.mcloud.sdk.base.util.NetworkUtil.isWifiConnected(context)) {
                if (NetworkUtil.isWifi(context)) {
                    execAll(NetworkUtil.checkNetwork(context) ? TASK_MAX_CONCURRENT : 0);
                } else {
                    hangupAll();
                }
            } else {
                execAll(NetworkUtil.checkNetwork(context) ? TASK_MAX_CONCURRENT : 0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "handleNetChange error:" + e.getMessage());
        }
    }

    /*
     * 挂起运行中、等待中、排队中的任务，并标记为网络挂起，execAll 时可恢复
     * */
    public void hangupAll() {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
                    if (null != nodes) {

                        for (TransNode task : nodes) {
                            McsStatus status = task.status;
                            // Only running, waiting and pending nodes are marked and paused. Nodes
                            // already paused keep their mode, so a user pause is not turned into a
                            // network pause.
                            if (status == McsStatus.running || status == McsStatus.waitting ||
                                    status == McsStatus.pendding) {
                                task.mode = FileNode.Type.searchByExt;
                                UrlTaskManager2.getInstance().pauseTask(task.id);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "hangupAllExceptAllow4g error:" + e.getMessage());
                } finally {
                    refersh();
                }
            }
        });
    }

    public boolean hasTask() {
        boolean flag = false;
        try {
            TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
            if (nodes != null && nodes.length > 0) {
                flag = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "hasTask error:" + e.getMessage());
        }
        return flag;
    }

    /**
     * Returns true when there are no nodes, or when every node is paused or failed. It returns
     * false as soon as one node has any other status.
     */
    public boolean hasTaskAndNoPause() {
        TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
        if (nodes != null && nodes.length > 0) {
            for (TransNode task : nodes) {
                if (task.status != McsStatus.paused && task.status != McsStatus.failed) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears the cache and rebuilds it, so existing TransferTaskInfo objects are replaced. When
     * two nodes share a url, the later one wins.
     */
    protected synchronized void initTasksCache() {
        try {
            taskCache.clear();
            // If getCurrentTasks() returns null the loop throws, the exception is caught, and the cache is left
            // empty after the clear above.
            for (TransNode node : UrlTaskManager2.getInstance().getCurrentTasks()) {
                String key = node.url;
                TransferTaskInfo taskInfo = new TransferTaskInfo(node, context);
                taskCache.put(key, taskInfo);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "initTasksCache error:" + e.getMessage());
        }
    }

    /**
     * The base argument is not read. The result is true as soon as any node has a non-null
     * localPath, and false for an empty array. A null array throws inside the try and also gives
     * false.
     */
    protected boolean isAdd(Base base, FileNode[] fileNode) {
        try {
            for (FileNode file : fileNode) {
                if (file.localPath != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isAdd error:" + e.getMessage());
        }
        return false;
    }

    protected boolean isAdd(List<Base> bases, FileNode[] fileNode) {
        boolean flag = false;
        for (Base base : bases) {
            flag = isAdd(base, fileNode);
            if (flag) {
                return flag;
            }
        }
        return flag;
    }

    public boolean isSucessTask(String itemPath) {
        try {
            if (sucessItems.get(itemPath) != null)
                return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "isSucessUploadTask error:" + e.getMessage());
        }
        return false;
    }

    /**
     * tempStartAll first resets every node's mode to all. Because of this, nodes paused here count
     * as user pauses, and execAll will not resume them.
     */
    public void pauseAll() {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                tempStartAll();
                try {
                    TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
                    if (null != nodes) {
                        for (TransNode task : nodes) {
                            UrlTaskManager2.getInstance().pauseTask(task.id);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "pauseAll error:" + e.getMessage());
                }
                sendEmptyMesage(1073741882);
                RecordPackageUtils.getInstance().get("30300206").finishSimple(context, true);
            }
        });
    }

    public void pauseTask(final TransNode task) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    String key = task.url;
                    TransferTaskInfo taskInfo = taskCache.get(key);
                    task.mode = FileNode.Type.all;
                    // Both branches pause the node. A pending node that has cached info is
                    // reported through the callback, and any other node only triggers a refresh
                    // message.
                    if (taskInfo != null && taskInfo.getMcsStatus() == McsStatus.pendding) {
                        UrlTaskManager2.getInstance().pauseTask(task.id);
                        callback.onTaskPause(taskInfo);
                    } else {
                        UrlTaskManager2.getInstance().pauseTask(task.id);
                        singleRefersh();
                    }
                    RecordPackageUtils.getInstance().get("30300051").finishSimple(context, true);
                }
            }
        });
    }

    protected void refersh() {
        sendEmptyMesage(1073741880);
    }

    /**
     * Only adds entries for urls not yet cached, so existing TransferTaskInfo objects are kept. A
     * failure on one node is logged per node and does not stop the loop.
     */
    protected synchronized void refershTasksCache() {
        try {
            TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
            if (nodes != null)
                for (TransNode node : nodes) {
                    try {
                        String key = node.url;
                        TransferTaskInfo taskInfo = taskCache.get(key);
                        if (null == taskInfo) {
                            taskInfo = new TransferTaskInfo(node, context);
                            taskCache.put(key, taskInfo);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "refershTasksCache error:" + e.getMessage());
                    }
                }
        } catch (Exception e) {
            LogUtil.e(TAG, "refershTasksCache error:" + e.getMessage());
        }
    }

    protected void refreshTask(int task) {
        sendMessage(1073741847, Integer.valueOf(task));
    }

    /**
     * Removing the key through keySet() also removes its entry from taskCache. A null task is
     * caught and logged.
     */
    protected void removeCache(TransNode task) {
        try {
            String key = task.url;
            taskCache.keySet().remove(key);
        } catch (Exception e) {
            LogUtil.e(TAG, "removeCache error:" + e.getMessage());
        }
    }


    public void removeDownAll() {
        downloadItems.clear();
    }

    public void removeDownloadItem(String Url) {
        downloadItems.keySet().remove(Url);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void removeTaskCache(String key) {
        taskCache.keySet().remove(key);
    }

    /**
     * Returns false when the parameters do not parse. Otherwise the database insert is submitted
     * to the pool, and true is returned before the insert has finished.
     */
    public boolean saveWapHdownloadTaskToDB(String params) {

        final Base hdTask = TransferUtils.parseWapHdownloadUrl(params);
        if (hdTask == null) {
            return false;
        }
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                HDTaskDao.getInstance(context).inserTask(hdTask);
            }
        });
        CloudSdkRecordPackage rp = RecordPackageUtils.getInstance().get("OUT_LINK_DOWNLOAD");
        rp
                .builder()
                .setDefault(context)
                .setOther("linkFrom:1;objectName:"
                        + hdTask.getName());
        rp.finish(true);
        LogUtil.d(TAG, "wap launchs client high speed download");
        return true;
    }

    public void sendEmptyMesage(int what) {
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(what);
        }
    }

    public void sendMessage(int what, Object obj) {
        // Delegates to the overload that takes the object first.
        sendMessage(obj, what);
    }

    public void sendMessage(Message msg) {
        for (Handler handler : handlers) {
            // Each handler gets its own copy from Message.obtain, because an Android Message can
            // be queued by only one handler at a time. msg itself is never sent.
            handler.sendMessage(Message.obtain(msg));
        }
    }

    public void sendMessage(Object obj, int what) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        sendMessage(msg);
    }

    /**
     * Refreshes only when nothing was added.
     */
    protected void sendUIMessage(boolean isAdd) {
        if (!isAdd) {
            refersh();
        }
    }

    public void singleRefersh() {
        // Sends the same message id as refersh.
        sendEmptyMesage(1073741880);
    }

    public void start() {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "excute start method to reload the transfer tasks");
                // Steps run in order: reloadTasks() first, then the cache is rebuilt from getCurrentTasks() and every node
                // is registered and started before the network check decides between exec and
                // hangupAll.
                UrlTaskManager2.getInstance().reloadTasks();
                initTasksCache();
                startAndAllItems();
                innerStartAll();
                MessageCenter.getInstance().sendMessage(1073741884, Integer.valueOf(1));
                if (canExec()) {
                    UrlTaskManager2.getInstance().exec();
                } else {
                    hangupAll();
                }
                refersh();
                isLogin = GlobalConfig.getInstance().isLogined(context);
            }
        });
    }

    /**
     * When canExec passes, every node's mode is reset, each node is started, and its url is
     * registered as DEFAULT. Otherwise every node is paused with mode searchByExt so that execAll
     * can resume it later.
     */
    public void startAll() {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                if (canExec()) {
                    tempStartAll();
                    innerStartAll();
                    startAndAllItems();
                } else {
                    try {
                        TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
                        if (null != nodes) {
                            for (TransNode task : nodes) {
                                task.mode = FileNode.Type.searchByExt;
                                UrlTaskManager2.getInstance().pauseTask(task.id);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "startAll error:" + e.getMessage());
                    }
                }
                sendEmptyMesage(1073741879);
            }
        });
    }

    /**
     * Applies the same network rule to one node. The refresh message is sent even when task is
     * null.
     */
    public void startTask(final TransNode task) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    if (canExec()) {
                        UrlTaskManager2.getInstance().startTask(task.id, true);
                    } else {
                        task.mode = FileNode.Type.searchByExt;
                        UrlTaskManager2.getInstance().pauseTask(task.id);
                    }
                    RecordPackageUtils.getInstance().get("30300052").finishSimple(context, true);
                }
                singleRefersh();
            }
        });
    }

    /**
     * When getCurrentTasks() returns null, the loop throws and the exception is logged, so no mode
     * is changed.
     */
    protected void tempStartAll() {
        try {
            TransNode[] nodes = UrlTaskManager2.getInstance().getCurrentTasks();
            for (TransNode task : nodes) {
                task.mode = FileNode.Type.all;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "tempStartAll error:" + e.getMessage());
        }
    }
}
