/*
 * Base class for restore jobs. It turns a list of FileBase entries into one RESTORE TaskItem and
 * submits it to the ITasksManagerLogic looked up in the constructor. Subclasses supply the task
 * action type and the intercept. recover() only keeps the callback; retry() resubmits the
 * collected failed files through recoverInternal. recoverInternal installs the intercept, replaces
 * any earlier task of the same type, checks the Wi-Fi-only rule and then empties the failure list.
 * pause, stop and changeSetting all act on the task found for the subclass's action type, and
 * pauseReason holds a code that getPauseReason maps on read.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto.BackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover.BaseMigrateIntercept;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecover implements IRecover {
    private static final String TAG = BackupTask.class.getSimpleName();
    protected Context context;
    public String downloadPath;
    private RecoverCallback callback;
    private List<String> folderIds;

    /**
     * Files reported through addFailFileBase; retry resubmits them, and recoverInternal clears the
     * list afterwards.
     */
    private List<FileBase> failLists = new ArrayList<>();
    private ITasksManagerLogic taskLogic;

    private int initCount;//刚开始的时候 准备的恢复任务 有多少个

    /**
     * Set only in retry, as initCount minus the number of failed files; for example, 10 initial
     * and 3 failed gives 7.
     */
    private int noNeedToRetryCount;//需要多少个不需要重试的

    private BaseMigrateIntercept intercept;
    private int pauseReason;

    public BaseRecover(Context context, String downloadPath, List<String> folderIds) {
        this.context = context;
        this.downloadPath = downloadPath;
        this.folderIds = folderIds;
        taskLogic = (ITasksManagerLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(ITasksManagerLogic.class);
    }

    @NonNull
    private TaskEnum.TaskNetLimit getNetLimit() {
        Logger.d(TAG, "getNetLimit: " + ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context));
        //根据是否只是wifi选择网络
        if (ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context)) {
            return TaskEnum.TaskNetLimit.WIFI_LIMIT;
        }
        return TaskEnum.TaskNetLimit.NO_LIMIT;
    }

    /**
     * Adds up getSize() over the list, giving 0 for an empty list; the result is used only for the
     * log line in recoverInternal.
     */
    private long getTotalSize(List<FileBase> fb) {
        long total = 0;
        for (FileBase f : fb) {
            total += f.getSize();
        }
        return total;
    }

    private void recoverInternal(List<FileBase> data) {
        intercept = addIntercept(callback);
        // A copy is needed because retry passes failLists itself, which is cleared at the end of
        // this method; without the copy the submitted task would lose its files.
        List<FileBase> recoverList = new ArrayList<>(data);
        if (recoverList.isEmpty()) {
            Logger.i(TAG, "recover: 数据列表为空");
        } else {
            long totalSize = getTotalSize(data);
            Logger.i(TAG, "recover totalSize: " + totalSize);
            // Deletes an existing task of this action type first, so the new task replaces it
            // instead of running beside it.
            stopOldRunningTask();
            taskLogic.addTask(new TaskItem(getTaskActionType(), TaskEnum.TaskAction.RESTORE, recoverList, getNetLimit()));
        }

        //根据当前网络状态检查是否只允许wifi
        checkIsNetNotAllow();
        //添加完拦截,计算完任务,就清空重试任务列表
        failLists.clear();
    }

    private void stopOldRunningTask() {
        // Unlike stop, this deletes the found task whatever its action is.
        TaskItem hasTask = taskLogic.hasTask(getTaskActionType());
        if (hasTask != null) {
            taskLogic.deleteTask(hasTask.getTaskId());
        }
    }

    /**
     * Failed files are not de-duplicated; reporting the same file twice queues it twice for retry.
     */
    public void addFailFileBase(FileBase f) {
        Logger.d(TAG, "addFailFileBase: " + f.getName());
        failLists.add(f);//添加失败文件
    }

    public abstract BaseMigrateIntercept addIntercept(RecoverCallback callback);

    @Override
    public void changeSetting() {
        boolean newNetSetting = ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context);
        TaskItem hasTask = taskLogic.hasTask(getTaskActionType());
        Logger.i(TAG, "当前是移动网络：" + NetworkUtil.isMobileNet(context));
        //假如当前有任务,就暂停或开始
        if (hasTask != null) {
            //判断是否是移动网络 假如是, 就设置
            if (NetworkUtil.isMobileNet(context)) {
                hasTask.setNetLimit(newNetSetting ? TaskEnum.TaskNetLimit.WIFI_LIMIT : TaskEnum.TaskNetLimit.NO_LIMIT);
                if (hasTask.getStatus() == TaskEnum.TaskStatus.RUNNING) {
                    taskLogic.pauseTask(getTaskActionType());
                }else {
                    taskLogic.resumeTask(getTaskActionType());
                }
            }
        }
    }

    /**
     * Only records pause reason 1 when an intercept is installed, Wi-Fi-only is on and the network
     * is mobile; it does not pause the task itself.
     */
    protected void checkIsNetNotAllow() {
        if (intercept != null) {
            boolean isOnlyWifi = ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context);
            Logger.i(TAG, "checkIsNetNotAllow : isOnlyWifi " + isOnlyWifi + "当前是移动网络：" + NetworkUtil.isMobileNet(context));
            if (isOnlyWifi && NetworkUtil.isMobileNet(context)) {
                setPauseReason(1);
            }
        }
    }

    public int getNoNeedToRetryCount() {
        return noNeedToRetryCount;
    }

    public int getPauseReason() {
        // Stored codes 2 and 3 are returned unchanged. Any other value, including the default 0,
        // becomes 4 when Wi-Fi-only is on and 1 otherwise; for example, a stored 1 with Wi-Fi-only
        // on reads as 4.
        int pauseReason = this.pauseReason;
        switch (pauseReason) {
            case 2:
            case 3:
                return pauseReason;
            default:
                if (ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context)){
                    //假如是只有wifi模式
                    return 4;
                }
                return 1;

        }
    }

    public abstract TaskEnum.TaskActionType getTaskActionType();

    @Override
    public void handleNetworkChange() {

    }

    @Override
    public void pause(int reason) {
        Logger.d(TAG, "pause: "+getTaskActionType());
        //暂停任务
        setPauseReason(reason);
        taskLogic.pauseTask(getTaskActionType());
    }

    @Override
    public void recover(RecoverCallback callback) {
        Logger.d(TAG, "recover");
        // The callback is first used when recoverInternal passes it to addIntercept, so it must be
        // set before retry.
        this.callback = callback;
    }

    @Override
    public void retry() {
        Logger.d(TAG, "retry");
        // For example, initCount 10 with 3 recorded failures gives 7, and then only those 3 files
        // are resubmitted.
        noNeedToRetryCount = initCount - failLists.size();
        recoverInternal(failLists);
    }

    public void setPauseReason(int pauseReason) {
        this.pauseReason = pauseReason;
    }

    @Override
    public void stop() {
        Logger.d(TAG, "stop: "+getTaskActionType());
        //删除任务
        TaskItem hasTask = taskLogic.hasTask(getTaskActionType());
        // Only a task whose action is RESTORE is deleted; a task of the same type with another
        // action is left running.
        if (hasTask != null && hasTask.getAction() == TaskEnum.TaskAction.RESTORE) {
            taskLogic.deleteTask(hasTask.getTaskId());
        }
    }
}
