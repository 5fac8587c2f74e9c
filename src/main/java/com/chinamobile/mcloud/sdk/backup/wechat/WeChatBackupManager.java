/*
 * Drives automatic backup of WeChat files to the cloud as a process-wide singleton. Local file
 * lists from WechatLocalFileFilterUtils pass through addBackup, which drops files already queued,
 * missing or empty, records the rest in LocalFileTable and queues them on WechatBackupTask. Login,
 * auto-backup setting, network, Wi-Fi-only setting and battery decide whether the queue runs,
 * pauses or stops, and each outcome is written to WeChatBackupStatusManager and announced through
 * MessageCenter. Task callbacks report back through updateSuccess and updateFail, which count
 * results, derive overall progress and close the run when the queue is empty. start must run
 * first, since init sets the context that the other methods read.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.manager.NewContentManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.LocalFileInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.huawei.mcs.common.thread.TaskExecutor;
import com.huawei.mcs.ability.net.NetConstant;
import com.huawei.mcs.ability.net.NetInfo;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.helper.TransCache;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.tep.utils.StringUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class WeChatBackupManager
{
    private static final String TAG = "WeChatBackupManager";

    /**
     * Root catalog id stored on every LocalFileInfo row that transferValidData builds.
     */
    private static final String DEFAULT_WECHAT_BACKUP_RID = "defaule_wechat_backup_rid";

    /**
     * Pause reasons passed to pause; setBackupPauseStatus maps each one to a tip string resource.
     */
    public static final int PAUSE_NO_WIFI = 1;
    public static final int PAUSE_NO_NETWORK = 2;
    public static final int PAUSE_NO_SPACE = 3;
    public static final int PAUSE_LOW_BATTERY = 4;

    @IntDef(value = {
            PAUSE_NO_WIFI,
            PAUSE_NO_NETWORK,
            PAUSE_NO_SPACE,
            PAUSE_LOW_BATTERY
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReasonPause
    {
    }

    /**
     * Remote folder paths, one for each backup category, grouped by the WechatBackupRPath
     * annotation below.
     */
    public static final String WECHAT_IMAGE_REMOTE_PATH = "来自微信备份/图片";
    public static final String WECHAT_VEDIO_REMOTE_PATH = "来自微信备份/视频";
    public static final String WECHAT_DOCUMENT_REMOTE_PATH = "来自微信备份/文档";
    public static final String WECHAT_OTHER_REMOTE_PATH = "来自微信备份/其他";

    @StringDef({
            WECHAT_IMAGE_REMOTE_PATH,
            WECHAT_VEDIO_REMOTE_PATH,
            WECHAT_DOCUMENT_REMOTE_PATH,
            WECHAT_OTHER_REMOTE_PATH
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface WechatBackupRPath
    {
    }

    /**
     * Created once by init and handed to WechatBackupTask together with this manager.
     */
    private WechatBackupCallback callback;
    /**
     * File types currently selected for backup; "other" is held as FileNode.Type.all. Rebuilt from
     * config by init, edited by the add and remove methods, and cleared by stop.
     */
    private HashSet<FileNode.Type> backupTypes = new HashSet<>();


    /**
     * Success and failure counts for the current run; calcOverallProgress adds them to get the
     * finished count, and setBackupCompleteStatus resets them.
     */
    private int sucesss;
    private int fail;

    /**
     * Number of files queued in this run, not bytes; addBackup adds to it and it returns to 0 when
     * the queue empties.
     */
    private float totalSize;
    /**
     * Overall progress as a fraction from 0 to 1; addBackup sets it to -1 so the next calculation
     * always replaces it.
     */
    private float progress;
    private Context context;
    /**
     * Time of the last progress message, used to send at most one every 3000 ms.
     */
    private long lastReportProgressTime = 0;

    private WeChatBackupManager() {
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static class SingletonHolder{
        private static final WeChatBackupManager INSTANCE = new WeChatBackupManager();
    }
    public static WeChatBackupManager getInstance(){
        return WeChatBackupManager.SingletonHolder.INSTANCE;

    }

    /**
     * Takes the application's global context, builds the callback only on the first call,
     * recomputes the selected types from config and binds this manager and the callback to
     * WechatBackupTask.
     */
    private void init(){
        context = CloudSdkApplication.getInstance().getGlobalContext();
        if (callback==null){
            callback = new WechatBackupCallback(context);
        }
        initBackupTypes();
        WechatBackupTask.getInstance().init(this, callback);
    }

    /**
     * Each of the four config flags adds its type when set and removes it otherwise, so repeated
     * calls always mirror the stored settings.
     */
    private void initBackupTypes() {
        if (WeChatBackupConfig.hasBackupImageFileType(context)) {
            backupTypes.add(FileNode.Type.photo);
        } else {
            backupTypes.remove(FileNode.Type.photo);
        }

        //视频
        if (WeChatBackupConfig.hasBackupVideoFileType(context)) {
            backupTypes.add(FileNode.Type.video);
        } else {
            backupTypes.remove(FileNode.Type.video);
        }

        //文档
        if (WeChatBackupConfig.hasBackupDocFileType(context)) {
            backupTypes.add(FileNode.Type.document);
        } else {
            backupTypes.remove(FileNode.Type.document);
        }
        //其他
        if (WeChatBackupConfig.hasBackupOtherFileType(context)) {
            backupTypes.add(FileNode.Type.all);
        } else {
            backupTypes.remove(FileNode.Type.all);
        }
    }

    /**
     * The types are taken out of backupTypes at once on the caller's thread; dropping their queued
     * tasks and recomputing state run later on a pool thread.
     */
    public void removeBackupByTypes(List<FileNode.Type> filterTypes){
        LogUtil.i(TAG,"wechat backup removeBackupByTypes");

        if (filterTypes==null||filterTypes.isEmpty()){
            LogUtil.i(TAG, "wechat backup removeBackupByTypes empty,so no need filter");
            return;
        }

        for (FileNode.Type type : filterTypes) {
            LogUtil.i(TAG, "wechat backup removeBackupByTypes type:" + type);
            this.backupTypes.remove(type);
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Order matters: tasks are filtered first, so the remaining count, the progress
                // check and the condition check all see the smaller queue.
                WechatBackupTask.getInstance().filterTaskByTypes(filterTypes);
                backupTypeHasChanged();
                // Passing the current progress as the single-file part means an emptied queue is
                // treated as finished and closes the run.
                calcOverallProgress(WeChatBackupManager.this.progress);
                handleBackupByCondition();
            }
        });

    }

    /**
     * Only a type not yet selected triggers a pass; a type that is already present is skipped.
     */
    public void addBackupByTypes(List<FileNode.Type> types){
        LogUtil.i(TAG, "wechat backup addBackupByTypes");
        if (types==null||types.isEmpty()){
            LogUtil.i(TAG, "wechat backup addBackupByTypes empty");
            return ;
        }

        for (FileNode.Type type : types) {
            LogUtil.i(TAG, "wechat backup addBackupByTypes type:" + type);
            if (!backupTypes.contains(type)) {
                backupTypes.add(type);
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The whole types list goes to the filter, not just the current type, and
                        // addBackup skips any file that is already queued.
                        addBackup(WechatLocalFileFilterUtils.addBackupByTypes(context, types));
                        backupTypeHasChanged();
                    }
                });
            }
        }

    }

    /**
     * Publishes the queue length as the remaining count after the selected types change.
     */
    private void backupTypeHasChanged() {
        int leftTaskCount = WechatBackupTask.getInstance().getCurTaskLst().length;
        WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(leftTaskCount);
        MessageCenter.getInstance().sendEmptyMessage(1224736772);
    }

    /**
     * init runs on the caller's thread before the pool task, so context and the task binding are
     * set before any file is scanned.
     */
    public void start(){
        LogUtil.i(TAG, "wechat backup start");
        init();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isAutoBackup = WeChatBackupConfig.hasOpenAutoBackup(context);
                LogUtil.i(TAG, "wechat backup start isAutoBackup:" + isAutoBackup);
                if (isAutoBackup) {
                    addBackup(WechatLocalFileFilterUtils.getWeChatLists(context));
                    tryExecByCondition();
                }
            }
        });
    }

    /**
     * Checks run in this order: login, auto-backup on, files present, network up, battery, then
     * Wi-Fi or mobile allowed. Example: Wi-Fi-only on and mobile data connected gives
     * PAUSE_NO_WIFI; with no network at all, Wi-Fi-only on still gives PAUSE_NO_WIFI and off gives
     * PAUSE_NO_NETWORK.
     */
    private void tryExecByCondition() {

        if (!GlobalConfig.getInstance().isLogined(context)) {
            return;
        }

        boolean isOnlyWifi = ConfigUtil.getWeChatBackupOnlyWifiSet(context);
        List<FileNode> list = WechatLocalFileFilterUtils.getWeChatLists(context);
        if (WeChatBackupConfig.hasOpenAutoBackup(context)) {
            if (list != null && list.size() > 0) {
                if (NetworkUtil.checkNetworkV2(context)) {
                    if (isLowBattery()) {
                        pause(PAUSE_LOW_BATTERY);
                    } else if (NetworkUtil.isWifi(context) || !isOnlyWifi) {
                        // Unlike handleBackupByCondition, which calls resume, this path starts the
                        // queue through exec.
                        setBackupStartStatus();
                        WechatBackupTask.getInstance().exec();
                    } else {
                        pause(PAUSE_NO_WIFI);
                    }
                } else {
                    int pauseStatus = isOnlyWifi ? PAUSE_NO_WIFI : PAUSE_NO_NETWORK;
                    pause(pauseStatus);
                }
            } else {
                // With auto-backup on but no WeChat files found, the run is marked stopped and the
                // stop info is set to the waiting text.
                WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                MessageCenter.getInstance().sendEmptyMessage(1224736773);
                WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
            }
        }
    }

    /**
     * An empty queue reports the stopped state; otherwise the status becomes running and the queue
     * length becomes the remaining count.
     */
    private void setBackupStartStatus() {
        if (WechatBackupTask.getInstance().getCurTaskLst().length == 0) {
            // 无可备份的文件
            WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
            MessageCenter.getInstance().sendEmptyMessage(1224736773);
            WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
        } else {
            WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACK_UP_TASK_RUNNING);
            // 更新剩余上传文件数目
            WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(WechatBackupTask.getInstance().getCurTaskLst().length);
            MessageCenter.getInstance().sendEmptyMessage(1224736768);
        }
    }

    /**
     * Runs on a pool thread and does nothing while auto-backup is off, so a pause never changes
     * the state of a disabled backup.
     */
    public void pause(final int reason){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i(TAG,"wechat backup pause 暂停自动备份:"+reason);
                    boolean auto = WeChatBackupConfig.hasOpenAutoBackup(context);
                    if (!auto) {
                        LogUtil.i(TAG,"wechat backup pause 自动备份关闭状态，无需暂停");
                        return;
                    }
                    // The task queue is paused before the status changes, so the pause message is
                    // sent only after the work has stopped.
                    WechatBackupTask.getInstance().pause();
                    setBackupPauseStatus(reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns the reason into a localized tip, then marks the status paused, stores the tip and
     * sends the pause message.
     */
    private void setBackupPauseStatus(@ReasonPause int reason) {
        String tips = "";

        switch (reason) {
            case PAUSE_LOW_BATTERY:
                tips = context.getString(R.string.wechat_backup_pause_tip_low_battery);
                break;
            case PAUSE_NO_NETWORK:
                tips = context.getString(R.string.wechat_backup_pause_tip_no_network);
                break;
            case PAUSE_NO_SPACE:
                tips = context.getString(R.string.wechat_backup_pause_tip_no_space);
                break;
            case PAUSE_NO_WIFI:
                tips = context.getString(R.string.wechat_backup_pause_tip_no_wifi);
                break;

        }

        WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_PAUSE);
        WeChatBackupStatusManager.getInstance().setBackupPauseInfo(tips);
        MessageCenter.getInstance().sendEmptyMessage(1224736770);
    }

    /**
     * Sets the start status first, then starts every listed task; only the first startTask call
     * gets isFirst true.
     */
    public void resume(){
        LogUtil.i(TAG,"wechat backup resume");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isAutoBackup = WeChatBackupConfig.hasOpenAutoBackup(context);

                    if (isAutoBackup) {
                        LogUtil.i(TAG, "wechat backup resume start");
                        setBackupStartStatus();

                        TransNode[] nodes = WechatBackupTask.getInstance().list();
                        if (nodes != null) {

                            boolean isFirst = true;
                            int length = nodes.length;
                            for (int i = 0; i < length; ++i) {
                                TransNode node = nodes[i];

                                WechatBackupTask.getInstance().startTask(node.id, isFirst);

                                isFirst = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The first message goes out before any cancelling, and the reset and final message sit
     * outside the try, so they run even when cancelling throws.
     */
    public void stop(){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MessageCenter.getInstance().sendEmptyMessage(1224736775);
                try {
                    LogUtil.i(TAG,"wechat backup stop 停止自动备份");
                    TransNode[] nodes = WechatBackupTask.getInstance().list();
                    if (nodes == null ) {
                        LogUtil.i(TAG,"wechat backup stop 无任务需停止");
                        return;
                    }
                    for (TransNode node : nodes) {
                        // Tasks with a blank id are skipped, since removal and cancelling go by
                        // id.
                        if(StringUtils.isBlank(node.id)){
                            continue;
                        }
                        // Each task leaves the in-memory list before it is cancelled.
                        WechatBackupTask.getInstance().removeTaskInMem(node.id);
                        WechatBackupTask.getInstance().cancelTask(node);
                    }
                    // Clearing the selected types means later scans pick nothing until init or
                    // addBackupByTypes fills the set again.
                    backupTypes.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WeChatBackupStatusManager.getInstance().reSet();
                MessageCenter.getInstance().sendEmptyMessage(1224736776);
            }
        });



    }

    /**
     * Synchronized: passes run on pool threads (each change of the WeChat folders starts one), and a pass
     * filters out the files already queued, so a second pass must see what the first one queued.
     */
    public synchronized void addBackup(List<FileNode> dataList){

        if(dataList==null){
            LogUtil.i(TAG,"wechat backup addBackup 需备份数据为空");
            return;
        }

        LogUtil.i(TAG,"wechat backup addBackup 需备份数据："+(dataList==null?0:dataList.size()));

        // Both filters remove entries from the caller's list, so the list that is queued and
        // counted below holds only new, valid files.
        filterBackupingData(dataList);

        // Returns null when the filtered list is empty, and that null is passed on to
        // insertLocalFiles.
        ArrayList<LocalFileInfo> fileInfos = transferValidData(context,dataList);

        LocalFileTable.insertLocalFiles(context,fileInfos);

        // Setting -1 makes the next calculation replace progress even when the new fraction is
        // lower than before this batch.
        progress = -1;
        // Each call queues its files under a new random id.
        String fsid = UUID.randomUUID().toString();
        // The array size is the filtered list's size, or 0 when it is empty.
        FileNode[] nodes = dataList.toArray(new FileNode[dataList != null && !dataList.isEmpty() ? dataList.size() : 0]);
        WechatBackupTask.getInstance().addTasks(nodes, null,
                TransNode.Type.weChatUpload, FileNode.Type.all, fsid);

        // Grows by the files queued now; for example 4 files in a first pass and 6 in a second
        // make 10 before any result.
        totalSize += dataList.size();
        // A stopped manager checks the conditions again, so new files start uploading without a
        // separate start call.
        if (WeChatBackupStatusManager.getInstance().getBackupStatus() == WeChatBackupStatusManager.BACKUP_TASK_STOP) {
            tryExecByCondition();
        }
    }

    public boolean isLowBattery() {
        return false;
    }

    public void updateProgress(TransNode node,float progress){

    }

    /**
     * The count rises before the null check, so a null node still counts toward progress and
     * completion.
     */
    public void updateSuccess(TransNode node){
        sucesss = sucesss+1;
        calcOverallProgress(0);
        if(node==null){
            LogUtil.w(TAG,"wechat updateSuccess,the node is null");
            return;
        }
        // Sets both state columns of this file's row to 1 and removes its path from the transfer
        // cache.
        LocalFileTable.updateFileState(context,node.localPath,1,1);
        TransCache.getInstance().remove(node.localPath);
        // The new-content record is added only when the upload returned a non-blank cloud file id,
        // under the catalog from getCatalogId.
        if (node!=null&&node.file!=null&&FileNameUtils.isNotBlank(node.file.id)){
            NewContentManager.getInstance(context,ConfigUtil.getPhoneNumber()).addNewContent(node.file.id,getCatalogId());
        }
    }

    /**
     * Joins the stored user id with the same fixed suffix that transferValidData writes to each
     * queued file's parentId.
     */
    @NonNull
    private String getCatalogId() {
        return LocalConfigUtil.getString(context,"user_nd_id")+"00019700101000000001";
    }

    /**
     * Counts the failure first; the local row is deleted only when the file no longer exists, so a
     * row for a file still on disk is kept.
     */
    public void updateFail(TransNode node){
        fail = fail+1;
        calcOverallProgress(0);
        if(node==null){
            LogUtil.w(TAG,"wechat updateFail,the node is null");
            return;
        }
        File file = new File(node.localPath);
        if(!file.exists()){
            LocalFileTable.deleteFileByPath(context,node.localPath);
        }

    }

    /**
     * Finished fraction = (singleProgress + successes + failures) / totalSize, kept only when it
     * beats the stored value and capped at 1. Example: totalSize 10, 3 successes, 1 failure,
     * singleProgress 0 gives 0.4. With totalSize 0, float division gives NaN for a zero sum, which
     * never replaces progress, and Infinity otherwise, which the cap turns into 1.
     */
    private synchronized void calcOverallProgress(float singleProgress){
        float overallProgress = (singleProgress +sucesss +fail)/Float.valueOf(totalSize);
        if(overallProgress>progress){
            progress = overallProgress;
        }
        progress = progress>1?1:progress;
        // An empty or null queue ends the run: the completion message goes out, the final status
        // is set, and totalSize returns to 0 for the next run.
        if (WechatBackupTask.getInstance().getCurTaskLst() == null || WechatBackupTask.getInstance().getCurTaskLst().length == 0) {
            LogUtil.i(TAG,"wechat backup 备份完成");
            MessageCenter.getInstance().sendEmptyMessage(1073741849);
            setBackupCompleteStatus();
            totalSize = 0;
        } else {
            // Progress messages are sent only while running and at most once every 3000 ms; calls
            // in between change progress but send nothing.
            if (WeChatBackupStatusManager.getInstance().getBackupStatus() != WeChatBackupStatusManager.BACK_UP_TASK_RUNNING) {
                return;
            }
            if (System.currentTimeMillis() - lastReportProgressTime < 3000) {
                return;
            }
            lastReportProgressTime = System.currentTimeMillis();
            Message msg = new Message();
            msg.what = 1224736769;
            int size = WechatBackupTask.getInstance().getCurTaskLst() == null ? 0
                    : WechatBackupTask.getInstance().getCurTaskLst().length;
            LogUtil.i(TAG,"wechat backup left:"+size);
            // arg1 holds the number of tasks still queued, not a percentage.
            msg.arg1 = 	size;
            WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(size);
            MessageCenter.getInstance().sendMessage(msg);
        }
    }

    /**
     * With no successes, a run that was running stops as failed if any file failed, or as waiting
     * otherwise. With at least one success, a tip with the success count and the current time is
     * stored in memory and config, both counters reset, and a running run is marked stopped.
     */
    private void setBackupCompleteStatus() {
        if (sucesss == 0) {
            //连续备份失败
            if (WeChatBackupStatusManager.getInstance().getBackupStatus() != WeChatBackupStatusManager.BACK_UP_TASK_RUNNING) {
                return;
            }
            if (fail > 0) {
                fail = 0;
                WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                MessageCenter.getInstance().sendEmptyMessage(1224736774);
                WeChatBackupConfig.saveBackupStopInfo(context, "备份失败");
            } else {
                WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                MessageCenter.getInstance().sendEmptyMessage(1224736773);
                WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
            }
        } else {

            long currMillis = System.currentTimeMillis();
            String succeedTip = DateUtil.format(currMillis, "yyyy/MM/dd HH:mm:ss");
            // The format resource takes the success count first and the formatted time second.
            succeedTip = String.format(context.getString(R.string.wechat_backup_succeed_tip_format), sucesss, succeedTip);
            WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(0);
            WeChatBackupStatusManager.getInstance().putBackupSucceedInfo(succeedTip);
            WeChatBackupConfig.saveBackupSucceedInfo(context, succeedTip);
            WeChatBackupConfig.saveBackupSucceedTime(context, currMillis);
            sucesss = 0;
            fail = 0;

            if (WeChatBackupStatusManager.getInstance().getBackupStatus() == WeChatBackupStatusManager.BACK_UP_TASK_RUNNING) {
                //连续备份成功
                WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                MessageCenter.getInstance().sendEmptyMessage(1224736771);
            }
        }
    }

    /**
     * Same checks as handleBackupByCondition, with no network details passed in.
     */
    public void handleNetworkChange() {
        LogUtil.i(TAG,"wechat backup handleNetworkChange ");
        handleBackupByCondition();
    }


    /**
     * Like tryExecByCondition, but a usable network leads to resume, which restarts each listed
     * task, rather than exec. Context is filled in here if it is still null, so this works before
     * start has run.
     */
    public void handleBackupByCondition() {

        if (context==null){
            context = CloudSdkApplication.getInstance().getGlobalContext();
        }
        if (!GlobalConfig.getInstance().isLogined(context)) {
            LogUtil.i(TAG,"wechat backup handleBackupByCondition no login ");
            return;
        }

        List<FileNode> list = WechatLocalFileFilterUtils.getWeChatLists(context);
        boolean isConnected = NetworkUtil.checkNetworkV2(context);
        LogUtil.i(TAG,"wechat backup handleBackupByCondition 网络连接："+isConnected);
        boolean isOnlyWifi = ConfigUtil.getWeChatBackupOnlyWifiSet(context);
        LogUtil.i(TAG,"wechat backup handleBackupByCondition isOnlyWifi:"+isOnlyWifi);

        if (WeChatBackupConfig.hasOpenAutoBackup(context)) { // 开启自动备份
            if (list != null && list.size() > 0) {
                if (isConnected) { // 有网络
                    if (isLowBattery()) { // 电量低
                        pause(PAUSE_LOW_BATTERY);
                    } else if (NetworkUtil.isWifi(context)) { // wifi连接
                        LogUtil.i(TAG,"wechat backup handleBackupByCondition wifi连接");
                        resume();
                    } else {

                        LogUtil.i(TAG,"wechat backup handleBackupByCondition wifi断开 暂停");
                        if (isOnlyWifi) {
                            pause(PAUSE_NO_WIFI);
                        } else {
                            resume();
                        }
                    }
                } else {
                    int pauseStatus = isOnlyWifi ? PAUSE_NO_WIFI : PAUSE_NO_NETWORK;
                    pause(pauseStatus);
                }
            } else {
                // 无可备份的文件
                WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                MessageCenter.getInstance().sendEmptyMessage(1224736773);
                WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
            }
        }
    }

    /**
     * Uses the state and type carried in netinfo instead of polling NetworkUtil. A null netinfo,
     * or no login, leaves everything unchanged.
     */
    public void handleNetworkChange(NetInfo netinfo) {
        if (context==null){
            context = CloudSdkApplication.getInstance().getGlobalContext();
        }
        if (!GlobalConfig.getInstance().isLogined(context)) {
            LogUtil.i(TAG,"wechat backup handleNetworkChange netinfo no login ");
            return;
        }
        if (netinfo == null) {
            return;
        }
        LogUtil.i(TAG,"wechat backup 网络变化:"+(netinfo == null ? "null":netinfo.netState));
        boolean isOnlyWifi = ConfigUtil.getWeChatBackupOnlyWifiSet(context);
        List<FileNode> list = WechatLocalFileFilterUtils.getWeChatLists(context);
        if (WeChatBackupConfig.hasOpenAutoBackup(context)) { // 开启自动备份
            if (list != null && list.size() > 0) {
                // Only a Stable state counts as connected; any other state pauses with a reason
                // chosen by the Wi-Fi-only setting.
                if (NetConstant.NetState.Stable == netinfo.netState) { // 有网络
                    if (isLowBattery()) { // 电量低
                        pause(PAUSE_LOW_BATTERY);
                    } else if (NetConstant.NetType.WIFI == (netinfo.netType) || !isOnlyWifi) { // wifi连接或允许移动网络
                        resume();
                    } else {
                        pause(PAUSE_NO_WIFI);
                    }
                } else {
                    int pauseStatus = isOnlyWifi ? PAUSE_NO_WIFI : PAUSE_NO_NETWORK;
                    pause(pauseStatus);
                }

            } else {
                // 无可备份的文件
                WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                MessageCenter.getInstance().sendEmptyMessage(1224736773);
                WeChatBackupConfig.saveBackupStopInfo(context, "待备份");
            }
        }
    }

    /**
     * Removes from dataList each file whose localPath equals the localPath of a queued task, so a
     * file is never queued twice. Every file is compared with every task; tasks with a null or
     * empty path never match.
     */
    private void filterBackupingData(List<FileNode> dataList){
        if(dataList==null||dataList.isEmpty()){
            return;
        }

        TransNode[] curTasks = WechatBackupTask.getInstance().getCurTaskLst();
        if(curTasks==null||curTasks.length<=0){
            return;
        }

        Iterator<FileNode> iterator = dataList.iterator();
        while (iterator!=null&&iterator.hasNext()){
            FileNode next = iterator.next();
            for (TransNode curTask : curTasks) {
                if(curTask!=null&&!TextUtils.isEmpty(curTask.localPath)&&next!=null&&curTask.localPath.equals(next.localPath)){
                    iterator.remove();
                    break;
                }

            }
        }

    }

    /**
     * Removes entries that are null, have no path, point to a missing file or have size 0, all
     * from the caller's list. Each file that remains gets the fixed parentId and a LocalFileInfo
     * row with its path, last-modified time, the default root id and state 0.
     */
    private ArrayList<LocalFileInfo> transferValidData(Context context,List<FileNode> dataList){

        LogUtil.i(TAG,"wechat backup transferValidData 需备份数据："+(dataList==null?0:dataList.size()));
        if(dataList==null||dataList.isEmpty()){
            return null;
        }
        ArrayList<LocalFileInfo> result = new ArrayList<LocalFileInfo>();
        //过滤无效数据
        Iterator<FileNode> it = dataList.iterator();
        while (it!=null&&it.hasNext()){
            FileNode next = it.next();

            if(next==null||TextUtils.isEmpty(next.localPath)){
                //无路径直接移除
                it.remove();
                LogUtil.i(TAG,"wechat backup transferValidData localPath 为空移除");
                continue;
            }

            File file = new File(next.localPath);
            if(!file.exists()){
                it.remove();
                LogUtil.i(TAG,"wechat backup transferValidData 文件不存在移除:"+next.localPath);
                continue;
            }
            if (next!=null&&next.size==0) {//长度为0过滤
                it.remove();
                LogUtil.i(TAG,"wechat backup transferValidData 文件大小为0移除:"+next.localPath);
                continue;
            }
            // This is the same suffix that getCatalogId appends to the user id.
            next.parentId = "00019700101000000001";
            LocalFileInfo localFileInfo = new LocalFileInfo();
            localFileInfo.setModifyTime(file.lastModified());
            localFileInfo.setPath(next.localPath);
            localFileInfo.setRootCatalogId(DEFAULT_WECHAT_BACKUP_RID);
            localFileInfo.setFileState(0);
            result.add(localFileInfo);

        }
        return result;
    }

}
