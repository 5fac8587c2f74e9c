package com.huawei.mcs.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one thread pool the transfer layer runs its background work on. */
public final class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
