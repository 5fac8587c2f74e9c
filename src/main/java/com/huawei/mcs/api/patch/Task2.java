package com.huawei.mcs.api.patch;

/**
 * 上传下载Task
 */
public interface Task2 {

    /**
     * @return True if the target has been canceled.
     */
    boolean isCanceled();

    /**
     * HttpTaskClient.submit does not read this and assigns its own id instead.
     */
    int getTaskId();

    /**
     *
     * @return url of task.
     */
    String getUrl();

    /**
     * @return upload 1 / download 2.
     */
    int getType();
}
