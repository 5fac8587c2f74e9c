/*
 * Coordinates photo, video and app backup and restore on top of the BackupTaskManager2 transfer
 * queue. One instance, built on the first getInstance call, owns a shared photo task, a
 * BackupTaskCallBack registered with the queue, and a 10-thread pool. Calls such as pause, resume,
 * clearTask and deleteAll run on that pool and act on the queue's task list, filtering nodes by
 * type code 1 (photo), 3 (video) or 12 (application). Transfer events come back through the
 * callback into the updateTask methods, which forward only photo nodes to the photo task.
 * Registered Handlers receive whatever sendMessage and sendEmptyMesage broadcast.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.PhotoBackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.BaseBackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover.IMigrateIntercept;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.huawei.mcs.transfer.task.BackupTaskManager2;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupTaskManager{

    private static final String TAG = "BackupTaskManager";
    private Context context;
    /**
     * Shared by every asynchronous method here. With 10 threads, jobs queued back to back may run
     * at the same time and in any order.
     */
    private static ExecutorService excutorPool = Executors.newFixedThreadPool(10);
    /**
     * Static and created once in getInstance, so every method that uses it assumes getInstance has
     * already run.
     */
    private static BaseBackupTask photoTask;
    private static BackupTaskCallBack callback;
    /**
     * Handlers that receive broadcasts; addHandler keeps each one at most once.
     */
    private List<Handler> handlers = new ArrayList<>();

    private static BackupTaskManager manager;

    //private constructor
    private BackupTaskManager(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the manager, callback and photo task and registers the first two with
     * BackupTaskManager2. Later calls return the same instance and ignore their context. An
     * Activity is swapped for its application context so the long-lived singleton does not keep
     * the Activity.
     */
    public static BackupTaskManager getInstance(Context context) {
        if (null == manager) {
            if (context instanceof Activity)
                context = context.getApplicationContext();

            manager = new BackupTaskManager(context);
            callback = new BackupTaskCallBack(context);

            photoTask = new PhotoBackupTask(context);

            BackupTaskManager2.getInstance().init(manager, callback);

        }
        return manager;
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public void addImageIntercept(IMigrateIntercept intercept) {
        photoTask.addMigrateIntercept(intercept);
    }

    public void addVideoIntercept(IMigrateIntercept intercept) {

    }

    public void autoBackupPhotos(String mhost){
        LogUtil2.info(TAG, "autoBackupPhotos : " +mhost);
        photoTask.invokeBackupTask(mhost);
    }

    /**
     * Same as backupPhotos except that the flag passed to invokePICBackupTask is true.
     */
    public void autoBackupPhotos(List<FileBase> data) {
        LogUtil2.info(TAG, "autoBackupPhotos");
        photoTask.invokePICBackupTask(data, true);
    }

    public void autoBackupVideo(String mhost) {

    }

    public void autoBackupVideos(List<FileBase> data) {

    }

    public void backupPhotos(List<FileBase> data) {
        photoTask.invokePICBackupTask(data, false);
    }

    public void backupSoft(boolean isAll, List<FileBase> data) {

    }

    public void backupVideo(List<FileBase> data){

    }

    /**
     * Runs on the pool. It restarts each queued photo or video task whose auto-sync setting is on.
     * Every other task, including application tasks, is deleted in one deleteTask call.
     */
    protected void checkTasks() {
        BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                List<String> ids = new ArrayList<String>();
                try {
                    boolean isVideoRunning = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000044");
                    boolean isPicRunning = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");

                    TransNode[] nodes = BackupTaskManager2.getInstance().getTaskList();
                    for (TransNode node : nodes) {
                        if ((isPicRunning && node.mode== FileNode.Type.photo) ||
                                (isVideoRunning && node.mode== FileNode.Type.video)){
                            BackupTaskManager2.getInstance().startTask(node.id, true);
                        }else{
                            ids.add(node.id);
                        }
                    }
                    if(ids.size() > 0)
                        BackupTaskManager2.getInstance().deleteTask(ids.toArray(new String[ids.size()]));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void clearImageIntercept() {
        photoTask.clearMigrateIntercept();
    }

    public void clearIntercept() {
        clearImageIntercept();
        clearVideoIntercept();
    }

    /**
     * Queues clearTaskSync on the pool with the same type code and returns at once.
     */
    public void clearTask(final int filetype) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                clearTaskSync(filetype);
            }
        });
    }

    /**
     * Removes from the queue every task of the given type: 1 photo, 3 video, 12 application; any
     * other code removes nothing. For code 1 the photo task's own state is cleared as well, even
     * when no queued node matched.
     */
    public void clearTaskSync(int rootCatalogId) {
        try {
            LogUtil2.info(TAG, "clearLastTasks: rootCatalogId:" + rootCatalogId);
            TransNode[] nodes = BackupTaskManager2.getInstance().getTaskList();
            List<String> ids = new ArrayList<String>();
            StringBuilder cancelids = new StringBuilder();
            for (TransNode node : nodes) {
                if ((node.mode == FileNode.Type.video && rootCatalogId == 3)|| (node.mode == FileNode.Type.photo && rootCatalogId == 1) || (node.mode == FileNode.Type.application && rootCatalogId == 12)) {
                    ids.add(node.id);
                    // Builds a quoted, comma-separated list. For node.id values x and y the result
                    // is 'x','y', once the trailing comma is removed below.
                    cancelids.append("'" + node.id + "',");
                }
            }


            // Guarded so an empty builder is left alone when no node matched.
            if (cancelids.length() > 0)
                cancelids.deleteCharAt(cancelids.lastIndexOf(","));
            // removeTasks receives both the id array and the quoted list built above, in the same
            // node order.
            if (ids.size() > 0)
                BackupTaskManager2.getInstance().removeTasks(ids.toArray(new String[ids.size()]), cancelids.toString());

            if (rootCatalogId == 1) {
                photoTask.clear();
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "清空任务异常了" + e.toString(), e);
        }

    }

    public void clearVideoIntercept() {

    }

    /**
     * Deletes every queued task, whatever its type, on the pool. The call returns before the
     * deletion runs.
     */
    public void deleteAll() {
        BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                List<String> ids = new ArrayList<String>();
                try {
                    TransNode[] nodes = BackupTaskManager2.getInstance().getTaskList();
                    for (TransNode node : nodes) {
                        ids.add(node.id);
                    }
                    if (ids.size() > 0)
                        BackupTaskManager2.getInstance().deleteTask(ids.toArray(new String[ids.size()]));
                } catch (Exception e) {
                    LogUtil2.error(TAG, e.toString(), e);
                }
            }
        });
    }

    public ExecutorService getExeutorRunable() {
        return excutorPool;
    }

    /**
     * Only code 1 consults the photo task; 3 and any other code report false.
     */
    public boolean isRunning(int fileType) {
        if (fileType == 1) {
           return photoTask.isRunning();
        } else if (fileType == 3) {
            return false;
        }
        return false;
    }

    /**
     * Pauses each queued node that matches the type code, using the same 1/3/12 mapping as
     * clearTaskSync.
     */
    public void pause(final int fileType) {
        LogUtil2.info(TAG, "backup pause");
        BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransNode[] nodes = BackupTaskManager2.getInstance().getTaskList();
                    for (TransNode node : nodes) {
                        if ((fileType == 1 && node.mode == FileNode.Type.photo) || (fileType == 3 && node.mode == FileNode.Type.video) || (fileType == 12 && node.mode == FileNode.Type.application)) {
                            BackupTaskManager2.getInstance().pauseTask(node.id);
                        }
                    }
                } catch (Exception e) {
                    LogUtil2.error(TAG, e.toString(), e);
                }
            }
        });
    }

    /**
     * Pauses queued photo and video tasks whose auto-sync setting is on, and does nothing when
     * both settings are off.
     */
    public void pause(final boolean isNetWork) {
        BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                boolean isVideoRunning = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000044");
                boolean isPicRunning = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
                if (!isPicRunning && !isVideoRunning) {
                    return;
                }

                try {
                    LogUtil2.info(TAG, "pause 暂停自动备份isNetWork：" + isNetWork);
                    TransNode[] nodes = BackupTaskManager2.getInstance().getTaskList();
                    boolean isPhotoWaitting = false;

                    try {
                        for (TransNode node : nodes) {
                            if ((isPicRunning && node.mode == FileNode.Type.photo) || (isVideoRunning && node.mode == FileNode.Type.video)) {
                                BackupTaskManager2.getInstance().pauseTask(node.id);
                                // The id is checked only after pauseTask. A node with an empty id
                                // ends the whole job, skipping later nodes and the isNetWork step.
                                if (StringUtils.isEmpty(node.id)) {
                                    return;
                                }
                                // Records that at least one photo node was paused; the isNetWork
                                // condition below reads it.
                                if (node.mode == FileNode.Type.photo) {
                                    isPhotoWaitting = true;
                                } else if (node.mode == FileNode.Type.video) {

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isNetWork) {
                        ITasksManagerLogic logic = (ITasksManagerLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(ITasksManagerLogic.class);
                        // The video item is looked up when no photo item is running, photo sync is
                        // off, or no photo node was paused above.
                        if (logic.getRuningItem(TaskEnum.TaskActionType.PICS) == null || !isPicRunning || !isPhotoWaitting) {
                            logic.getRuningItem(TaskEnum.TaskActionType.VIDEO);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the photo task, then pause(false) and deleteAll each queue a further job on the pool.
     * quit therefore returns before either runs, and those two jobs are not ordered against each
     * other.
     */
    public void quit() {
        BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                BackupTaskManager.photoTask.clear();
                pause(false);
                deleteAll();
            }
        });
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void restorePhotos(List<FileBase> data) {
        photoTask.invokeRestoreTask(data);
    }

    public void restoreSoft(boolean isAll, List<FileBase> data) {

    }

    public void restoreVideo(List<FileBase> data) {

    }

    /**
     * Restarts queued photo and video tasks whose auto-sync setting is on. Per type, the first
     * matching node gets true as startTask's second argument and later nodes get false. For video
     * nodes v1 and v2 the calls are startTask(v1, true) and then startTask(v2, false).
     */
    public void resume() {
        BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isVideoRunning = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000044");
                    boolean isPicRunning = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
                    if (!isPicRunning && !isVideoRunning) {
                        return;
                    }
                    try {
                        TransNode[] nodes = BackupTaskManager2.getInstance().getTaskList();
                        boolean resumVideo = true;
                        boolean resumPhoto = true;
                        for (TransNode node : nodes) {
                            if ((isPicRunning && node.mode == FileNode.Type.photo) || (isVideoRunning && node.mode == FileNode.Type.video)) {
                                if (node.mode == FileNode.Type.video) {
                                    BackupTaskManager2.getInstance().startTask(node.id, resumVideo);
                                    resumVideo = false;
                                } else {
                                    BackupTaskManager2.getInstance().startTask(node.id, resumPhoto);
                                    resumPhoto = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restarts queued tasks of one type code. Nodes already running or waiting are left alone but
     * still clear the flag. If the first video node is running and the second is paused, the
     * second gets startTask(id, false). Code 12 nodes pass the filter, but neither branch starts
     * them.
     */
    public void resume(final int fileType) {
        LogUtil2.info(TAG, "backup resume");
        BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransNode[] nodes = BackupTaskManager2.getInstance().getTaskList();
                    boolean resumVideo = true;
                    boolean resumPhoto = true;
                    for (TransNode node : nodes) {
                        if ((fileType == 1 && node.mode == FileNode.Type.photo) || (fileType == 3 && node.mode == FileNode.Type.video) || (fileType == 12 && node.mode == FileNode.Type.application)) {
                            if (fileType == 3) {
                                if(node.status==McsStatus.running || node.status== McsStatus.waitting){

                                }else{
                                    BackupTaskManager2.getInstance().startTask(node.id, resumVideo);
                                }
                                resumVideo = false;
                            } else if (fileType == 1) {
                                if(node.status==McsStatus.running || node.status== McsStatus.waitting){

                                }else{
                                    BackupTaskManager2.getInstance().startTask(node.id, resumPhoto);
                                }
                                resumPhoto = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil2.error(TAG, e.toString(), e);
                }
            }
        });

    }

    /**
     * Sends the code to each registered handler in the order they were added.
     */
    public void sendEmptyMesage(int message) {
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(message);
        }
    }

    /**
     * Message.obtain makes a fresh copy for each handler, because one Message instance cannot sit
     * in more than one queue. The caller's msg itself is never sent.
     */
    public void sendMessage(Message msg) {
        for (Handler handler : handlers) {
            handler.sendMessage(Message.obtain(msg));
        }
    }

    /**
     * Reloads the queue, queues deleteAll and then calls exec. deleteAll only queues its job, so
     * exec runs without waiting for the deletion.
     */
    public void start() {
        BackupTaskManager.getInstance(context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                BackupTaskManager2.getInstance().reloadTasks();

                BackupTaskManager.getInstance(context).deleteAll();
                BackupTaskManager2.getInstance().exec();
            }
        });

    }

    /**
     * Called from the callback on error events. It logs any error code and forwards only photo
     * nodes to the photo task.
     */
    protected void updateTaskFail(TransNode node) {

        if (null == node)
            return;

        if (node.error != null && !FileNameUtils.isBlank(node.error.mcsCode)) {
            LogUtil2.info(TAG, "task failed error code: " + node.error.mcsCode);
        }

        if (node.mode == FileNode.Type.application) {
            //软件备份
        } else if (node.mode == FileNode.Type.photo) {
            photoTask.updateTaskFail(node);
        } else if (node.mode == FileNode.Type.video) {
        }
    }

    /**
     * Forwards a finished photo node to the photo task; nodes of other types are dropped.
     */
    protected void updateTaskFinish(TransNode node) {
        if (null == node)
            return;

        if (node.mode == FileNode.Type.application) {
            //软件备份
        } else if (node.mode == FileNode.Type.photo) {
            photoTask.updateTaskFinish(node);
        } else if (node.mode == FileNode.Type.video) {
        }
    }

    /**
     * Reached from the paused event. It only logs an error code, whatever the node type.
     */
    public void updateTaskPause(TransNode node){
        if (null == node)
            return;

        if (node.error != null && !FileNameUtils.isBlank(node.error.mcsCode)) {
            LogUtil2.info(TAG, "task failed error code: " + node.error.mcsCode);
        }

        if (node.mode == FileNode.Type.application) {
            //软件备份
        } else if (node.mode == FileNode.Type.photo) {
        } else if (node.mode == FileNode.Type.video) {
        }
    }

    /**
     * isRunning returns true only for code 1. In effect this notifies the photo task alone, and
     * only while it is running.
     */
    public void updateTaskPenddingAll(){
        //正在备份中的，应有状态改变;

        if(isRunning(12)){

        }

        if (isRunning(1)) {
            photoTask.updataTaskPeddingAll();
        }

        if(isRunning(3)){
        }

    }

    /**
     * Progress events for photo nodes go to the photo task along with the batch info. Null nodes
     * and other types are ignored.
     */
    protected void updateTaskProgress(TransNode node, BatchInfo batch) {
        if (null == node)
            return;

        if (node.mode == FileNode.Type.application) {
            //软件备份
        } else if (node.mode == FileNode.Type.photo) {
            photoTask.updateTaskProgress(node, batch);
        } else if (node.mode == FileNode.Type.video) {
        }
    }

    /**
     * Unlike the other updates, a node carrying an error code stops here after logging, so the
     * photo task never sees its start.
     */
    public void updateTaskStart(TransNode node) {
        if (null == node)
            return;

        if (node.error != null && !FileNameUtils.isBlank(node.error.mcsCode)) {
            LogUtil2.info(TAG, "task failed error code: " + node.error.mcsCode);
            return;
        }

        if (node.mode == FileNode.Type.application) {
            //软件备份
        } else if (node.mode == FileNode.Type.photo) {
            photoTask.updateTaskSubStart(node);
        } else if (node.mode == FileNode.Type.video) {
        }
    }
}
