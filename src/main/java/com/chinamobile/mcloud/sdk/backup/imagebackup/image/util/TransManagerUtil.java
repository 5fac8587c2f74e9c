/*
 * A static helper forwards calls to a single TransferDataManager that is created lazily. Each
 * public method calls initManager first, so the manager exists before it is used.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.BackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransferDataManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

import java.util.List;

/**
 * 与TransferDataManager交流的管理类
 */
public class TransManagerUtil {

    /**
     * Shared by all callers and built with the context of the first call; contexts passed later
     * are ignored.
     */
    private static TransferDataManager dataManager;

    /**
     * 添加自动备份等待中的选项
     */
    public static void addAutoTask(Context context, String bid, String taskId) {
        initManager(context);
        dataManager.addAutoTask(bid, taskId);
    }

    /**
     * 根据条件加载数据
     */
    public static List<BackupTask> load(Context context, String bid) {
        initManager(context);
        return dataManager.load(bid);
    }

    /**
     * 初始化manager，context为空时使用全局context
     */
    protected static void initManager(Context context) {
        // Creation is skipped once the manager exists, so only the first call's context matters.
        if (null == dataManager) {
            Context bapct = context;
            // A null context falls back to the SDK's global context.
            if (context == null) {
                bapct = CloudSdkApplication.getInstance().getGlobalContext();
            }
            dataManager = new TransferDataManager(bapct);
        }
    }


}
