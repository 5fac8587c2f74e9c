package com.huawei.mcs.api.patch;

import com.huawei.mcs.api.patch.exception.UnsupportedHttpCodeException;
import okhttp3.Response;

/**
 * 上传下载CallBack
 */
public interface TaskCallback {

    /**
     * 任务开始执行回调
     *
     * @param request 当前上传下载任务, {@link Task2}
     */
    void onStart(Task2 request);

    /**
     *
     * @param request 当前上传下载任务, {@link Task2}
     * @param size size
     * @param total total
     */
    void onProcess(Task2 request, long size, long total);

    /**
     * 任务执行完成回调
     *
     * @param request 当前上传下载任务, {@link Task2}
     * @param response r
     */
    void onResponseCode(Task2 request, Response response) throws UnsupportedHttpCodeException;

    /**
     * 任务完成回调
     * 
     * @param request 当前上传下载任务, {@link Task2}
     * @param response r
     */
    void onResult(Task2 request, Response response);

    /**
     * 任务异常回调
     * @param request 当前上传下载任务, {@link Task2}
     * @param throwable t
     */
    void onError(Task2 request, Throwable throwable);
}
