/*
 * Builds the signed-in user's download list and starts, pauses, clears and restarts downloads,
 * checking the network first where needed. loadTransListDatas runs loadDownloadDatas on the cached
 * pool. That method reads in-progress and finished Progress records from DownloadManager, turns
 * them into DownloadTask objects with OkGoDownload.restore, and lays each group out as a header
 * row followed by one row per task. Start actions check connectivity and, on mobile data, may ask
 * for confirmation in a dialog first. Bulk work and database writes go to the fixed pool. The
 * shared preference flag "flag_mcs_sdk_download_setting" lets later mobile-data checks skip their
 * dialogs.
 */
package com.chinamobile.mcloud.sdk.trans.download;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.bean.TransListItemInfo;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoDownload;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadFileManager;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.trans.util.file.FileToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Used through getInstance. The holder class creates the single instance the first time it is
 * asked for, and JVM class initialisation makes that creation thread-safe.
 */
public class DownLoadUtil {
    private static final String TAG = "DownLoadUtils";

    /**
     * Cached pool, which creates threads on demand, used for loading list data and for waitNet.
     */
    public static ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Fixed pool of 15 threads for bulk start/pause, clearing and reDownload; further jobs queue
     * once all 15 threads are busy.
     */
    public static ExecutorService mDownloadFixedExecutor = Executors.newFixedThreadPool(15);

    /**
     * Volatile so that a list assigned on a worker thread by loadDownloadDatas is visible to
     * threads that call getTransListDatas.
     */
    private volatile List<TransListItemInfo> mTransLists = new ArrayList<>();

    /**
     * Both counts describe the most recent load, not the live database, and are plain ints read
     * without synchronization.
     */
    private int mDownloadingCount = 0;
    private int mDownloadedCount = 0;

    /**
     * The callback never runs when the context is null or no network is active. On mobile data
     * with download tips enabled, it runs only if the user taps the allow button. Otherwise it
     * runs at once. A null callback is allowed.
     */
    public static void checkNetBeforeDown(Context mActivity, String tip, DownCheckNetCallBack callBack){
        if(mActivity == null){
            Logger.e("DownLoadUtil","checkNetBeforeDown(...) context is null");
            return;
        }
        if(!NetworkUtil.isActiveNetworkAvaliable(mActivity)){
            // Shows the caller's tip, or the built-in text when the tip is null or empty.
            Toast.makeText(mActivity, TextUtils.isEmpty(tip)?"请检查网络":tip,Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the instance methods, this check ignores the stored allow flag, so the dialog can
        // appear even after the user has allowed mobile downloads.
        if(NetworkUtil.isMobileNetType(mActivity) && CloudSdkDialogUtil.isShowDownloadTips()){
            CloudSdkBaseDialog dialog = CloudSdkDialogUtil.createDownloadDialog(mActivity,"您当前正在使用移动网络，是否继续下载？",
                    "","取消",null,"允许下载",
                    view->{
                        if(callBack != null){
                            callBack.callBack();
                        }
                    },view->{

                    });

            dialog.show();
        }else {
            if(callBack != null){
                callBack.callBack();
            }
        }
    }

    /**
     * Runs from the mobile-data dialog in pauseOrStartDownloadTask. Storing the flag makes later
     * flag checks in this class skip their dialogs. It then starts this task and every task the
     * downloader holds.
     */
    private static void downloadByMobileNet(DownloadTask task){
        SharePreferencesUtil.putBoolean("flag_mcs_sdk_download_setting", true);
        task.start();
        OkGoDownload.getInstance().startAll();
    }

    /**
     * For N tasks this returns N+1 rows: a header carrying the first task, then one row per task,
     * each with transferFinish true and count downedCount. Example: tasks [a, b, c] with count 3
     * give header(a), a, b, c. A null or empty input gives an empty list with no header.
     */
    private List<TransListItemInfo> getDownloadFinishedTransList(List<DownloadTask> downloadedlist, int downedCount) {
        List<TransListItemInfo> downloadedList = new ArrayList<>();
        if (downloadedlist != null && downloadedlist.size() > 0) {
            Logger.i(TAG, "download 组装下载完成数据");
            boolean bFirst = true;
            TransListItemInfo headerItem = null;
            TransListItemInfo dataItem = null;
            for (DownloadTask task : downloadedlist) {
                // A header object is created on every pass, but only the first one is added.
                headerItem = new TransListItemInfo();
                dataItem = new TransListItemInfo();
                headerItem.setDownloadTask(task);
                dataItem.setDownloadTask(task);
                if (bFirst) {
                    headerItem.setHeader(true);
                    headerItem.setTransferFinish(true);
                    headerItem.setCount(downedCount);

                    downloadedList.add(headerItem);

                    dataItem.setHeader(false);
                    dataItem.setTransferFinish(true);
                    dataItem.setCount(downedCount);
                    bFirst = false;
                } else {
                    dataItem.setHeader(false);
                    dataItem.setTransferFinish(true);
                    dataItem.setCount(downedCount);
                }
                downloadedList.add(dataItem);
            }
        }
        return downloadedList;
    }

    /**
     * Same layout as the finished section, but every row has transferFinish false and carries
     * downingCount.
     */
    private List<TransListItemInfo> getDownloadingTransList(List<DownloadTask> downloadinglist, int downingCount) {
        List<TransListItemInfo> downingList = new ArrayList<>();

        if (downloadinglist != null && downloadinglist.size() > 0) {
            Logger.i(TAG, "download 组装下载中数据");
            boolean bFirst = true;
            TransListItemInfo headerItem = null;
            TransListItemInfo dataItem = null;
            for (DownloadTask task : downloadinglist) {
                headerItem = new TransListItemInfo();
                dataItem = new TransListItemInfo();
                headerItem.setDownloadTask(task);
                dataItem.setDownloadTask(task);
                if (bFirst) {
                    headerItem.setHeader(true);
                    headerItem.setTransferFinish(false);
                    headerItem.setCount(downingCount);

                    downingList.add(headerItem);

                    dataItem.setHeader(false);
                    dataItem.setTransferFinish(false);
                    dataItem.setCount(downingCount);
                    bFirst = false;
                } else {
                    dataItem.setHeader(false);
                    dataItem.setTransferFinish(false);
                    dataItem.setCount(downingCount);
                }

                downingList.add(dataItem);
            }
        }
        return downingList;
    }

    public static DownLoadUtil getInstance() {
        return DownLoadUtilsHolder.instance;
    }

    /**
     * Synchronized so that two concurrent loads cannot interleave the counter resets and the list
     * swap. The counters start at zero so that an empty database leaves both at zero. getUserInfo
     * is assumed non-null here.
     */
    private synchronized void loadDownloadDatas() {
        List<TransListItemInfo> transLists = new ArrayList<>();
        mDownloadingCount = 0;
        mDownloadedCount = 0;

        String userId = CloudSdkAccountManager.getUserInfo().getUserid();

        List<DownloadTask> downloadinglist = new ArrayList<>();
        List<DownloadTask> downloadedlist = new ArrayList<>();
        List<Progress> processing = DownloadManager.getInstance().getDownloading(userId);
        List<Progress> processed = DownloadManager.getInstance().getFinished(userId);

        if(processing != null && processing.size() > 0) {
            Logger.i(TAG,"download downloadinglist:" + processing.size());
            // The count comes from the number of stored records, and the rows come from the
            // restored tasks.
            downloadinglist = OkGoDownload.restore(processing);
            mDownloadingCount = processing.size();
        }

        if(processed != null && processed.size() > 0) {
            Logger.i(TAG,"download finishedlist:" + processed.size());
            downloadedlist = OkGoDownload.restore(processed);
            mDownloadedCount = processed.size();
        }

        // The in-progress section comes before the finished section, the same order that
        // resetDownloadTransListDatas produces.
        transLists.addAll(getDownloadingTransList(downloadinglist,mDownloadingCount));
        transLists.addAll(getDownloadFinishedTransList(downloadedlist,mDownloadedCount));
        // The finished list is assigned in one step, so readers see either the old list or the
        // complete new one.
        mTransLists = transLists;

        Logger.i(TAG,"download 组装数据完成 count="+ mTransLists.size());

    }

    /**
     * Moves the bulk pause or start off the caller's thread onto the fixed pool; isPauseAll picks
     * which one.
     */
    private static void startOrPauseAllDownloadTasksInThread(boolean isPauseAll) {
        mDownloadFixedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isPauseAll) {
                    OkGoDownload.getInstance().pauseAll();
                } else {
                    OkGoDownload.getInstance().startAll();
                }
            }
        });

    }

    /**
     * When isFinished is true, the finished records (status 5) are deleted from the database; when
     * false, every unfinished task is removed through the downloader. Either way the work is only
     * queued.
     */
    public void clearAllDownloadTask(boolean isFinished) {
        if(isFinished){
            mDownloadFixedExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // 5: finished
                    DownloadManager.getInstance().delete(5);
                }
            });
        }else {
            mDownloadFixedExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    OkGoDownload.getInstance().removeAllNoFinish();
                }
            });
        }

        // Sent on the calling thread without waiting for the queued removal to run.
        TransferUtil.sendUploadNotifyEvent(EventTag.UPDATE_UPLOAD, EventTag.TRANSFER_ACTION);
    }

    /**
     * When the local file is to be kept, the task is paused before it is removed; otherwise it is
     * removed directly.
     */
    public void clearSingleDownloadTask(DownloadTask task,boolean isDeleteFile) {
        if(!isDeleteFile){
            task.pause();
        }
        task.removeSingeTask();
    }

    public void clearTransListData() {
        // Clears the list in place. getTransListDatas hands out this same object, so any caller
        // holding it sees it empty.
        mTransLists.clear();
        Logger.d("TAG","clear TransList Data");
    }

    public int getDownloadedCount() {
        return mDownloadedCount;
    }

    /**
     * Queries the database on every call, unlike getDownloadedCount, which returns the last loaded
     * count.
     */
    public List<DownloadTask> getDownloadedTask() {
        String username = CloudSdkAccountManager.getUserInfo().getUserid();
        return OkGoDownload.restore(DownloadManager.getInstance().getFinished(username));
    }

    public int getDownloadingCount() {
        return mDownloadingCount;
    }

    /**
     * Queries the in-progress records fresh from the database on every call, unlike
     * getDownloadingCount.
     */
    public List<DownloadTask> getDownloadingTask() {
        String username = CloudSdkAccountManager.getUserInfo().getUserid();
        return OkGoDownload.restore(DownloadManager.getInstance().getDownloading(username));
    }

    /**
     * 根据云盘端contentId判断本地是否存在对应文件, 存在并返回文件路径, 不存在则返回空
     */
    public String getFilePathByContentId(String contentId) {
        // Returns "" when there is no user id, contentId is empty, or there are no records.
        // Otherwise it returns the path of the first record whose contentId matches and whose file
        // still exists, so a record whose file was deleted is skipped and a later match can still
        // be returned.
        UserInfo mUserInfo = CloudSdkAccountManager.getUserInfo();
        if (mUserInfo == null || mUserInfo.getUserid() == null) {
            return "";
        }
        if(StringUtil.isEmpty(contentId)){
            return "";
        }
        // getAll takes no user id, unlike the per-user loaders used elsewhere in this class.
        List<Progress> downloadFiles = DownloadFileManager.getInstance().getAll();
        if (downloadFiles == null || downloadFiles.isEmpty()) {
            return "";
        }
        for (Progress progress : downloadFiles) {
            if (contentId.equals(progress.contentId) && FileToolUtil.exists(progress.filePath)) {
                return progress.filePath;
            }
        }
        return "";
    }

    public List<TransListItemInfo> getTransListDatas() {
        // Returns the live list itself, not a copy.
        return mTransLists;
    }

    /**
     * 加载离线下载数据
     */
    public void loadTransListDatas(final LoadCallBack callBack) {
        // Both the load and the callback run on a cached-pool thread, so the callback must switch
        // to the main thread before touching views. A null callBack makes run throw after the load
        // finishes.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DownLoadUtil.this.loadDownloadDatas();
                callBack.callBack(DownLoadUtil.this.getTransListDatas());
            }
        });
    }


    /**
     * Pausing skips every check. Resuming needs a connected network, or only a toast is shown. On
     * mobile data without the stored flag and with tips enabled, only the dialog's allow button
     * starts all tasks, and it does not store the flag, so the dialog appears again the next time.
     */
    public void pauseOrStartAllDownloadTasks(Context mActivity, boolean pauseAll) {
        if (!pauseAll) {
            if (!NetworkUtil.isActiveNetworkConnected(mActivity)) {
                Toast.makeText(mActivity, ResourcesUtil.getString(R.string.txt_trans_net_error_tips), Toast.LENGTH_SHORT).show();

                return;
            }

            if (!SharePreferencesUtil.getBoolean("flag_mcs_sdk_download_setting", false)
                    && NetworkUtil.isMobileNetType(mActivity) && CloudSdkDialogUtil.isShowDownloadTips()) {
                CloudSdkBaseDialog dialog = CloudSdkDialogUtil.createDownloadDialog(mActivity,
                        ResourcesUtil.getString(R.string.txt_trans_dialog_download_content),
                        "", ResourcesUtil.getString(R.string.txt_trans_cancel), null,
                        ResourcesUtil.getString(R.string.txt_trans_allow_download),
                        v -> startOrPauseAllDownloadTasksInThread(pauseAll),
                        v -> {
                        });
                dialog.show();

                return;
            }
        }
        startOrPauseAllDownloadTasksInThread(pauseAll);
    }

    /**
     * A task in LOADING, WAITING or NONE counts as active and goes down the pause branch; any
     * other status goes down the resume branch.
     */
    public void pauseOrStartDownloadTask(Context mActivity, DownloadTask task) {
        //下载任务处于进行状态或者等待状态时 (2: loading, 1: waiting, 0: none)
        if (task.progress.status == Progress.LOADING || task.progress.status == Progress.WAITING || task.progress.status == Progress.NONE) {
            // Without the stored flag, on mobile data with tips enabled, the pause waits for the
            // dialog's allow button; otherwise the task pauses right away.
            if (!SharePreferencesUtil.getBoolean("flag_mcs_sdk_download_setting", false)
                    && NetworkUtil.isMobileNetType(mActivity) && CloudSdkDialogUtil.isShowDownloadTips()) {
                CloudSdkBaseDialog dialog = CloudSdkDialogUtil.createDownloadDialog(mActivity,
                        ResourcesUtil.getString(R.string.txt_trans_dialog_download_content),
                        "", ResourcesUtil.getString(R.string.txt_trans_cancel), null,
                        ResourcesUtil.getString(R.string.txt_trans_allow_download),
                        v -> task.pause(),
                        v -> {
                        });
                dialog.show();
            } else {
                task.pause();
            }
        } else {
            // Resuming needs a connected network; otherwise a toast is shown and the task stays as
            // it is.
            if (!NetworkUtil.isActiveNetworkConnected(mActivity)) {
                Toast.makeText(mActivity, ResourcesUtil.getString(R.string.txt_trans_net_error_tips), Toast.LENGTH_SHORT).show();

                return;
            }

            // Raises the task's priority by one on each manual resume. Example: a priority of 0
            // becomes 1, and the next resume makes it 2.
            int nextPriority = task.progress.priority +1;
            Logger.i(TAG,"pauseOrStartDownloadTask---priority-->"+nextPriority);
            task.priority(nextPriority);
            // This check does not consult isShowDownloadTips, so on mobile data the dialog appears
            // whenever the flag is unset. Confirming goes through downloadByMobileNet, which
            // stores the flag and starts all tasks; there is no cancel handler.
            if (!SharePreferencesUtil.getBoolean("flag_mcs_sdk_download_setting", false)
                    && NetworkUtil.isMobileNetType(mActivity)) {
                CloudSdkDialogUtil.createCustomDialog(mActivity, ResourcesUtil.getString(R.string.txt_trans_dialog_title),
                        ResourcesUtil.getString(R.string.txt_trans_dialog_download_content),
                        ResourcesUtil.getString(R.string.txt_trans_allow_download),
                        v -> downloadByMobileNet(task),
                        ResourcesUtil.getString(R.string.txt_trans_cancel),
                        null).show();
            } else {
                task.start();
            }
        }
    }

    /**
     * Restarts the user's stored failed downloads, but only when the downloader reports it is not
     * running. It returns early when there is no user id.
     */
    public void reDownload(){
        final UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        if(userInfo == null || userInfo.getUserid() == null) {
            return;
        }
        mDownloadFixedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isdown = OkGoDownload.getInstance().isRunning();
                    Logger.i("reDownload", "isDownloading----->" + isdown);
                    if(isdown) {
                        return;
                    }
                    if (userInfo == null) {
                        return;
                    }
                    String username = userInfo.getUserid();
                    // The records come from getDownloadingExceptionWithNetError for this user.
                    List<Progress> list = DownloadManager.getInstance().getDownloadingExceptionWithNetError(username);

                    List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
                    List<Progress> progressList = new ArrayList<Progress>();
                    for (int i = 0; i < list.size() && userInfo != null; i++) {
                        Progress progress = list.get(i);
                        Logger.i("su", "reDownload---->" + progress.isAuto);
                        // Each restored task has its speed, auto flag, network-exception flag and
                        // priority reset to zero and its status left at WAITING, and is then
                        // started.
                        DownloadTask task = OkGoDownload.restore(progress);
                        task.progress.status = Progress.NONE;
                        task.progress.speed = 0;
                        task.progress.status = Progress.WAITING;
                        task.progress.isAuto = 0;
                        task.progress.netWorkException = 0;
                        task.progress.priority = 0;
                        task.startAll();
                        downloadTaskList.add(task);
                        progressList.add(progress);
                    }

                    Logger.i("su","downloadTaskList---size->"+downloadTaskList.size());

                    // The database and listeners are touched only when at least one record was
                    // restarted; listeners get an UpdateNotifyEvent with value 1.
                    if(progressList.size()>0) {
                        DownloadManager.getInstance().updateAll(progressList);
                        TransferUtil.sendDownloadNotifyEvent(new UpdateNotifyEvent(1), EventTag.TRANSFER_ACTION);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Regroups rows by each task's current status, producing an in-progress section followed by a
     * finished section. The input is copied before the loop, but the rows themselves are changed
     * in place. Example: header(a, loading), a, b(finished) gives header(a) with count 1, a, then
     * a new header(b) with count 1, b.
     */
    public List<TransListItemInfo> resetDownloadTransListDatas(List<TransListItemInfo> dataArrayList) {
        List<TransListItemInfo> datasets = new ArrayList<>();
        List<TransListItemInfo> downingResultlist = new ArrayList<>();
        List<TransListItemInfo> downedResultlist = new ArrayList<>();

        TransListItemInfo downingHeaderData = null;
        TransListItemInfo downedHeaderData = null;

        List<TransListItemInfo> tempList = new ArrayList<>();
        tempList.addAll(dataArrayList);
        if (tempList.size() > 0) {
            for (TransListItemInfo itemdata : tempList) {
                // 5: finished
                int status = itemdata.getDownloadTask().progress.status;
                // A header is sorted by the status of the task it carries; if several headers fall
                // into the same group, the last one wins.
                if (itemdata.isHeader()) {
                    if (status != Progress.FINISH) {
                        downingHeaderData = itemdata;
                        downingHeaderData.setHeader(true);
                        downingHeaderData.setTransferFinish(false);
                    } else if (status == Progress.FINISH) {
                        downedHeaderData = itemdata;
                        downedHeaderData.setHeader(true);
                        downedHeaderData.setTransferFinish(true);
                    }
                } else {
                    if (status != Progress.FINISH) {
                        itemdata.setHeader(false);
                        itemdata.setTransferFinish(false);

                        downingResultlist.add(itemdata);
                    } else if (status == Progress.FINISH) {
                        itemdata.setHeader(false);
                        itemdata.setTransferFinish(true);
                        downedResultlist.add(itemdata);
                    }
                }
            }

            // A section is output only when it has data rows, so a header with no rows is dropped.
            // A missing header is created from the first row's task, and the count is set to the
            // number of rows.
            if (downingResultlist.size() > 0) {
                if (downingHeaderData == null) {
                    downingHeaderData = new TransListItemInfo();
                    downingHeaderData.setHeader(true);
                    downingHeaderData.setTransferFinish(false);

                    downingHeaderData.setDownloadTask(downingResultlist.get(0).getDownloadTask());
                }
                downingHeaderData.setCount(downingResultlist.size());
                datasets.add(downingHeaderData);
                datasets.addAll(downingResultlist);
            }

            if (downedResultlist.size() > 0) {
                if (downedHeaderData == null) {
                    downedHeaderData = new TransListItemInfo();
                    downedHeaderData.setHeader(true);
                    downedHeaderData.setTransferFinish(true);

                    downedHeaderData.setDownloadTask(downedResultlist.get(0).getDownloadTask());
                }
                downedHeaderData.setCount(downedResultlist.size());
                datasets.add(downedHeaderData);
                datasets.addAll(downedResultlist);
            }
        }
        return datasets;
    }

    /**
     * Builds column values from the progress with buildUpdateContentValues and writes them to the
     * DownloadFileManager record keyed by progress.tag.
     */
    public void updateDownloadFileDatabase(Progress progress) {
        ContentValues values = Progress.buildUpdateContentValues(progress);
        DownloadFileManager.getInstance().update(values, progress.tag);
    }

    /**
     * Empties the downloader's queue of pending runnables, so waiting work does not start. Any
     * task not in ERROR, FINISH or PAUSE is then marked ERROR with speed zero, a fixed result code
     * in both code fields and the auto flag cleared. Its runnable is removed, and the changed
     * records are saved in one batch.
     */
    public void waitNet() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OkGoDownload.getInstance().getThreadPool().getExecutor().getQueue().clear();
                Map<String, DownloadTask> taskMap = OkGoDownload.getInstance().getTaskMap();
                List<Progress> updateList = new ArrayList<>();
                // Locks the task map while iterating, so other code that synchronizes on the same
                // map cannot change it during the loop.
                synchronized (taskMap) {
                    for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
                        DownloadTask task = entry.getValue();
                        if (task == null) {
                            Logger.w(TAG, "can't find task with tag = " + entry.getKey());
                        } else {
                            // 4: error, 5: finished, 3: paused
                            if (task.progress.status != Progress.ERROR
                                    && task.progress.status != Progress.FINISH
                                    && task.progress.status != Progress.PAUSE) {
                                task.progress.speed = 0;
                                task.progress.status = Progress.ERROR;
                                task.progress.resultCodeGetURl = "00009999";
                                task.progress.resultCode = "00009999";
                                task.progress.isAuto = 0;
                                updateList.add(task.progress);
                                task.removeRunnable();
                            }
                        }
                    }
                }
                // Called even when no task changed, with an empty list.
                DownloadManager.getInstance().updateAll(updateList);

            }
        });
    }

    /**
     * Called by checkNetBeforeDown once the network checks, or the dialog, allow the download.
     */
    public interface DownCheckNetCallBack{
        void callBack();
    }

    /**
     * Receives the freshly built rows on the loader's worker thread, not the main thread.
     */
    public interface LoadCallBack {
        void callBack(List<TransListItemInfo> datas);
    }

    /**
     * The instance field is initialised when this nested class is first used, which happens inside
     * getInstance.
     */
    private static class DownLoadUtilsHolder {
        private static DownLoadUtil instance = new DownLoadUtil();
    }

}
