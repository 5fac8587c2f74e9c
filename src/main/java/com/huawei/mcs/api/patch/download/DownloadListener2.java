package com.huawei.mcs.api.patch.download;

/**
 * 文件下载监听器。
 */
public interface DownloadListener2 {
    /**
     * 任务进度
     */
    void onProgress(long progress, long max);

    /**
     * 任务完成
     */
    void onFinish();
}
