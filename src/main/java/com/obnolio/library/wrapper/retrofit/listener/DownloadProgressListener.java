package com.obnolio.library.wrapper.retrofit.listener;

/**
 * Same signature as UploadProgressListener and HttpProgressCallback.progress, kept as its own
 * type.
 */
public interface DownloadProgressListener {
    void progress(long bytesRead, long contentLength, boolean done);
}
