/*
 * Coordinates cloud transfer tasks through one shared instance: it forwards add, start, pause,
 * hang-up and delete requests to FileTaskManager and keeps TransferTaskCacheManager's task, item
 * and success entries in step with the engine's current TransNode array. Many requests run as jobs
 * on a static five-thread pool. These jobs set node mode flags before calling the engine, then
 * notify registered Handlers and MessageCenter with numeric message codes. Task-cache lookups made
 * from a node share one key rule: upload-side nodes use local path plus file.groupId, and others
 * use file.id. getInstance must run first because it creates the callback and initializes
 * FileTaskManager with this manager; start, called directly or through checkLogin, reloads tasks
 * and rebuilds the cache before uploads resume.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskCacheManager;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.transfer.TransferTaskCallBack;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.Constants;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.widget.sms.ThreadRunner;
import com.huawei.mcs.transfer.task.FileTaskManager;
import com.huawei.mcs.cloud.trans.base.convert.TransTypes;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances exist only through getInstance, since the constructor is private; the static manager
 * and callback fields are assigned together in the first call.
 */
public class TransferTaskManager {
    /**
     * Holds the application context when getInstance receives an Activity, so the singleton does
     * not keep that Activity alive; any other Context is stored as given.
     */
    private Context context;

    /**
     * Time of the last isFast call that returned false. It is not updated when isFast returns
     * true, so the 500 ms window counts from the last accepted call, not from the latest attempt.
     */
    private static volatile long lastClickTime;
    /**
     * Created once alongside the singleton and also handed to FileTaskManager.init; the pause and
     * delete paths here call it directly, sometimes with a cache entry that is null.
     */
    private static TransferTaskCallBack callback;


    /**
     * Shared by the instance-level jobs below. With five threads, jobs from separate calls can run
     * at the same time and finish in any order, so nothing here orders a pause job against a start
     * job queued just before it.
     */
    private static ExecutorService excutorPool = Executors.newFixedThreadPool(5);

    private TransferTaskManager(Context context){
        this.context = context;
    }

    private static final String TAG = "TransferTaskManager";

    /**
     * Copy-on-write so the send methods can iterate while other threads add or remove handlers;
     * each send walks the snapshot present when its iterator was created.
     */
    private List<Handler> handlers = new CopyOnWriteArrayList<>();

    private static TransferTaskManager manager;

    /**
     * Written by checkLogin from GlobalConfig and again as the last step of the start job.
     */
    private boolean isLogin = false;



    /**
     * Does something only while the flag is false: it refreshes the flag from GlobalConfig and
     * calls start whatever the result, so a caller who is still logged out triggers a full reload
     * on every call, while once the flag is true later calls do nothing.
     */
    public void checkLogin() {
        if(!isLogin) {
            isLogin = GlobalConfig.getInstance().isLogined(context);
            start();
        }

    }

    /**
     * Synchronized on the class so two first callers cannot both create the singleton. On later
     * calls the context argument is ignored and the first context stays in use; the callback and
     * FileTaskManager.init are set up only in the creating call.
     */
    public static synchronized TransferTaskManager getInstance(Context context) {
        if (manager == null) {
            if(context instanceof Activity){
                context = context.getApplicationContext();
            }
            manager = new TransferTaskManager(context);

            callback = new TransferTaskCallBack(context);
            FileTaskManager.getInstance().init(manager, callback);


        }
        return manager;
    }


    /**
     * Debounce check with a 500 ms window. Example: a call at 1000 returns false and stores 1000,
     * a call at 1300 returns true and stores nothing, and a call at 1600 sees 600 ms and returns
     * false. The first call compares against 0 and returns false.
     */
    public static synchronized boolean isFast() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * Runs on the pool. Task types 2 and 8 select uploads, 1 and 7 select downloads, and any other
     * value selects all tasks; 8 and 7 go through the same upload and download node types as 2 and
     * 1. Matching nodes get mode all before the engine call, and isVisible4G picks between the two
     * engine entry points with a false or true flag.
     */
    public void startAll(int taskType, boolean isVisible4G) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                // Taken only when canExec returns false, which a subclass can arrange because
                // canExec is protected; each current node is then set to searchByExt and paused
                // instead of started.
                if (!canExec()) {
                    try {
                        TransNode[] fileNodes = FileTaskManager.getInstance().getCurrentTasks();
                        if (fileNodes != null && fileNodes.length > 0) {
                            for (TransNode item : fileNodes) {
                                item.mode = FileNode.Type.searchByExt;
                                FileTaskManager.getInstance().pauseTask(item.id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (taskType == 2 || taskType == 8) {
                        tempStartAllUpload();

                        if (!isVisible4G)
                            FileTaskManager.getInstance().startTasksOfType(TransNode.Type.upload, false);
                        else
                            FileTaskManager.getInstance().startAllOfType(true, TransNode.Type.upload);

                    } else if (taskType == 1 || taskType == 7) {
                        tempStartAllDownload();
                        if (!isVisible4G)
                            FileTaskManager.getInstance().startTasksOfType(TransNode.Type.download, false);
                        else
                            FileTaskManager.getInstance().startAllOfType(true, TransNode.Type.download);

                    }  else {
                        tempStartAll();
                        if (!isVisible4G)
                            FileTaskManager.getInstance().resumeAll(false);
                        else
                             FileTaskManager.getInstance().startAll(true);
                    }
                    // Runs after the engine call, so the item maps show status 0 for every current
                    // node, including nodes of a kind the branch above did not start.
                    startAndAllItems();
                }

                // Sent after both branches, so handlers refresh whether tasks were started or
                // paused.
                sendEmptyMesage(1073741825);
            }
        });
    }

    /**
     * Runs on the caller thread, not the pool; upload-side nodes are flagged with mode all before
     * resumeShareTasks, and no handler message follows.
     */
    public void startAll4GTask(){
        tempStartAllUpload();
        FileTaskManager.getInstance().resumeShareTasks();
    }


    /**
     * 允许蜂窝网络后启动所有任务
     */
    public void startAllByCellularOn(){
        // Same shape as startAll but for all tasks. Each node gets mode = all and ignoreNetwork = true before the
        // bulk start call.
        excutorPool.execute(() -> {

            if (!canExec()) {
                try {
                    TransNode[] fileNodes = FileTaskManager.getInstance().getCurrentTasks();
                    if (fileNodes != null && fileNodes.length > 0) {
                        for (TransNode item : fileNodes) {
                            item.mode = FileNode.Type.searchByExt;
                            FileTaskManager.getInstance().pauseTask(item.id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                TransNode[] fileNodes = FileTaskManager.getInstance().getCurrentTasks();

                for (TransNode item : fileNodes) {
                    item.mode = FileNode.Type.all;
                    item.ignoreNetwork = true;
                }

                FileTaskManager.getInstance().resumeDownloadTasks();
                startAndAllItems();
            }
            sendEmptyMesage(1073741825);
        });
    }

    /**
     * 开启    除了暂停和4g环境
     */
    public void startAllTaskExceptPauseAnd4g(){
        // Unlike startAll, nothing is queued on the pool, no item status is re-recorded and no
        // handler message is sent; uploads are flagged and resumeAll runs with a false flag on the
        // caller thread.
        tempStartAllUpload();
        FileTaskManager.getInstance().resumeAll(false);
    }


    /**
     * Re-records status 0 for every current task. Nodes passing TransTypes.isUpload, and backup nodes,
     * go to the upload map keyed by localPath + file.groupId; all others go to the download map keyed by file.id.
     * Backup is not special-cased in the task-cache key code.
     */
    private void startAndAllItems() {

        TransNode [] taskNodes = FileTaskManager.getInstance().getCurrentTasks();

        if (taskNodes != null) {

            for (TransNode node : taskNodes) {
                if (TransTypes.isUpload(node.type) || node.type ==TransNode.Type.backup) {
                    addUploadItems(node.type,node.localPath + node.file.groupId, 0);
                } else {
                    addDownloadItems(node.type,node.file.id, 0);
                }
            }
        }
    }


    /**
     * Queues a single add on the pool; the caller learns the outcome only through the messages
     * addFileTask sends.
     */
    public void addTask(final Base base, final int taskType) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                addFileTask(base, taskType,false);
            }
        });
    }

    /**
     * Same as addTask but with isShare true, which makes the UI result false and so always
     * requests a handler refresh through sendUIMessage.
     */
    public void addShareTask(final Base base, final int taskType) {


        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                addFileTask(base, taskType,true);
            }
        });

    }




    /**
     * Gate checked by startAll, startAllByCellularOn and both startTask methods; false makes them
     * pause tasks instead of starting them, or skip them. Here it always returns true.
     */
    protected boolean canExec() {
        return true;
    }

    /**
     * Synchronized on the singleton, so it never overlaps addFileTasks or another addFileTask,
     * even though both are reached from pool threads. Types 2 and 8 build an upload node and
     * others a download node. The node is then reported to the UI, handed to the engine under a
     * space built from the parent catalog id and id path, and recorded with status 0, before the
     * cache refresh and exec.
     */
    private synchronized void addFileTask(Base base, int taskType,boolean isShare){
        FileNode file = null;
        try{
            String idPath = base.getIdPath();
            if (2 == taskType
                    || 8 == taskType) {
                file = TransferUtils.buildUploadTask(context, base, taskType);
            } else {
                file = TransferUtils.buildDownloadTask(context, base, taskType);
            }
            if (file != null) {
                // The UI result is true only for a non-share add whose node matches the base.
                // isAdd matches type 2 by local path and type 1 by id, so types 7 and 8 always
                // report false and also request a refresh.
                sendUIMessage(taskType, !isShare && file != null && isAdd(base,taskType,new FileNode[]{file}));
                if (2 == taskType){
                    FileTaskManager.getInstance().addUploadTasks(new FileNode[]{file},TransferUtils.buildSpace(context, base.getParentCatalogId(), idPath),null, null, TransNode.Type.upload);
                    // Upload items are keyed by the built node's localPath plus groupId, the same
                    // form used for upload-side task-cache keys.
                    addUploadItems(TransNode.Type.upload,file.localPath + file.groupId, 0);
                } else if (8 == taskType){
                    FileTaskManager.getInstance().addUploadTasks(new FileNode[]{file},TransferUtils.buildSpace(context,base.getParentCatalogId(), idPath),null,null, TransNode.Type.groupShareUpload);
                    addUploadItems(TransNode.Type.groupShareUpload,file.localPath + file.groupId, 0);
                } else if (7 == taskType) {
                    FileTaskManager.getInstance().addDownloadTasks(new FileNode[]{file},TransferUtils.buildSpace(context,base.getParentCatalogId(), idPath),null,null, TransNode.Type.groupShareDownload);
                    // Download items are keyed by the base id, not by a field of the built node.
                    addDownloadItems(TransNode.Type.groupShareDownload,base.getId(), 0);
                } else {
                    FileTaskManager.getInstance().addDownloadTasks(new FileNode[]{file},TransferUtils.buildSpace(context,base.getParentCatalogId(), idPath),null,null, TransNode.Type.download);
                    addDownloadItems(TransNode.Type.download,base.getId(), 0);
                }

                MessageCenter.getInstance().sendMessage(1073741870, 1);
                MessageCenter.getInstance().sendMessage(1073741853, taskType);

                // Refreshed after the engine add and before exec is called, so a node the engine
                // now lists gets its TransferTaskInfo first.
                refershTasksCache();
                // exec is called on this pool thread, whereas addFileTasks hands it to the
                // designated transfer thread.
                FileTaskManager.getInstance().exec();
            } else {
                // A null build result sends this failure notice; the check after the catch then
                // reports false to the UI.
                MessageCenter.getInstance().sendEmptyMessage(1073741863);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // This runs when building threw or returned null; a built node was already reported
        // above, so handlers always get the type-specific message from sendUIMessage once.
        if (file == null)
            sendUIMessage(taskType, !isShare && file != null && isAdd(base,taskType,new FileNode[]{file}));
    }

    /**
     * Adding the same handler a second time has no effect, so each send reaches it once.
     */
    public void addHandler(Handler h) {
        if (!handlers.contains(h))
            handlers.add(h);
    }

    public void removeHandler(Handler h) {
        handlers.remove(h);
    }

    /**
     * Upload types 2 and 8 map to MessageCenter code 822083585 and every other type to 822083586.
     * A false result also sends the handler refresh message.
     */
    protected void sendUIMessage(int taskType, boolean isOK) {
        MessageCenter.getInstance().sendEmptyMessage(taskType == 8 || taskType == 2 ? 822083585 : 822083586);
        if (!isOK)
            refersh();
    }


    /**
     * A null or empty list is dropped on the pool thread without any message; otherwise
     * addFileTasks runs with a null extType.
     */
    public void addTaskLists(final List<Base> bases, final int taskType) {

        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                if (bases != null  && bases.size() > 0) {
                    LogUtil.d(TAG,"transfer task add");
                    addFileTasks(bases, taskType,null);
                }
            }
        });

    }

    /**
     * Identical to addTaskLists except that the literal IGNORE_EVENT is passed through to the
     * engine's add call as extType.
     */
    public void addTaskListsIgnoreEvent(final List<Base> bases, final int taskType) {

        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                if (bases != null  && bases.size() > 0) {
                    LogUtil.d(TAG,"transfer task add");
                    addFileTasks(bases, taskType,"IGNORE_EVENT");
                }
            }
        });

    }


    /**
     * Takes the parent catalog id and id path from the first base only, so the whole batch is
     * placed under that one location; both callers check that the list is non-empty first. On
     * success, handlers get 1073741861 before the engine add, then 1073741864, and then 1073741862
     * after the MessageCenter notices and the cache refresh.
     */
    private synchronized void addFileTasks(List<Base> bases, int taskType, String extType) {
        FileNode[] tasks = null;
        boolean isOK = false;
        try {
            String parentContentId = bases.get(0).getParentCatalogId();
            String idPath = bases.get(0).getIdPath();

            if (2 == taskType
                    || 8 == taskType) {
                tasks = TransferUtils.buildUploadTask(context, bases, taskType);
            } else {
                tasks = TransferUtils.buildDownloadTask(context, bases, taskType);
            }

            // An empty array fails this check just as null does and goes to the failure branch.
            isOK = tasks != null && tasks.length > 0;
            if (isOK) {

                // getInstance(context) returns this same singleton here, so this is an ordinary
                // handler send with the task type as obj.
                getInstance(context).sendMessage(1073741861, Integer.valueOf(taskType));
                String space = TransferUtils.buildSpace(context, parentContentId, idPath);
                // The ext info is passed only on the two upload paths; download adds pass null in
                // its place.
                String ext = TransferUtils.buildExtInfo(context, parentContentId, space, idPath);
                if (2 == taskType) {

                    FileTaskManager.getInstance().addUploadTasks(tasks, space, ext,extType, TransNode.Type.upload);

                } else if (8 == taskType) {

                    FileTaskManager.getInstance().addUploadTasks(tasks,space, ext,extType, TransNode.Type.groupShareUpload);

                }else if (7 == taskType) {
                    FileTaskManager.getInstance().addDownloadTasks(tasks, space, null, extType, TransNode.Type.groupShareDownload);
                } else {
                    FileTaskManager.getInstance().addDownloadTasks(tasks,space, null,extType, TransNode.Type.download);
                }

                sendMessage(1073741864, Integer.valueOf(taskType));
                MessageCenter.getInstance().sendMessage(1073741853, taskType);
                MessageCenter.getInstance().sendMessage(1073741870, 1);

                refershTasksCache();
                getInstance(context).sendMessage(1073741862, Integer.valueOf(taskType));
                // exec is handed to ThreadRunner's thread named transfer instead of being called
                // on this pool thread.
                ThreadRunner.runInDesignatedThread("transfer", new Runnable() {
                    @Override
                    public void run() {
                        FileTaskManager.getInstance().exec();
                    }
                });
            } else {
                MessageCenter.getInstance().sendEmptyMessage(1073741863);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after success, failure and exceptions alike. isOK keeps whatever value it held when
        // an exception was thrown, and isAdd over the list is true as soon as one base matches one
        // node.
        sendUIMessage(taskType, isOK && isAdd(bases,taskType,tasks));
    }

    /**
     * Adds entries only for nodes that have none, so existing TransferTaskInfo objects are kept as
     * they are. Upload-side tasks are stored a second time under their preview path unless the isBlank
     * check on that path holds, so both keys give the same object. The try inside the loop lets
     * one bad node fail without stopping the rest.
     */
    protected void refershTasksCache() {
        try {
            TransNode[] taskNodes = FileTaskManager.getInstance().getCurrentTasks();
            if (taskNodes != null) {
                for (TransNode item : taskNodes) {
                    try {
                        // Same key rule as the other node lookups: localPath plus groupId for
                        // upload-side types, file id otherwise.
                        String key = "";
                        if (TransTypes.isUpload(item.type)) {
                            key = item.localPath + item.file.groupId;
                        } else {
                            key = item.file.id;
                        }
                        // An entry that already exists is left alone even if the node object has
                        // changed; getTaskInfo later swaps the current node into it.
                        if (TransferTaskCacheManager.getInstance().getTaskCache(item.type,key) == null) {
                            TransferTaskInfo taskInfo = new TransferTaskInfo(item, context);
                            TransferTaskCacheManager.getInstance().putTaskCache(item.type,key, taskInfo);
                            if (TransTypes.isUpload(item.type) && !FileNameUtils.isBlank(taskInfo.getPreviewPath())) {
                                TransferTaskCacheManager.getInstance().putTaskCache(item.type,taskInfo.getPreviewPath(), taskInfo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Overload with the arguments in the other order; it only forwards.
     */
    public boolean isSucessUploadTask(int taskType, String path) {
        return isSucessUploadTask(path,taskType);
    }




    /**
     * @param key 备份的文件路径唯一标识
     * @return  true:已经备份  false:未备份
     */
    public boolean isSucessUploadTask(String key,int taskType) {
        try {
            // Task type 2 reads the upload success map, and every other value, 1 included, reads
            // the group-share upload map.
            TransNode.Type  type  = taskType == 2 ? TransNode.Type.upload:TransNode.Type.groupShareUpload;
            Long time = TransferTaskCacheManager.getInstance().getSucessItem(type,key);
            if (time != null) {

                // For types 2 and 8 the key is treated as a file path, and success holds only if
                // that file still exists with a lastModified equal to the stored time. Example: a
                // stored 5000 and a file time of 5000 give true; after the file is rewritten to
                // time 6000 the result is false. Any other type with a stored entry gives true.
                if(taskType == 2 || taskType == 8){
                    File file = new File(key);
                    // time is unboxed for this comparison, so it compares numbers, not Long
                    // references.
                    if(file.exists() && time == file.lastModified() ) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, including one from the file check, is logged and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This helper and the add, remove and clear helpers after it forward straight to
     * TransferTaskCacheManager with the caller's key; none of them derives a key from a node.
     */
    public void addSucessTask(String name,long time,TransNode.Type type) {
        TransferTaskCacheManager.getInstance().putSucessItems(type,name, time);
    }

    public void addUploadItems(TransNode.Type type,String name, int status) {
        TransferTaskCacheManager.getInstance().putUploadItems(type,name, status);
    }

    public void addDownloadItems(TransNode.Type type,String name, int status) {
        TransferTaskCacheManager.getInstance().putDownloadItems(type,name, status);
    }


    public void removeDownloadItem(TransNode.Type type,String key) {
        TransferTaskCacheManager.getInstance().removeDownloadItems(type,key);
    }

    public void removeUploadItem(TransNode.Type type,String key) {
        TransferTaskCacheManager.getInstance().removeUploadItems(type,key);
    }

    public void clear() {
        TransferTaskCacheManager.getInstance().clearSucessItems();
    }

    public void removeDownALl(){
        TransferTaskCacheManager.getInstance().removeDwonloadCache();
    }

    public void removeUploadAll(){
        TransferTaskCacheManager.getInstance().clearUploadCache();
    }

    /**
     * Counts map values: 1 as a success in result[1] and 2 as a failure in result[2]. result[0] is
     * never set and stays 0, and other values are ignored. Example: the values 1, 2, 1, 0 give [0,
     * 2, 1]. A null map gives [0, 0, 0]; a null value throws NullPointerException when it is
     * unboxed for the comparison.
     */
    public int[] getItemsResult(Map<String, Integer> items) {
        int[] result = new int[3];


        if (items != null) {
            LogUtil.d(TAG,"Items Map size: " + items.size());
            int sussNum = 0;
            int failNum = 0;

            Iterator<Map.Entry<String, Integer>> iterator = items.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                Integer val = entry.getValue();
                if (val == 1)
                    sussNum++;
                else if (val == 2)
                    failNum++;
            }

            result[1] = sussNum;
            result[2] = failNum;
            LogUtil.d(TAG,"result sussNum : " + sussNum);
            LogUtil.d(TAG,"result failNum : " + failNum);
        }
        return result;
    }

    /**
     * 暂停所有 遍历所有是任务
     */
    public void pauseAll(int taskType) {

        // Runs on the pool. Types 2 and 8 pause uploads, 1 and 7 pause downloads, and any other
        // value pauses everything. Nodes of the chosen kind get mode all first, the same marking
        // startAll uses before starting. Handlers then get 1073741855, and the record-package
        // entry is finished.
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                if (taskType == 2 || taskType == 8) {
                    tempStartAllUpload();
                    FileTaskManager.getInstance().pauseAllOfType(TransNode.Type.upload);
                } else if(taskType == 1 || taskType == 7){
                    tempStartAllDownload();
                    FileTaskManager.getInstance().pauseAllOfType(TransNode.Type.download);

                }else {
                tempStartAll();
                FileTaskManager.getInstance().pauseAll();
            }
                sendEmptyMesage(1073741855);


                RecordPackageUtils.getInstance().get("30300206").finishSimple(context, true);
            }
        });

    }

    public void hangupAllTaskToPendding() {
        // The engine resets its tasks on the pool; the refresh in finally reaches handlers even
        // when resetTasks throws.
        excutorPool.execute(()->{
            try {

                FileTaskManager.getInstance().resetTasks();

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                refersh();
            }

        });
    }

    public void hangupAllTaskToPenddingExceptAllow4g(){
        // Same pattern as hangupAllTaskToPendding but calls clearTasks; no cache entry or item map
        // is touched here.
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    FileTaskManager.getInstance().clearTasks();

                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    refersh();
                }
            }
        });

    }


    /**
     * Handler-only refresh: it sends 1073741894 to each registered handler and nothing to
     * MessageCenter.
     */
    public void refersh() {
        sendEmptyMesage(1073741894);
    }



    /**
     * A new Message is built for each handler because one Message object can sit in only one queue
     * at a time; arg1 carries Constants.TRANSFER_CLOUD, as in sendMessage(Message).
     */
    public void sendEmptyMesage(int what) {
        Iterator<Handler> r = handlers.iterator();
        while (r.hasNext()) {
            Handler value = r.next();
            Message m = new Message();
            m.what = what;
            m.arg1 = Constants.TRANSFER_CLOUD;
            value.sendMessage(m);
        }
    }


    /**
     * Wraps obj and what in a template Message; sendMessage(Message) then sends each handler its
     * own copy.
     */
    public void sendMessage(Object obj, int what) {
        Message m = new Message();
        m.obj = obj;
        m.what = what;
        sendMessage(m);
    }

    /**
     * Unlike the other senders, these delayed messages carry neither the arg1 tag nor an obj.
     */
    public void sendDelayMesage(int what,long delay) {
        Iterator<Handler> r = handlers.iterator();
        while (r.hasNext()) {
            Handler value = r.next();
            value.sendEmptyMessageDelayed(what,delay);
        }
    }

    /**
     * The template's arg1 is set once, then each handler receives its own copy from
     * Message.obtain(m), which copies what, arg1 and obj; the template itself is never queued.
     */
    public void sendMessage(Message m) {
        m.arg1 = Constants.TRANSFER_CLOUD;
        Iterator<Handler> r = handlers.iterator();
        while (r.hasNext()) {
            Handler value = r.next();
            value.sendMessage(Message.obtain(m));
        }
    }

    /**
     * Argument-order twin of sendMessage(Object, int). A call such as sendMessage(1073741864,
     * Integer.valueOf(taskType)) binds here without boxing or unboxing, so 1073741864 becomes what
     * and the Integer becomes obj.
     */
    public void sendMessage(int what,Object obj) {
        sendMessage(obj,what);
    }

    /**
     * Handler message 1073741847 with the file type as obj; callers in this class pass 2 for
     * upload-side nodes and 1 otherwise.
     */
    public void refreshTask(int fileType) {
        sendMessage(1073741847, Integer.valueOf(fileType));
    }



    /**
     * Only type 2 (localPath against the local path) and type 1 (id against the id) can match. A null array
     * or null field throws inside the try and yields false.
     */
    protected boolean isAdd(Base base, int taskType,FileNode[] results) {
        try {
            for (FileNode node : results){
                if(2 == taskType){
                    if(node.localPath.equals(base.getLocalPath())){
                        return true;
                    }
                }else  if(1 == taskType) {
                    if(node.id.equals(base.getId())){
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Stops at the first base that matches any node, and an empty list returns false. A null list
     * throws, and unlike the single-base overload this one does not catch it.
     */
    protected boolean isAdd(List<Base> base, int taskType,FileNode[] results) {
        boolean isOK = false;

        Iterator<Base> iterator = base.iterator();

        while (iterator.hasNext()){
            Base filebase = iterator.next();
            isOK = isAdd(filebase,taskType,results);

            if(isOK){
                return isOK;
            }

        }


        return isOK;
    }




    /**
     * Full rebuild: clearAllCache runs first, then each current node gets a fresh
     * TransferTaskInfo, plus a second upload-side entry under its preview path unless isBlank
     * holds for it. One try wraps the whole loop, so a node that throws stops the rebuild and
     * leaves only the entries made before it; a null array leaves the cache as clearAllCache left
     * it.
     */
    protected void initTasksCache() {
        try {

            TransferTaskCacheManager.getInstance().clearAllCache();
            TransNode[] taskNodes = FileTaskManager.getInstance().getCurrentTasks();

            for (TransNode item : taskNodes) {
                String key = "";
                if (TransTypes.isUpload(item.type)) {
                    key = item.localPath + item.file.groupId;
                } else {
                    key = item.file.id;
                }
                TransferTaskInfo taskInfo = new TransferTaskInfo(item, context);
                TransferTaskCacheManager.getInstance().putTaskCache(item.type,key, taskInfo);
                if (TransTypes.isUpload(item.type) && !FileNameUtils.isBlank(taskInfo.getPreviewPath())) {
                    TransferTaskCacheManager.getInstance().putTaskCache(item.type,taskInfo.getPreviewPath(), taskInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Flags only download-side nodes with mode all, changing the returned node objects; a null
     * array throws and is only logged.
     */
    protected void tempStartAllDownload() {
        try {
            TransNode[] taskNodes = FileTaskManager.getInstance().getCurrentTasks();

            for (TransNode node : taskNodes) {
                if (TransTypes.isDownload(node.type))
                    node.mode = FileNode.Type.all;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 一次执行全部开启
     */
    protected void execAll(int taskType) {
        // When SELECTION_MODE is false, the job waits 500 ms, flags every node with mode all and
        // resumes the download tasks; when it is true, the job only refreshes. The refresh in
        // finally runs in both cases and after any exception.
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ConfigUtil.TransConfig.SELECTION_MODE) {
                        Thread.sleep(500);
                        tempStartAll();
                        FileTaskManager.getInstance().resumeDownloadTasks();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    refersh();
                }

            }
        });
    }

    /**
     * execAll(2) only queues the job, so message 1073741829 with obj 3 leaves from the caller
     * thread and can reach handlers before the delayed resume has run.
     */
    public void execAll(){
        execAll(2);
        sendMessage(1073741829,Integer.valueOf(3));
    }

    /**
     * Same marking as tempStartAllDownload, applied to upload-side nodes only.
     */
    protected void tempStartAllUpload() {
        try {
            TransNode[] taskNodes = FileTaskManager.getInstance().getCurrentTasks();


            for (TransNode node : taskNodes) {
                if (TransTypes.isUpload(node.type))
                    node.mode = FileNode.Type.all;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every node with mode all, whatever its type.
     */
    protected void tempStartAll() {
        try {
            TransNode[] taskNodes = FileTaskManager.getInstance().getCurrentTasks();


            for (TransNode node : taskNodes) {
                node.mode = FileNode.Type.all;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 暂停
     */
    public void pauseTask(TransNode task, boolean isCurrent) {
        // A null task does nothing. Otherwise the cache entry is read before stopTask and passed
        // to onTaskPause even when it is null. A refresh then goes out with 2 for upload-side
        // nodes and 1 otherwise, and the record-package entry is finished.
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {
                if (task != null) {
                    String key = "";

                    if (TransTypes.isUpload(task.type) ) {
                        key = task.localPath + task.file.groupId;
                    } else {
                        key = task.file.id;
                    }
                    TransferTaskInfo taskInfo = TransferTaskCacheManager.getInstance().getTaskCache(task.type,key);
                    task.mode = FileNode.Type.all;
                    FileTaskManager.getInstance().stopTask(task.id, isCurrent);
                    callback.onTaskPause(taskInfo);

                    refreshTask( TransTypes.isUpload(task.type)
                            ?2:1);

                    RecordPackageUtils.getInstance().get("30300051").finishSimple(context, true);
                }
            }
        });

    }

    public void pauseTask(TransNode task) {
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {
                if (task != null) {
                    String key = "";

                    if (TransTypes.isUpload(task.type)) {
                        key = task.localPath + task.file.groupId;
                    } else {
                        key = task.file.id;
                    }
                    TransferTaskInfo taskInfo = TransferTaskCacheManager.getInstance().getTaskCache(task.type,key);
                    // Mode is set to all before the pause, unlike the searchByExt that startTask
                    // and startAll use when canExec refuses.
                    task.mode = FileNode.Type.all;

                    // Both branches pause the task and refresh. onTaskPause is called only when a
                    // cache entry exists and its status is pendding, so, for example, a running
                    // task is paused without that callback.
                    if(taskInfo != null && taskInfo.getMcsStatus() == McsStatus.pendding) {
                        FileTaskManager.getInstance().pauseTask(task.id);
                        callback.onTaskPause(taskInfo);

                        refreshTask( TransTypes.isUpload(task.type)
                                ?2:1);

                    }else {
                        FileTaskManager.getInstance().pauseTask(task.id);
                        refreshTask( TransTypes.isUpload(task.type)
                                ?2:1);
                    }

                    RecordPackageUtils.getInstance().get("30300051").finishSimple(context, true);
                }
            }
        });

    }

    /**
     * Types 2 and 8 clear the engine's upload cache, and 1 and 7 its download cache. Any other
     * type clears nothing but still sends 1073741864 with the type as obj.
     */
    public void hangupAllTaskWaitWiFi(int taskType) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                if (taskType == 2
                        || taskType == 8 ) {
                    FileTaskManager.getInstance().clearCacheByType(TransNode.Type.upload);
                } else if(taskType == 1
                        || taskType == 7 ){
                    FileTaskManager.getInstance().clearCacheByType(TransNode.Type.download);
                }

                sendMessage(1073741864, Integer.valueOf(taskType));
            }
        });

    }


    /**
     * The initial value 2 is always replaced by 2 or 1 from the isUpload check before the refresh.
     */
    public void hangupTask(TransNode task) {
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {
                if (task != null) {
                    String key = "";

                    if (TransTypes.isUpload(task.type)) {
                        key = task.localPath + task.file.groupId;
                    } else {
                        key = task.file.id;
                    }
                    TransferTaskInfo taskInfo = TransferTaskCacheManager.getInstance().getTaskCache(task.type,key);
                    task.mode = FileNode.Type.all;
                    int taskType = 2;
                    // Like pauseTask(TransNode), but the task is held with holdTask and a false
                    // flag; only a pendding cache entry triggers onTaskPause.
                    if(taskInfo != null && taskInfo.getMcsStatus() == McsStatus.pendding) {
                    FileTaskManager.getInstance().holdTask(task.id, false);
                        callback.onTaskPause(taskInfo);
                        taskType = TransTypes.isUpload(task.type)
                                ?2:1;

                    }else {
                        FileTaskManager.getInstance().holdTask(task.id, false);
                        taskType = TransTypes.isUpload(task.type)
                                ?2:1;
                    }
                    refreshTask( taskType);
                    RecordPackageUtils.getInstance().get("30300051").finishSimple(context, true);
                }
            }
        });

    }

    public void startTask(TransNode task) {
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {
                if (task != null) {
                    // With canExec true the engine starts the task with a true flag; otherwise the
                    // node is set to searchByExt and paused, the same treatment startAll gives
                    // when refused. The record-package entry and the refresh follow in both cases.
                    if (canExec()) {
                        FileTaskManager.getInstance().startTask(task.id, true);
                    } else {
                        task.mode = FileNode.Type.searchByExt;
                        FileTaskManager.getInstance().pauseTask(task.id);
                    }
                    RecordPackageUtils.getInstance().get("30300052").finishSimple(context, true);

                    refreshTask( TransTypes.isUpload(task.type)
                            ?2:1);
                }
            }
        });

    }

    /**
     * Skipped when StringUtils.isEmpty(contentid) holds. Every task whose file.id equals the id is started, not just
     * the first.
     */
    public void startTask(String contentid) {
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {

                if (!StringUtils.isEmpty(contentid)) {
                    TransNode[] tasks = FileTaskManager.getInstance().getCurrentTasks();

                    for (TransNode task : tasks) {
                        if (contentid.equals(task.file.id)) {
                            // When canExec is false a matching task is left untouched; unlike
                            // startTask(TransNode), it is not paused.
                            if (canExec()) {
                                FileTaskManager.getInstance().startTask(task.id, true);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * The engine delete runs before the cache lookup. The entry found is only read, not removed,
     * and is passed to onTaskDelete with the flags true and false; handlers then receive
     * 1073741831.
     */
    public void deleteTask(TransNode task) {
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {
                if (task != null) {
                    String key = "";

                    if (TransTypes.isUpload(task.type)) {
                        key = task.localPath + task.file.groupId;
                    } else {
                        key = task.file.id;
                    }
                    FileTaskManager.getInstance().deleteTask(new String[]{task.id});
                    TransferTaskInfo taskInfo = TransferTaskCacheManager.getInstance().getTaskCache(task.type,key);
                    callback.onTaskDelete(taskInfo,true,false);
                    sendEmptyMesage(1073741831);


                    RecordPackageUtils.getInstance().get("30300053").finishSimple(context, true);
                }
            }
        });
    }


    public void updateTaskIsCellularState(final TransNode task,final boolean isAllow4G){
        // Runs on a new thread from ThreadRunner instead of the pool, so it is not ordered against
        // pool jobs such as startAll.
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                FileTaskManager.getInstance().setResumable(task, isAllow4G);
            }
        });
    }

    public void updateTaskIsCellularState(final List<TransNode> taskList, final boolean isAllow4G){
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                FileTaskManager.getInstance().setResumable(taskList, isAllow4G);
            }
        });
    }


    /**
     * 执行删除所有的任务
     */
    public void deleteTasks(ArrayList<TransNode> tasks) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty list returns before any message. Otherwise handlers get
                // 1073741859, each node's cache entry and item are cleaned up one at a time, and
                // then the engine receives a single delete for all collected ids.
                if(tasks == null || tasks.isEmpty())
                    return;


                LogUtil.i(TAG,"transfer delete start:"+ (tasks == null ? 0 : tasks.size()));
                sendEmptyMesage(1073741859);

                ArrayList<String> futureIds = new ArrayList<String>();
                for (TransNode task : tasks) {
                    String key = "";
                    if (TransTypes.isUpload(task.type)) {
                        key = task.localPath + task.file.groupId;
                    } else {
                        key = task.file.id;
                    }

                    // A blank id is left out of the bulk delete, but the cache cleanup below still
                    // runs for that node.
                    if (!FileNameUtils.isBlank(task.id))
                        futureIds.add(task.id);

                    TransferTaskInfo cacheInfo = TransferTaskCacheManager.getInstance().getTaskCache(task.type,key);
                    if (cacheInfo != null) {

                        // A download-side entry only loses its download item, keyed by content id,
                        // and gets no onTaskDelete. An upload-side entry gets onTaskDelete with
                        // the flags false and true, and when it has a base its upload item is
                        // removed under the base's local path plus the node's groupId.
                        if (TransTypes.isDownload(cacheInfo.getNode().type)) {
                            TransferTaskManager.getInstance(context).removeDownloadItem(cacheInfo.getNode().type, cacheInfo.getContentId());
                                LogUtil.d("downloadItems", "onTaskDelete remove from downItes contentid: " + cacheInfo.getContentId());
                            } else {
                                callback.onTaskDelete(cacheInfo, false, true);
                                if (cacheInfo.getBase() != null) {
                                    TransferTaskManager.getInstance(context).removeUploadItem(cacheInfo.getNode().type, cacheInfo.getBase().getLocalPath() + cacheInfo.getNode().file.groupId);
                                }
                            }
                        // The task-cache entry is removed here, on this pool thread, before the
                        // bulk engine delete below.
                        TransferTaskManager.getInstance(context).removeCache(cacheInfo.getNode());

                    }
                }

                LogUtil.e(TAG,"transfer delete  removecache end");
                if (!futureIds.isEmpty()) {
                    String[] ids = new String[futureIds.size()];
                    futureIds.toArray(ids);

                    FileTaskManager.getInstance().deleteTask(ids);
                }

                // Sent through sendMessage(Message), so each handler gets a copy tagged with
                // TRANSFER_CLOUD; 1073741864 with obj -1 follows.
                Message msg = new Message();
                msg.what = 1073741860;
                sendMessage(msg);


                LogUtil.e(TAG,"transfer delete end");

                sendMessage(1073741864, Integer.valueOf(-1));
                RecordPackageUtils.getInstance().get("30300053").finishSimple(context, true);
            }
        });
    }

    /**
     * 执行删除所有的任务
     */
    public void deleteAllFileTask(int taskType, ArrayList<TransNode> tasks) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                // Null entries in the list are skipped. Each remaining node gets onTaskDelete with
                // the flags true and false, even when its cache entry is null, and no cache entry
                // or item is removed here. The engine then deletes the non-blank ids, with the
                // task type, in one call.
                if(tasks == null || tasks.isEmpty())
                    return;

                sendEmptyMesage(1073741859);

                ArrayList<String> futureIds = new ArrayList<String>();

                for (TransNode task : tasks) {
                    if(task == null)
                        continue;
                    String key = "";
                    if (TransTypes.isUpload(task.type)) {
                        key = task.localPath + task.file.groupId;
                    } else {
                        key = task.file.id;
                    }
                    TransferTaskInfo taskInfo = TransferTaskCacheManager.getInstance().getTaskCache(task.type,key);
                    callback.onTaskDelete(taskInfo,true,false);
                    if (!FileNameUtils.isBlank(task.id))
                        futureIds.add(task.id);
                }

                if (!futureIds.isEmpty()) {
                    String[] ids = new String[futureIds.size()];
                    futureIds.toArray(ids);

                    FileTaskManager.getInstance().deleteTaskIds(ids, taskType);
                }

                sendEmptyMesage(1073741860);
                RecordPackageUtils.getInstance().get("30300053").finishSimple(context, true);
            }
        });
    }

    public void deleteDownloadingTasks(String contentId) {
        // Runs on the caller thread and looks up the content id in both the download and the
        // group-share download caches; when both hold an entry, only the plain download one is
        // handled. The item and cache entry are removed here before deleteTask queues its pool
        // job, and handlers get 1073741864 with -1 right away.
        TransferTaskInfo cacheInfo = TransferTaskCacheManager.getInstance().getTaskCache(TransNode.Type.download,contentId);

        TransferTaskInfo cacheInfo1 = TransferTaskCacheManager.getInstance().getTaskCache(TransNode.Type.groupShareDownload,contentId);
        if(cacheInfo != null) {
            TransferTaskManager.getInstance(context).removeDownloadItem(cacheInfo.getNode().type, cacheInfo.getContentId());
            //清除备份的download状态缓存
            TransferTaskManager.getInstance(context).removeCache(cacheInfo.getNode());
            //移除download子任务
            deleteTask(cacheInfo.getNode());
            //更新状态
            sendMessage(1073741864, Integer.valueOf(-1));
        } else if(cacheInfo1 != null){
            TransferTaskManager.getInstance(context).removeDownloadItem(cacheInfo1.getNode().type, cacheInfo1.getContentId());
            //清除备份的download状态缓存
            TransferTaskManager.getInstance(context).removeCache(cacheInfo1.getNode());
            //移除download子任务
            deleteTask(cacheInfo1.getNode());
            //更新状态
            sendMessage(1073741864, Integer.valueOf(-1));
        }

    }

    /**
     * 删除任务缓存
     */
    public void removeCache(TransNode node) {
        // Derives the key from the node with the shared rule; a null node or file throws and is
        // only logged.
        try {
            String key = "";

            if (TransTypes.isUpload(node.type)) {
                key = node.localPath + node.file.groupId;
            } else {
                key = node.file.id;
            }

            TransferTaskCacheManager.getInstance().removeTaskCache(node.type,key);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 移除缓存
     */
    public void removeTaskCache(TransNode node, String itemEntityId) {

        // Uses the caller's key as given instead of deriving it, so the caller must pass the form
        // the entry was stored under, such as an upload preview path.
        if (node == null) {
            LogUtil.i(TAG, "removeTaskCache fail!  node cloud't be empty");
            return;
        }
        TransferTaskCacheManager.getInstance().removeTaskCache(node.type,itemEntityId);
    }



    /**
     * 获取是否有后台运行的任务
     */
    public boolean hasRunningTask() {
        // True as soon as any current task is running; a null or empty array gives false.
        TransNode[] tasks = FileTaskManager.getInstance().getCurrentTasks();
        if(tasks != null && tasks.length > 0) {
            for (TransNode item : tasks) {
                if (item.status == McsStatus.running) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取是否有后台下载的运行任务
     */
    public boolean hasRunningDownloadTask() {
        // Same as hasRunningTask, but counts only nodes whose type passes isDownloadKind.
        TransNode[] tasks = FileTaskManager.getInstance().getCurrentTasks();
        if(tasks != null && tasks.length > 0) {
            for (TransNode item : tasks) {
                if (TransTypes.isDownloadKind(item.type) && item.status == McsStatus.running) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when there are no tasks or when every task is paused or failed, and false once
     * one task has any other status. Example: paused and failed give true; paused and running give
     * false; an empty array gives true.
     */
    public boolean hasTaskAndNoPause(){
        TransNode[] fileNodes = FileTaskManager.getInstance().getCurrentTasks();
        if (null != fileNodes && fileNodes.length > 0) {
            boolean isPause = true;
            for (TransNode item : fileNodes) {
                if (item.status != McsStatus.paused && item.status != McsStatus.failed) {
                    isPause = false;
                    break;
                }
            }
            return isPause;
        } else {
           return true;
        }

    }

    /**
     * Type 3 returns true if any task exists; 2 checks isUpload, 1 isDownload, and any other
     * type gives false.
     */
    public boolean hasTask(int type) {

        // Any exception is logged and gives false.
        try {
            TransNode[] tasks = FileTaskManager.getInstance().getCurrentTasks();
            if(tasks != null && tasks.length > 0) {
                if (type != 3) {
                    for (TransNode item : tasks) {
                        if (type == 2) {
                            if (TransTypes.isUpload(item.type)) {
                                return true;
                            }
                        } else if (type == 1) {
                            if (TransTypes.isDownload(item.type)) {
                                return true;
                            }
                        }
                    }
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each current node is passed through getTaskInfo, which updates the cached entry in place; a
     * node without a cache entry adds null to this list.
     */
    public List<TransferTaskInfo> getTaskList() {

        List<TransferTaskInfo> tasks = new ArrayList<TransferTaskInfo>();
        try {
            TransNode[] fileNodes = FileTaskManager.getInstance().getCurrentTasks();
            if (null != fileNodes && fileNodes.length > 0) {
                for (TransNode item : fileNodes) {
                    TransferTaskInfo taskInfo = getTaskInfo(item);
                    tasks.add(taskInfo);
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return tasks;
    }

    public List<TransferTaskInfo> getTaskList(boolean isUpload) {

        List<TransferTaskInfo> tasks = new ArrayList<TransferTaskInfo>();
        try {
            TransNode[] fileNodes = FileTaskManager.getInstance().getCurrentTasks();
            // The length is read before the null check, so a null array throws here and the catch
            // returns an empty list.
            Log.e("TransferCloudUploadPrst", "getTaskList nodes.length: "+fileNodes.length);
            if (null != fileNodes && fileNodes.length > 0) {
                for (TransNode item : fileNodes) {
                    TransferTaskInfo taskInfo = null;
                    // Nodes of the other direction, and nodes without a cache entry, are left out
                    // of the result.
                    if (isUpload) {

                        if(TransTypes.isUpload(item.type)) {
                            taskInfo = getTaskInfo(item);
                            if (taskInfo == null) {
                                continue;
                            }

                            tasks.add(taskInfo);

                        }
                    }else{

                        if(TransTypes.isDownload(item.type)) {
                            taskInfo = getTaskInfo(item);
                            if (taskInfo == null) {
                                continue;
                            }

                            tasks.add(taskInfo);

                        }

                    }
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return tasks;
    }



    public        TransferTaskInfo getTransferDownloadTask(int taskType,String  contentId) {

        // Task type 1 reads the download cache and any other value reads the group-share download
        // cache; contentId is used as the key as given.
        TransNode.Type type = taskType == 1 ? TransNode.Type.download: TransNode.Type.groupShareDownload;

        TransferTaskInfo info = TransferTaskCacheManager.getInstance().getTaskCache(type,contentId);


        return info;
    }




    public        TransferTaskInfo getTransferTask(int taskType,String  name) {

        // Here type 0, not 2, selects the upload cache, and any other value selects the
        // group-share upload cache; name is used as the key as given.
        TransNode.Type type = taskType == 0 ? TransNode.Type.upload: TransNode.Type.groupShareUpload;

        TransferTaskInfo info = TransferTaskCacheManager.getInstance().getTaskCache(type,name);


        return info;
    }

    /**
     * Writes resumable, error.mcsCode and the node into the cached object in place, so every holder of that
     * TransferTaskInfo sees the change. Returns null when the node has no cache entry or when
     * anything throws.
     */
    public TransferTaskInfo  getTaskInfo(TransNode item) {
        TransferTaskInfo taskInfo = null;
        try {
            String key = "";
            if (TransTypes.isUpload(item.type)) {
                key = item.localPath + item.file.groupId;
            }else {
                key = item.file.id;
            }
            taskInfo = TransferTaskCacheManager.getInstance().getTaskCache(item.type,key);
            if (taskInfo == null) {
                return taskInfo;
            }
            // The cellular flag and error code are copied from the live node before the node
            // itself is stored, so readers of this entry see the engine's latest values.
            taskInfo.isAllowCellular = item.resumable;
            if (item.error != null) {
                taskInfo.setErrorCode(item.error.mcsCode);
            }
            taskInfo.setNode(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskInfo;
    }


    /**
     * Runs reloadTasks() before the caches are rebuilt and resumeUploadTasks() after the item maps and the init message.
     * isLogin is updated only as the last step of the job.
     */
    public void start(){
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,"excute start method to reload the transfer tasks");
                FileTaskManager.getInstance().reloadTasks();
                // initTasksCache rebuilds the cache from the reloaded nodes, and startAndAllItems
                // then records status 0 for each of them.
                initTasksCache();
                startAndAllItems();
                MessageCenter.getInstance().sendMessage(1073741869, 1);//初始化任务
                FileTaskManager.getInstance().resumeUploadTasks();
                refersh();
                // Written only after every step, so checkLogin calls made while this job runs
                // still see the value checkLogin set.
                isLogin = GlobalConfig.getInstance().isLogined(context);
            }
        });

    }

    /**
     * Sums file.size over tasks whose resumable is false; a null array throws.
     */
    public Long  getWaitWiFiTaskTotalSize() {
        Long totalSize = 0L;

        TransNode[] fileNodes = FileTaskManager.getInstance().getCurrentTasks();
        for (TransNode item : fileNodes) {
            // Example: nodes of size 100 and 40 with resumable false and one of size 60 with
            // resumable true give 140.
            if (!item.resumable) {
                totalSize += item.file.size;
            }

        }
        return totalSize;
    }


}
