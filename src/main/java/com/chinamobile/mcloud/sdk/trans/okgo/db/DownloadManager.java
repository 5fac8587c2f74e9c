package com.chinamobile.mcloud.sdk.trans.okgo.db;

import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.util.List;

/** The download table of the transfer database. */
public class DownloadManager extends BaseProgressManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
        super("download");
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Unfinished downloads that did not stop on a network error. */
    public List<Progress> getDownloadingExceptionWithNetError(String accountId) {
        return query("accountID=? AND status<>CAST(? AS INTEGER) AND netWorkException=0", String.valueOf(accountId), String.valueOf(Progress.FINISH));
    }
}
