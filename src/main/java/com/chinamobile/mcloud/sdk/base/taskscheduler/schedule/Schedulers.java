package com.chinamobile.mcloud.sdk.base.taskscheduler.schedule;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Where a task runs (io: a background pool) and where its observer hears of it (the main thread). */
public class Schedulers {
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Executor io() {
        return IO;
    }

    public static Executor mainThread() {
        return MAIN::post;
    }
}
