package com.chinamobile.mcloud.sdk.backup.transfer;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.UrlTaskManager;

/** The URL downloads' task events: the list's messages and its download items by link (1 done, 2 failed). */
public class DownloadUrlCallBack implements ITaskCallBack {
    private Context context;

    public DownloadUrlCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void startTask(TransferTaskInfo task) {
        UrlTaskManager.getInstance(context).sendMessage(1073741838, task.getTaskKey());
    }

    @Override
    public void pauseScuess(TransferTaskInfo task) {
        UrlTaskManager.getInstance(context).sendMessage(1073741841, task.getTaskKey());
    }

    @Override
    public void pauseFail(TransferTaskInfo task) {
    }

    @Override
    public void waitTask(TransferTaskInfo task) {
    }

    @Override
    public void finishTask(TransferTaskInfo task) {
        UrlTaskManager.getInstance(context).addSucessTask(task.getNode().url, System.currentTimeMillis());
        UrlTaskManager.getInstance(context).addDownloadItems(task.getNode().url, UrlTaskManager.STATE_DOWNLOAD_ITEM_SUCCESS);
    }

    @Override
    public void failTask(TransferTaskInfo task) {
        UrlTaskManager.getInstance(context).addDownloadItems(task.getNode().url, UrlTaskManager.STATE_DOWNLOAD_ITEM_FAILED);
    }

    @Override
    public void delete(TransferTaskInfo task, boolean success) {
        UrlTaskManager.getInstance(context).sendMessage(1073741842, task.getTaskKey());
        UrlTaskManager.getInstance(context).removeDownloadItem(task.getNode().url);
    }

    @Override
    public void cancleTask(TransferTaskInfo task) {
    }
}
