package com.chinamobile.mcloud.sdk.trans.listener;

import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

public interface ContentInfoProgressListener {
    void onStart(Progress progress);
    void onProgress(Progress progress);
    void onError(Progress progress);
    void onFinish(Progress progress);
    void onRemove(Progress progress);
}
