/*
 * Describes one download as an HTTP request that the transfer layer can run as a task. Setters
 * fill in the key, source, retry, cache, size, gzip and buffer options, and getRange derives where
 * the transfer resumes from the source's local file offset.
 */
package com.huawei.mcs.api.patch.request;

import com.huawei.mcs.api.patch.HttpRequest;
import com.huawei.mcs.api.patch.task.TransferTask;
import com.huawei.mcs.cloud.trans.download2.DownloadSource;

public class DownloadRequest extends HttpRequest implements TransferTask {
    private String key;
    private DownloadSource task;

    private boolean retryOnFail = true;
    private boolean cacheable = true;
    /**
     * -1 means no limit; setSizeLimit clamps anything smaller to -1, so passing -5 stores -1.
     */
    private long sizeLimit = -1;
    private boolean gzipEnabled;
    private int socketBufferSize;

    public void setSizeLimit(long sizeLimit) {
        this.sizeLimit = Math.max(-1, sizeLimit);
    }

    public void setTask(DownloadSource task) {
        this.task = task;
    }

    public void setRetryOnFail(boolean retryOnFail) {
        this.retryOnFail = retryOnFail;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    @Override
    public int getType() {
        // Type code 2. UploadRequest returns 1, so this value tells the two apart.
        return 2;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public DownloadSource getDownloadSource() {
        return task;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public void setSocketBufferSize(int socketBufferSize) {
        this.socketBufferSize = socketBufferSize;
    }

    @Override
    public Range getRange() {
        // Resumes after the bytes already on disk: with no source, or a null offset, the range
        // starts at 0; an offset of 1024 gives Range(1024).
        Long offset = task == null ? null : task.getLocalFileOffset();
        return new Range(offset == null ? 0 : offset);
    }

    public String getKey() {
        return key;
    }
}
