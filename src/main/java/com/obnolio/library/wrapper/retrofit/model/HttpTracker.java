package com.obnolio.library.wrapper.retrofit.model;

import okhttp3.Call;

/**
 * Handle of a running download: HttpController.cancelRequest stops it.
 */
public class HttpTracker {

    public final String url;

    private final Call call;

    private volatile boolean cancelled;

    public HttpTracker(String url, Call call) {
        this.url = url;
        this.call = call;
    }

    public void cancel() {
        cancelled = true;
        call.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
