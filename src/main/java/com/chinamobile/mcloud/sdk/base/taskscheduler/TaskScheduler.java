package com.chinamobile.mcloud.sdk.base.taskscheduler;

import com.chinamobile.mcloud.sdk.base.taskscheduler.callback.Observer;
import com.chinamobile.mcloud.sdk.base.taskscheduler.callback.Task;

import java.util.concurrent.Executor;

/** Runs one Task on the subscribeOn executor and hands its result or error to an Observer on the observeOn executor. */
public class TaskScheduler<T> {
    private final Task<T> task;
    private Executor runOn = Runnable::run;
    private Executor observeOn = Runnable::run;

    private TaskScheduler(Task<T> task) {
        this.task = task;
    }

    public static <T> TaskScheduler<T> create(Task<T> task) {
        return new TaskScheduler<>(task);
    }

    public TaskScheduler<T> subscribeOn(Executor executor) {
        runOn = executor;
        return this;
    }

    public TaskScheduler<T> observeOn(Executor executor) {
        observeOn = executor;
        return this;
    }

    public void subscribe(final Observer<T> observer) {
        runOn.execute(() -> {
            try {
                final T data = task.run();
                observeOn.execute(() -> observer.onNext(data));
            } catch (final Throwable e) {
                observeOn.execute(() -> observer.onError(e));
            }
        });
    }
}
