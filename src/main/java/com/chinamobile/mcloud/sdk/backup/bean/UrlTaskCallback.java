/*
 * Receives transfer events for URL downloads and sends each one to a handler that refreshes the
 * shared UrlTaskManager and passes the task on to a DownloadUrlCallBack. transCallback first turns
 * the first node into a TransferTaskInfo with getTansferTask, then switches on the event. The
 * isPending flag links getTansferTask and onTaskPending, so the free-space check runs once per
 * stretch of pending events. Handlers that take a task skip a null one, and exceptions are logged
 * and swallowed.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.transfer.DownloadUrlCallBack;
import com.chinamobile.mcloud.sdk.backup.transfer.ITaskCallBack;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.mcs.transfer.task.FileTaskManager;

import java.util.List;

public class UrlTaskCallback implements TransCallback {
    private static final String TAG = "UrlTaskCallback";

    private Context context;

    private ITaskCallBack downloadUrlCallback;

    /**
     * Set when onTaskPending runs its free-space check, and cleared by getTansferTask once a
     * resolved task's node is no longer pending, which allows the check to run again.
     */
    private boolean isPending = false;

    public UrlTaskCallback(Context context) {
        this.context = context;
        downloadUrlCallback = new DownloadUrlCallBack(context);
    }

    protected TransferTaskInfo getTansferTask(TransNode[] nodes, BatchInfo batch) {
        TransferTaskInfo task = null;
        try {
            if (nodes != null) {
                // Only the first node is looked up, so the other nodes in a batch are ignored.
                task = UrlTaskManager.getInstance(context).getTaskInfo(nodes[0]);

                // A task with no size yet takes it from batch.sizes[1], so the array needs at
                // least two entries; for example, sizes {x, 2048} sets the size to 2048.
                if (task.getFileSize() == 0 && batch.sizes != null && batch.sizes.length >= 2) {
                    task.setFileSize(batch.sizes[1]);
                }

                if (task != null && task.getNode().status != McsStatus.pendding) {
                    isPending = false;
                }
                if (task != null) {
                    // The error code is copied only when it is non-blank, so a later event without
                    // an error keeps the code recorded earlier.
                    if (!FileNameUtils.isBlank(nodes[0].error.mcsCode)) {
                        task.setErrorCode(nodes[0].error.mcsCode);
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "getTansferTask error:" + e.getMessage());
        }
        return task;
    }

    /**
     * Compares the size of the first current FileTaskManager transfer with free external storage;
     * for example, a 500 MB file with 300 MB free returns true. No current tasks or any exception
     * gives false.
     */
    protected boolean isNoSdcardSpace() {
        boolean res = false;
        try {
            TransNode[] nodes = FileTaskManager.getInstance().getCurrentTasks();

            boolean isNode = false;
            long size = 0;
            if (nodes.length > 0) {
                isNode = true;
                size = nodes[0].file.size;
            }

            if (isNode) {
                long leftSize = FileUtil.getAvailableExternalMemorySize();
                res = (size > leftSize);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isNoSdcardSpace error:" + e.getMessage());
        }
        return res;
    }

    protected void onTaskDelete(TransferTaskInfo info, boolean isAll, boolean isCancelPending) {
        // With isAll set, the whole list is refreshed even when info is null.
        if (isAll) {
            UrlTaskManager.getInstance(context).refersh();
        }

        if (info != null) {
            // The callback is told first, then the URL is dropped from the download items and the
            // node from the cache.
            downloadUrlCallback.delete(info, isCancelPending);
            UrlTaskManager.getInstance(context).removeDownloadItem(info.getNode().url);
            LogUtil.d("downloadItems", "onTaskDelete remove from downItes url: " + info.getNode().url);
            UrlTaskManager.getInstance(context).removeCache(info.getNode());
        }
    }

    protected void onTaskFail(TransferTaskInfo task) {
        if (task != null) {
            UrlTaskManager.getInstance(context).refreshTask(task.getTaskType());

            LogUtil.i(TAG, "task failed error code: " + task.getErrorCode());

            downloadUrlCallback.failTask(task);
        }
    }

    protected void onTaskPause(TransferTaskInfo task) {
        if (task != null) {
            UrlTaskManager.getInstance(context).refreshTask(task.getTaskType());
            // Pause success is reported only when the task status is 2, the node is pending, or
            // its mode is searchByExt; otherwise only the refresh by task type happens.
            if (task.getStatus() == 2 ||
                    task.getNode().status == McsStatus.pendding ||
                    task.getNode().mode == FileNode.Type.searchByExt) {
                downloadUrlCallback.pauseScuess(task);
            }
        }
    }

    /**
     * 等待
     */
    protected void onTaskPending() {
        UrlTaskManager.getInstance(context).refersh();
        // Each pending or paused task in the list is reported through onTaskPause.
        penddingAllTask();

        //弹提示
        if (!isPending) {
            List<TransferTaskInfo> taskList = UrlTaskManager.getInstance(context).getTaskList();
            if (taskList.size() > 0) {
                isPending = true;
                boolean isNetworkAvailable = NetworkUtil.checkNetwork(context);
                if (isNetworkAvailable) {
                    boolean isNo = isNoSdcardSpace();
                    if (isNo) {
                        ToastUtil.showDefaultToast(context,
                                R.string.transfer_download_task_fail_no_space);
                        UrlTaskManager.getInstance(context).pauseAll();
                    }
                }
            }
        }
    }

    protected void onTaskStart(TransferTaskInfo task) {
        UrlTaskManager.getInstance(context).refersh();

        if (task != null) {
            downloadUrlCallback.startTask(task);
        }
    }

    protected void onTaskSucess(TransferTaskInfo task) {
        // The list is refreshed before the finish is reported, then the node leaves the cache.
        UrlTaskManager.getInstance(context).refersh();

        if (task != null) {
            downloadUrlCallback.finishTask(task);
            UrlTaskManager.getInstance(context).removeCache(task.getNode());
        }
    }

    protected void penddingAllTask() {

        List<TransferTaskInfo> listPendding = UrlTaskManager.getInstance(context).getTaskList();
        // A null or empty list does nothing.
        if (listPendding != null && listPendding.size() > 0) {
            for (TransferTaskInfo taskInfo : listPendding) {
                if (taskInfo.getNode().status == McsStatus.pendding ||
                        taskInfo.getNode().status == McsStatus.paused) {
                    onTaskPause(taskInfo);
                }
            }
        }
    }

    @Override
    public int transCallback(Object object, McsOperation operation, McsEvent event, BatchInfo batch, TransNode[] nodes) {
        // Reads nodes[0] only when nodes is non-null; otherwise an empty string is logged.
        LogUtil.d(TAG, "Event : " + event + " nodes.status: " + (nodes != null ?
                (Object) nodes[0].status : ""));
        // The task is resolved before the switch, so every branch works on the same object; it is
        // null when nodes is null or the lookup fails.
        TransferTaskInfo taskInfo = getTansferTask(nodes, batch);
        try {
            switch (event) {
                case pendding:
                    onTaskPending();
                    break;
                case error:
                    onTaskFail(taskInfo);
                    break;
                case success:
                    onTaskSucess(taskInfo);
                    break;
                // The resumed, started and paused events all go to onTaskPause, which reports
                // pause success only under its own conditions.
                case resumed:
                    onTaskPause(taskInfo);
                    break;
                case progress:
                    if (taskInfo != null) {
                        taskInfo.updateProgress();
                    }
                    break;
                case started:
                    onTaskPause(taskInfo);
                    break;
                case paused:
                    onTaskPause(taskInfo);
                    break;
                case sub_started:
                    onTaskStart(taskInfo);
                    break;
                // A cancel only refreshes the list; it does not go through onTaskDelete.
                case canceled:
                    UrlTaskManager.getInstance(context).refersh();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "transCallback error:" + e.getMessage());
        }
        // Returns 0 for every event, including after a caught exception.
        return 0;
    }
}
