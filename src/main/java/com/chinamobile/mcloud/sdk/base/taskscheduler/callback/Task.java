package com.chinamobile.mcloud.sdk.base.taskscheduler.callback;

/** Work that TaskScheduler runs on its subscribe scheduler; its result goes to the Observer. */
public interface Task<T> {
    T run();
}
