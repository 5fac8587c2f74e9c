package com.chinamobile.mcloud.sdk.backup.util;

/** Values the backup module's messages carry. */
public class Constants {
    /** arg1 of the cloud transfer list's messages. */
    public static final int TRANSFER_CLOUD = 1;
}
