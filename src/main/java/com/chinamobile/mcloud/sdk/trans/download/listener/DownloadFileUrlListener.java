package com.chinamobile.mcloud.sdk.trans.download.listener;

/** Receives a file's download address, "" on failure. */
public interface DownloadFileUrlListener {
    void onResult(String url);
}
