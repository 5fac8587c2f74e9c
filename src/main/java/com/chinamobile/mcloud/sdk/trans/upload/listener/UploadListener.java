package com.chinamobile.mcloud.sdk.trans.upload.listener;

import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

/** Callbacks of one upload task, on the main thread; the tag tells listeners of one task apart. */
public abstract class UploadListener {
    public final Object tag;

    public UploadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(Object result, Progress progress);

    public abstract void onRemove(Progress progress);
}
