package com.chinamobile.mcloud.sdk.base.taskscheduler.callback;

/** Receives, on the observe scheduler, a task's result or what it threw. */
public interface Observer<T> {
    void onNext(T data);

    void onError(Throwable e);
}
