/*
 * Runs one download for a TransNode through a single GetFileOperation, which is created on the
 * first runTask call and re-initialised on later ones. runTask picks NEW or RESUME from whether
 * the local file exists. A node marked checked is reported as succeeded at once instead. Operation
 * events pass through the private callback, which drops foreign and stateError events and turns
 * progress events into cancel or pause calls when the node status asks for it, then forwards the
 * rest to the caller's callback.
 */
package com.huawei.mcs.cloud.trans.task2;

import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.helper.GetFileOperation;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.File;

/**
 * 下载任务
 *
 */
public class DownloadTask2 extends TransTask {

    /**
     * 下载文件
     */
    private GetFileOperation getFile;

    /**
     * 下载回调
     */
    private TransCallback invokerCallback;

    /**
     * 构造方法
     *
     * @param downloadTassk 下载任务
     * @param callback      回调对象
     */
    public DownloadTask2(TransNode downloadTassk, TransCallback callback) {
        // The callback field initialiser has already run by now, so the wrapper is ready before
        // runTask hands it to the operation; a null callback here makes every wrapped event return
        // -1.
        this.transNode = downloadTassk;
        this.invokerCallback = callback;
    }

    /**
     * 下载回调
     */
    private TransCallback callback = new TransCallback() {

        @Override
        public int transCallback(Object userData, McsOperation operation, McsEvent event, BatchInfo batch,
                                 TransNode[] nodes) {
            if (invokerCallback == null) {
                LogUtil2.error("DownloadTask", "transTask, transCallback, callbackToInvoker is null");
                return -1;
            }

            // Only events from this task's own getFile get through; events from any other
            // operation, or arriving before getFile exists, are logged and answered with 0 without
            // reaching the caller.
            if (operation == null || getFile == null || operation != getFile) {
                LogUtil2.warn("DownloadTask", "transTask, transCallback, event = " + event + ",  operation =  "
                        + operation + ", mGetFile = " + getFile);
                return 0;
            }

            // 状态错误的回调直接忽略
            if (event == McsEvent.error) {
                if (operation.result.mcsError == McsError.stateError) {
                    LogUtil2.error("DownloadTask", "transTask, transCallback, event = error, mcsError = stateError");
                    return 0;
                }
            }

            // Cancel and pause are applied lazily: once the node status is canceled or paused, the
            // next progress event stops the operation and is itself swallowed, while other event
            // types still reach the caller.
            if (transNode.status == McsStatus.canceled && event == McsEvent.progress) {
                getFile.cancel();
                return 0;
            }

            if (transNode.status == McsStatus.paused && event == McsEvent.progress) {
                getFile.pause();
                return 0;
            }

            invokerCallback.transCallback(userData, operation, event, batch, nodes);

            return 0;
        }

    };

    /**
     * 开始执行下载任务
     */
    public synchronized McsOperation runTask() {

        if (transNode == null) {
            LogUtil2.error("DownloadTask", "transTask, runTask, downloadTaskInfo is null");
            return null;
        }

        switch (transNode.status) {
            case failed:
            case waitting:
            case paused:
            case canceled:
            case running: {
                LogUtil2.debug("DownloadTask", "transTask, runTask, transNode state is " + transNode.status
                        + ", transID is " + transNode.id);

                /* 
                 * 下载的时候会加入不同的操作操作标记
                 * 如果本地文件不存在，则为新传，全新操作
                 * 如果本地文件存在，则为续传操作
                 */
                TransNode.Oper oper = null;
                // An existing local file, even a partial one, selects RESUME so the transfer
                // continues from it; no file means a fresh NEW download.
                File file = new File(transNode.localPath);
                if (file.exists()) {
                    oper = TransNode.Oper.RESUME;
                } else {
                    oper = TransNode.Oper.NEW;
                }

                // Reusing the same object keeps the identity check in the callback valid; the
                // event ID and extra params are set only when the operation is first created, not
                // on re-init.
                if (getFile != null) {
                    getFile.init(transNode.id, callback, transNode, oper);
                } else {
                    getFile = new GetFileOperation(transNode.id, callback, transNode, oper);
                    // Nodes in a batch get the IGNORE_EVENT marker; otherwise a non-empty EventID
                    // from extras is passed on, and a missing or empty one sets nothing.
                    if (transNode.batchID != null) {
                        // 忽略事件ID
                        getFile.setEventID("IGNORE_EVENT");
                    } else {
                        if (transNode.extras != null) {
                            String eventIDStr = transNode.extras.get("EventID");
                            if (!StringUtils.isEmpty(eventIDStr)) {
                                getFile.setEventID(eventIDStr);
                            }
                        }
                    }
                    getFile.setExtraParams(transNode.file.remotePathInput, transNode.file.extraParam);
                }

                // A checked node skips the transfer entirely and is reported as succeeded at once.
                if (transNode.checked) {
                    // 直接回调成功
                    callbackSuccess(transNode, getFile);
                } else {
                    getFile.exec();
                }
            }
            break;
            // A succeeded node is only logged; nothing runs and getFile is returned as it stands,
            // which is null if no earlier run created it.
            case succeed: {
                LogUtil2.warn("DownloadTask", "transTask, runTask, transNode state is succeed");
            }
            break;
            default:
                break;
        }
        return getFile;
    }

    /**
     * 直接回调下载成功
     *
     * @param transNode
     * @param operation
     */
    private void callbackSuccess(TransNode transNode, GetFileOperation operation) {
        LogUtil2.debug("DownloadTask", "callbackSuccess path: " + transNode.localPath + "MD5: " + transNode.file.digest);

        // Status is set before the callback so the caller sees succeed; the event goes straight to
        // invokerCallback with the node id as userData, bypassing the filtering wrapper.
        transNode.status = McsStatus.succeed;
        invokerCallback.transCallback(transNode.id, operation, McsEvent.success, null, new TransNode[]{transNode});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        LogUtil2.info("DownloadTask", "transTask, cancelTask");
        // Before runTask has created the operation there is nothing to stop, so cancel only logs;
        // pause and pending below behave the same way.
        if (getFile == null) {
            LogUtil2.info("DownloadTask", "transTask, cancelTask, mGetFile is null");
            return;
        }
        getFile.cancel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        LogUtil2.info("DownloadTask", "transTask, pauseTask");
        if (getFile == null) {
            LogUtil2.info("DownloadTask", "transTask, pauseTask, mGetFile is null");
            return;
        }
        getFile.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pending() {
        LogUtil2.info("DownloadTask", "transTask, pauseTask");
        if (getFile == null) {
            LogUtil2.info("DownloadTask", "transTask, pauseTask, mGetFile is null");
            return;
        }
        getFile.pending();
    }

}
