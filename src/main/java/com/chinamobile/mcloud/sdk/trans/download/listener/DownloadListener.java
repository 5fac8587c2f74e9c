package com.chinamobile.mcloud.sdk.trans.download.listener;

import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.io.File;

/** Callbacks of one download task, on the main thread; the tag tells listeners of one task apart. */
public abstract class DownloadListener {
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
