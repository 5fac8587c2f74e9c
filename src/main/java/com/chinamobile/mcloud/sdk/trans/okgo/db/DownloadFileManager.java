package com.chinamobile.mcloud.sdk.trans.okgo.db;

/** The download_file table of the transfer database. */
public class DownloadFileManager extends BaseProgressManager {
    private static final DownloadFileManager INSTANCE = new DownloadFileManager();

    private DownloadFileManager() {
        super("download_file");
    }

    public static DownloadFileManager getInstance() {
        return INSTANCE;
    }
}
