package com.obnolio.library.wrapper.retrofit.listener;

/**
 * Same signature as DownloadProgressListener, kept separate so upload listeners cannot be mixed
 * up.
 */
public interface UploadProgressListener {
    void progress(long bytesRead, long contentLength, boolean done);
}
