package com.chinamobile.mcloud.sdk.backup.transfer;

import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;

/** One side (upload or download) of the transfer list's task events, as TransferTaskCallBack hands them on. */
public interface ITaskCallBack {
    void startTask(TransferTaskInfo task);

    void pauseScuess(TransferTaskInfo task);

    void pauseFail(TransferTaskInfo task);

    void waitTask(TransferTaskInfo task);

    void finishTask(TransferTaskInfo task);

    void failTask(TransferTaskInfo task);

    void delete(TransferTaskInfo task, boolean success);

    void cancleTask(TransferTaskInfo task);
}
