package com.chinamobile.mcloud.sdk.trans.okgo;

import com.chinamobile.mcloud.sdk.trans.okgo.db.UploadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.upload.UploadTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The upload queue: every known upload task by tag, run one at a time. */
public class OkGoUpload {
    private static final OkGoUpload INSTANCE = new OkGoUpload();

    private final Map<String, UploadTask> taskMap = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static OkGoUpload getInstance() {
        return INSTANCE;
    }

    /** The task of a stored row: the known one with its tag, or a new one. */
    public static UploadTask restore(Progress progress) {
        synchronized (INSTANCE.taskMap) {
            UploadTask task = INSTANCE.taskMap.get(progress.tag);
            if (task == null) {
                task = new UploadTask(progress);
                INSTANCE.taskMap.put(progress.tag, task);
            }
            return task;
        }
    }

    public static List<UploadTask> restore(List<Progress> progresses) {
        List<UploadTask> tasks = new ArrayList<>();
        for (Progress p : progresses) tasks.add(restore(p));
        return tasks;
    }

    public Future<?> submit(UploadTask task) {
        return executor.submit(task);
    }

    public Map<String, UploadTask> getTaskMap() {
        return taskMap;
    }

    public List<UploadTask> tasks() {
        synchronized (taskMap) {
            return new ArrayList<>(taskMap.values());
        }
    }

    public void removeTask(String tag) {
        synchronized (taskMap) {
            taskMap.remove(tag);
        }
    }

    /** Stops and forgets every upload task and its row. */
    public void removeAll() {
        for (UploadTask task : tasks()) task.pause();
        synchronized (taskMap) {
            taskMap.clear();
        }
        UploadManager.getInstance().clear();
    }
}
