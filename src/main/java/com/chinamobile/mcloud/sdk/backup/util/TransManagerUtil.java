/*
 * Static front for backup and restore records: each public method first makes sure a shared
 * TransferDataManager exists. It then forwards its arguments to the matching manager method and
 * returns that method's result unchanged.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.BackupTask;
import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.manager.TransferDataManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

import java.util.List;

/**
 * 备份/恢复信息保存; 封装底层实现
 *
 */
public class TransManagerUtil {

    /**
     * Created once by initManager and kept for the life of the process; every later call reuses
     * it, whatever Context that call passes.
     */
    private static TransferDataManager dataManager;

    private TransManagerUtil() {
    }

    public static void clearAutoTask(Context context, String type) {
        initManager(context);
        dataManager.clearAutoTask(type);
    }

    public static void updateAutoTask(Context context, BackupTask task) {
        initManager(context);
        dataManager.updateAutoTask(task);
    }

    public static void addIdPathRecord(Context context, String tag, int result, String groupId) {
        initManager(context);
        dataManager.addIdPathRecord(tag, result, groupId);
    }

    public static void addAutoTask(Context context, String type, String localPath) {
        initManager(context);
        dataManager.addAutoTask(type, localPath);
    }

    public static Base queryTransferTask(Context context, String taskId) {
        initManager(context);
        return dataManager.queryTransferTask(taskId);
    }

    public static void addPicQuality(Context context, String url, String fileName, String serialNum) {
        initManager(context);
        dataManager.addPicQuality(url, fileName, serialNum);
    }

    public static void removeQuality(Context context, String url) {
        initManager(context);
        dataManager.removePicQuality(url);
    }

    public static List<BackupTask> load(Context context, String type) {
        initManager(context);
        return dataManager.load(type);
    }

    /**
     * Runs before every delegation. Only the first call builds the manager, using the passed
     * Context or, when that is null, the SDK's global context; Contexts passed on later calls are
     * ignored.
     */
    protected static void initManager(Context context) {
        if (dataManager == null) {
            if (context == null) {
                context = CloudSdkApplication.getInstance().getGlobalContext();
            }
            dataManager = new TransferDataManager(context);
        }
    }
}
