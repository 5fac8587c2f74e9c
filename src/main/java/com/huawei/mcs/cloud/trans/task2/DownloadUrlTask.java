/*
 * Runs one download from a URL to transNode.localPath through a GetFileFromUrlOperation, which is
 * created on the first runTask and re-initialised with fresh url, path and mode on later runs. Its
 * callback wrapper forwards null-operation events and every event except stateError errors, with
 * no lazy cancel or pause on progress. cancel and pause call the operation directly, while pending
 * does nothing.
 */
package com.huawei.mcs.cloud.trans.task2;

import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.helper.GetFileFromUrlOperation;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.LogUtil2;

import java.io.File;

/**
 * 下载URL文件任务
 *
 */
public class DownloadUrlTask extends TransTask {

    /**
     * 根据Url下载文件操作
     */
    private GetFileFromUrlOperation getFileFromUrl;

    /**
     * 传输回调
     */
    private TransCallback invokerCallback;

    /**
     * 构造函数
     *
     * @param downloadTask 下载URL任务
     * @param callback     传输回调
     */
    public DownloadUrlTask(TransNode downloadTask, TransCallback callback) {
        this.transNode = downloadTask;
        this.invokerCallback = callback;
    }

    /**
     * 传输回调
     */
    private TransCallback callback = new TransCallback() {

        @Override
        public int transCallback(Object userData, McsOperation operation, McsEvent event, BatchInfo batch,
                                 TransNode[] nodes) {
            if (invokerCallback == null) {
                LogUtil2.error("DownloadUrlTask", "transTask, transCallback, callbackToInvoker is null");
                return -1;
            }

            // An event with no operation object is still forwarded, with null as the operation,
            // rather than dropped.
            if (operation == null) {
                // 无操作对象时直接回调调用方
                invokerCallback.transCallback(userData, null, event, batch, nodes);
                return 0;
            }

            // 状态错误的回调直接忽略
            if (event == McsEvent.error) {
                // stateError errors are swallowed and answered with 0; all other events, from any
                // operation, reach the caller unchanged.
                if (operation.result.mcsError == McsError.stateError) {
                    LogUtil2.error("DownloadUrlTask", "transTask, transCallback, event = error, mcsError = stateError");
                    return 0;
                }
            }

            invokerCallback.transCallback(userData, operation, event, batch, nodes);
            return 0;
        }
    };

    /**
     * 开始执行下载任务
     */
    public McsOperation runTask() {
        if (transNode == null) {
            LogUtil2.error("DownloadUrlTask", "transTask, runTask, downloadUrlTaskInfo is null");
            return null;
        }

        // Every state except succeed starts or restarts the transfer; succeed is only logged and
        // other values do nothing, so the returned operation is null until some run has created
        // it.
        switch (transNode.status) {
            case failed:
            case paused:
            case waitting:
            case canceled:
            case running: {
                LogUtil2.debug("DownloadUrlTask", "transTask, runTask, transNode state is " + transNode.status
                        + ", transID is " + transNode.id);

                /* 
                 * 下载的时候会加入不同的操作操作标记
                 * 如果本地文件不存在，则为新传，全新操作
                 * 如果本地文件存在，则为续传操作
                 */
                TransNode.Oper oper = null;
                // An existing local file selects RESUME, otherwise NEW, and the choice is made
                // again on each run.
                File file = new File(transNode.localPath);
                if (file.exists()) {
                    oper = TransNode.Oper.RESUME;
                } else {
                    oper = TransNode.Oper.NEW;
                }

                // Re-initialising the existing object picks up any changed url or local path while
                // keeping the same operation instance for cancel and pause.
                if (getFileFromUrl != null) {
                    // 更新最新参数
                    getFileFromUrl.init(transNode.id, callback, transNode.url, transNode.localPath, oper);
                } else {
                    getFileFromUrl = new GetFileFromUrlOperation(transNode.id, callback, transNode.url,
                            transNode.localPath, oper);
                }
                // There is no checked shortcut here; for the restartable states the operation is
                // always executed.
                getFileFromUrl.exec();
            }
            break;
            case succeed: {
                LogUtil2.warn("DownloadUrlTask", "transTask, runTask, transNode state is succeed");
            }
            break;
            default:
                break;
        }
        return getFileFromUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        LogUtil2.info("DownloadUrlTask", "transTask, cancelTask");
        // cancel and pause only log before the first runTask has created the operation.
        if (getFileFromUrl == null) {
            LogUtil2.info("DownloadUrlTask", "transTask, cancelTask, mGetFileFromUrl is null");
            return;
        }
        getFileFromUrl.cancel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        LogUtil2.info("DownloadUrlTask", "transTask, pauseTask");
        if (getFileFromUrl == null) {
            LogUtil2.info("DownloadUrlTask", "transTask, pauseTask, mGetFileFromUrl is null");
            return;
        }
        getFileFromUrl.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pending() {
    }

}
