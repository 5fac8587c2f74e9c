/*
 * Receives DownloadManager2's choice of multi-threaded or single-threaded download.
 */
package com.huawei.mcs.api.patch.download;

public interface StrategyCallback {
    void useMultiThread();
    void useSingleThread();
}
