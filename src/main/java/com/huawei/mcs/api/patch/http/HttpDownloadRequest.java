package com.huawei.mcs.api.patch.http;

import com.huawei.mcs.api.patch.request.DownloadRequest;
import com.huawei.mcs.cloud.trans.download2.DownloadSource;

/** A download of a URL into a local file, from an offset when resumed. */
public class HttpDownloadRequest extends DownloadRequest implements DownloadSource {
    private String localFilePath;
    private long localFileOffset;
    private boolean rangeEnabled;
    private boolean useCache;
    private boolean gzip;

    public HttpDownloadRequest() {
        setTask(this);
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setFilePath(String filePath) {
        setLocalFilePath(filePath);
    }

    public void setLocalFileOffset(Long localFileOffset) {
        this.localFileOffset = localFileOffset == null ? 0 : localFileOffset;
    }

    public void setRangeEnabled(boolean rangeEnabled) {
        this.rangeEnabled = rangeEnabled;
    }

    public void setResume(boolean resume) {
        setRangeEnabled(resume);
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
        setCacheable(useCache);
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
        setGzipEnabled(gzip);
    }

    public void setPost(boolean post) {
        setMethod(post ? "POST" : "GET");
    }

    /** The source names the local file and the offset the bytes are written from. */
    public void setRequestBody(DownloadSource source) {
        setTask(source);
    }

    public void setDownloadSource(DownloadSource source) {
        setTask(source);
    }

    /** The id HttpTaskClient.submit gave this request, to cancel it by. */
    public int getRequestId() {
        return getTaskId();
    }

    @Override
    public Long getLocalFileOffset() {
        return rangeEnabled ? localFileOffset : 0L;
    }

    @Override
    public String getLocalFilePath() {
        return localFilePath;
    }
}
