package com.chinamobile.mcloud.sdk.backup.transfer;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;

/** The download side of the transfer list's task events: the list's messages and its download items (1 done, 2 failed). */
public class DownloadCallBack implements ITaskCallBack {
    private Context context;

    public DownloadCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void startTask(TransferTaskInfo task) {
        TransferTaskManager.getInstance(context).sendMessage(1073741838, task.getTaskKey());
    }

    @Override
    public void pauseScuess(TransferTaskInfo task) {
        TransferTaskManager.getInstance(context).sendMessage(1073741841, task.getTaskKey());
    }

    @Override
    public void pauseFail(TransferTaskInfo task) {
    }

    @Override
    public void waitTask(TransferTaskInfo task) {
    }

    @Override
    public void finishTask(TransferTaskInfo task) {
        TransferTaskManager.getInstance(context).addDownloadItems(task.getNode().type, task.getNode().file.id, 1);
    }

    @Override
    public void failTask(TransferTaskInfo task) {
        TransferTaskManager.getInstance(context).addDownloadItems(task.getNode().type, task.getNode().file.id, 2);
    }

    @Override
    public void delete(TransferTaskInfo task, boolean success) {
        TransferTaskManager.getInstance(context).sendMessage(1073741842, task.getTaskKey());
        TransferTaskManager.getInstance(context).removeDownloadItem(task.getNode().type, task.getNode().file.id);
    }

    @Override
    public void cancleTask(TransferTaskInfo task) {
    }
}
