/*
 * Holds the in-memory WeChat backup status shared across the process. A single instance from
 * getInstance keeps the current state code, the remaining file count and the latest success and
 * pause texts. Each field is volatile, so a write is seen by other threads. However, reSet writes
 * its four fields one by one, and a reader in between may see a mix of old and new values.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

public class WeChatBackupStatusManager {
    /**
     * 当前正在扫描手机文件库中
     */
    public static final int SCANNING_FILE = 1;
    /**
     * 备份任务执行中
     */
    public static final int BACK_UP_TASK_RUNNING = 2;
    /**
     * 备份暂停中
     */
    public static final int BACKUP_TASK_PAUSE = 3;

    /**
     * 停止状态 当前没有备份任务，在等待中或是停止备份任务
     */
    public static final int BACKUP_TASK_STOP = 4;
    /**
     * 最近 备份成功的 信息
     */
    private volatile String succeedInfo;

    /**
     * 最近 备份停止的 原因信息
     */
    private volatile String pauseInfo;

    /**
     * 当前状态
     */
    @WeChatBackupStatus
    private volatile int backupStatus = BACKUP_TASK_STOP;

    /**
     * 剩余 待备份文件数
     */
    private volatile int remainUnBackupCount = 0;

    /**
     * The instance is built when getInstance first touches this holder class, and class
     * initialization makes that happen only once.
     */
    private static class SingletonHolder {
        private static final WeChatBackupStatusManager INSTANCE = new WeChatBackupStatusManager();
    }

    private WeChatBackupStatusManager() {
    }

    public static WeChatBackupStatusManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getBackupPauseInfo() {
        return pauseInfo;
    }

    @WeChatBackupStatus
    public int getBackupStatus() {
        return backupStatus;
    }

    public String getBackupSucceedInfo() {
        return succeedInfo;
    }

    public int getRemainUnBackupCount() {
        return remainUnBackupCount;
    }

    public void putBackupSucceedInfo(String curTimeStamp) {
        this.succeedInfo = curTimeStamp;
    }

    /**
     * Restores the stopped state with a count of 0. The two texts become empty strings, whereas
     * before any set or reSet call they are null.
     */
    public void reSet() {
        this.remainUnBackupCount = 0;
        this.backupStatus = BACKUP_TASK_STOP;
        this.pauseInfo = "";
        this.succeedInfo = "";
    }

    public void setBackupPauseInfo(String showText) {
        this.pauseInfo = showText;
    }

    public void setBackupStatus(@WeChatBackupStatus int status) {
        this.backupStatus = status;
    }

    public void setRemainUnBackupCount(int remainUnBackupCount) {
        this.remainUnBackupCount = remainUnBackupCount;
    }

    /**
     * 备份的各个状态
     */
    public @interface WeChatBackupStatus {
    }
}
