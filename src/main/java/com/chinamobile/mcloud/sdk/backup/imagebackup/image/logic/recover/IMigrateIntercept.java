package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover;

/** What BackupTaskManager.addImageIntercept takes; the photo task keeps none. */
public interface IMigrateIntercept {
}
