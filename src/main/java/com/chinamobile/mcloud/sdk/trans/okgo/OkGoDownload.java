package com.chinamobile.mcloud.sdk.trans.okgo;

import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The download queue: every known download task by tag, run three at a time. */
public class OkGoDownload {
    private static final OkGoDownload INSTANCE = new OkGoDownload();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private final ThreadPool threadPool = new ThreadPool();

    public static OkGoDownload getInstance() {
        return INSTANCE;
    }

    /** The task of a stored row: the known one with its tag, or a new one. */
    public static DownloadTask restore(Progress progress) {
        synchronized (INSTANCE.taskMap) {
            DownloadTask task = INSTANCE.taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                INSTANCE.taskMap.put(progress.tag, task);
            }
            return task;
        }
    }

    public static List<DownloadTask> restore(List<Progress> progresses) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress p : progresses) tasks.add(restore(p));
        return tasks;
    }

    public Future<?> submit(DownloadTask task) {
        return threadPool.getExecutor().submit(task);
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    private List<DownloadTask> tasks() {
        synchronized (taskMap) {
            return new ArrayList<>(taskMap.values());
        }
    }

    public void removeTask(String tag) {
        synchronized (taskMap) {
            taskMap.remove(tag);
        }
    }

    /** Starts every task that is not finished. */
    public void startAll() {
        for (DownloadTask task : tasks()) {
            if (task.progress.status != Progress.FINISH) task.start();
        }
    }

    public void pauseAll() {
        for (DownloadTask task : tasks()) task.pause();
    }

    public boolean isRunning() {
        for (DownloadTask task : tasks()) {
            if (task.isRunning()) return true;
        }
        return false;
    }

    public void removeAll() {
        for (DownloadTask task : tasks()) task.removeSingeTask();
        DownloadManager.getInstance().clear();
    }

    public void removeAllNoFinish() {
        for (DownloadTask task : tasks()) {
            if (task.progress.status != Progress.FINISH) task.removeSingeTask();
        }
    }

    public static class ThreadPool {
        private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

        public ThreadPoolExecutor getExecutor() {
            return executor;
        }
    }
}
