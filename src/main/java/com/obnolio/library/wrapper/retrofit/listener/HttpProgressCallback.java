package com.obnolio.library.wrapper.retrofit.listener;

/**
 * Adds progress reports to HttpCallback, so one listener gets both progress and the result.
 */
public interface HttpProgressCallback<T> extends HttpCallback<T> {
    public void progress(long bytesRead, long contentLength, boolean done);
}
