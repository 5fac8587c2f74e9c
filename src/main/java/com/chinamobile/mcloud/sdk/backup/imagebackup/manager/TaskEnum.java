package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

/** What a backup task does, on what, under which network limit, and where it stands. */
public class TaskEnum {

    public enum TaskAction {
        BACKUP, BACKUP_AKEY, BACKUP_AUTO, BACKUP_CLOUD_MIGRATE, RESTORE, RESTORE_AKEY, RESTORE_CLOUD_MIGRATE
    }

    public enum TaskActionType {
        PICS, VIDEO, SMS, CONTACTS, CALENDER, SOFT
    }

    public enum TaskNetLimit {
        NO_LIMIT, WIFI_LIMIT
    }

    public enum TaskStatus {
        UNSTART, RUNNING, WIFIWAITING
    }
}
