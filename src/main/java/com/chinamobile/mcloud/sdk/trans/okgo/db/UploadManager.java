package com.chinamobile.mcloud.sdk.trans.okgo.db;

/** The upload table of the transfer database. */
public class UploadManager extends BaseProgressManager {
    private static final UploadManager INSTANCE = new UploadManager();

    private UploadManager() {
        super("upload");
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }
}
