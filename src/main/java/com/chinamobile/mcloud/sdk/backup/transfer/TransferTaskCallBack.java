/*
 * Routes transfer-engine events for a task to an upload or a download handler. transCallback looks
 * up the TransferTaskInfo for the first node and fills in missing sizes from the batch info. It
 * then dispatches on the event to onTaskStart, onTaskPause, onTaskSucess, onTaskFial or
 * onTaskPending. Each of these refreshes the task list (argument 1 for downloads, 2 otherwise) and
 * forwards to downloadCallback or uploadCallback. State kept across calls is the isPendding flag,
 * lastGroupId for broadcasting a group's dissolution once, and the MD5 progress counters, which
 * are cleared on success.
 */
package com.chinamobile.mcloud.sdk.backup.transfer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.transfer.task.FileTaskManager;

import java.util.List;

public class TransferTaskCallBack implements TransCallback
{
    private static final String TAG = "TransferTaskCallBack";

    private ITaskCallBack uploadCallback;

    private ITaskCallBack downloadCallback;

    private Context context;

    /**
     * Set true by onTaskPending once it has run its space check for a non-empty task list, so the
     * check and toast happen once per pending phase; getTansferTask clears it when a task is found
     * whose node is no longer pendding.
     */
    private boolean isPendding = false;

    /**
     * Group id of the last dissolution broadcast, so consecutive failures of the same group send
     * only one broadcast.
     */
    private String lastGroupId;

    /**
     * Both counters are shared by all tasks, which is why a success resets them before the next
     * task reports MD5 progress.
     */
    private long preMD5Complete = 0;//上次上报的MD5进度
    private long curMD5Complete = 0;//当前MD5进度

    public TransferTaskCallBack(Context context)
    {
        this.context = context;
        uploadCallback = new UploadCallBack(context);
        downloadCallback = new DownloadCallBack(context);
    }

    /**
     * Only nodes[0] is looked up; an empty array throws inside the try, which is logged, and null
     * is returned.
     */
    protected TransferTaskInfo getTansferTask(TransNode[] nodes, McsOperation operation)
    {
        TransferTaskInfo task = null;
        if (nodes != null)
        {
            try
            {
                task = TransferTaskManager.getInstance(context).getTaskInfo(nodes[0]);
                // Example: the flag is true and the found task's node is running, so it becomes
                // false and the next pending event repeats the space check; a null lookup or a
                // still-pendding node keeps it true.
                isPendding = isPendding && (task == null || task.getNode().status == McsStatus.pendding);
                // Copies a non-blank engine error code onto the task so onTaskFial can check it; a
                // blank code leaves any earlier code in place.
                if (task != null && !FileNameUtils.isBlank(nodes[0].error.mcsCode))
                {
                    task.setErrorCode(nodes[0].error.mcsCode);
                }
            }
            catch (Exception e)
            {
                LogUtil.d(TAG, "error:" + e.getMessage());
            }
        }
        return task;
    }

    /**
     * Compares the size of the first download task among the current tasks, not the sum of all
     * downloads, with free external memory. Example: the first download is 500 MB and 300 MB is
     * free, so this returns true. Any exception yields false.
     */
    protected boolean isNoSdcardSpace()
    {
        boolean isNoSpace = false;
        try
        {
            TransNode[] nodes = FileTaskManager.getInstance().getCurrentTasks();
            long needDownLoadSize = 0;
            boolean checkSpaceInner = false;
            for (TransNode temp : nodes)
            {
                if (temp.type == TransNode.Type.download)
                {
                    checkSpaceInner = true;
                    needDownLoadSize = temp.file.size;
                    break;
                }
            }
            if (checkSpaceInner && needDownLoadSize > FileUtil.getAvailableExternalMemorySize())
            {
                isNoSpace = true;
            }
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "error:" + e.getMessage());
        }

        return isNoSpace;
    }

    /**
     * Task types 1 and 7 count as downloads; every other type is treated as upload here and in
     * each refreshTask(1 or 2) choice.
     */
    private boolean  isDownloadTask(TransferTaskInfo transferTask ) {
        if (transferTask.getTaskType() == 1 || transferTask.getTaskType() == 7) {
            return true;
        }
        return false;
    }


    /**
     * Download items are removed by content id. Upload items are removed by local path
     * concatenated with group id, e.g. "/sdcard/a.jpg" and "g1" give "/sdcard/a.jpgg1". The node
     * cache is removed in both branches.
     */
    public void onTaskDelete(TransferTaskInfo task, boolean isRefresh, boolean isCancelCloud)
    {
        if (task == null)
        {
            return;
        }
        if (isRefresh) {
            TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
        }
        if (isDownloadTask(task))
        {
            downloadCallback.delete(task, isCancelCloud);
            TransferTaskManager.getInstance(context)
                    .removeDownloadItem(task.getNode().type,
                            task.getContentId());
            LogUtil.d("downloadItems", "onTaskDelete remove from downItes contentid: " + task.getContentId());
        }
        else
        {
            uploadCallback.delete(task, isCancelCloud);
            TransferTaskManager.getInstance(context)
                    .removeUploadItem(task.getNode().type,
                            task.getBase().getLocalPath() +
                                    task.getNode().file.groupId);

        }
        //删除缓存
        TransferTaskManager.getInstance(context).removeCache(task.getNode());
    }

    /**
     * Refreshes the list before notifying, so the handler sees current state.
     */
    protected void onTaskFial(TransferTaskInfo task)
    {
        if (task == null)
        {
            return;
        }
        TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);

        LogUtil.i(TAG, "task failed error code: " + task.getErrorCode());
        // For this one error code, a dissolution broadcast carrying the group id is sent only when
        // the id differs from the last one sent. Example: failures in groups g1, g1, g2, g1 send
        // broadcasts for g1, g2, g1.
        if ("1909011503".equals(task.getErrorCode())) {
            String groupId = task.getNode().file.groupId;
            if (!TextUtils.isEmpty(groupId) && !groupId.equals(lastGroupId)) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("action_group_dissolution");
                intent.putExtra("action_group_dissolution_data", groupId);
                localBroadcastManager.sendBroadcast(intent);
                lastGroupId = groupId;
            }
        }
        if (isDownloadTask(task))
        {
            downloadCallback.failTask(task);
        }
        else
        {
            uploadCallback.failTask(task);
        }
    }

    /**
     * Always refreshes, but calls pauseScuess only when task status is 2, the node is pendding, or
     * the node mode is searchByExt.
     */
    public void onTaskPause(TransferTaskInfo task)
    {
        if (task == null)
        {
            return;
        }
        TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
        if (task.getStatus() == 2 || task.getNode().status == McsStatus.pendding
                || task.getNode().mode == FileNode.Type.searchByExt)
        {
            if (isDownloadTask(task))
            {
                downloadCallback.pauseScuess(task);
            }
            else
            {
                uploadCallback.pauseScuess(task);
            }
        }
    }

    /**
     * The list is refreshed and every pending or paused task is handed to onTaskPause before the
     * once-per-phase space check. The space check runs only with an active network; without one
     * isNoSdcard stays false. If space is short, a toast is shown and all tasks are paused with 3.
     */
    protected void onTaskPending()
    {
        TransferTaskManager.getInstance(context).refersh();
        penddingAllTask();
        if (!isPendding && TransferTaskManager.getInstance(context)
                .getTaskList().size() > 0)
        {
            isPendding = true;
            boolean isNoSdcard = false;
            if (NetworkUtil.isActiveNetworkConnected(context))
            {
                isNoSdcard = isNoSdcardSpace();
            }
            if (isNoSdcard)
            {
                ToastUtil.showDefaultToast(context,
                        R.string.transfer_download_task_fail_no_space);
                TransferTaskManager.getInstance(context).pauseAll(3);
            }

        }
    }

    /**
     * Reached from the sub_started event.
     */
    protected void onTaskStart(TransferTaskInfo task)
    {
        if (task == null)
        {
            return;
        }
        TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
        if (isDownloadTask(task))
        {
            downloadCallback.startTask(task);
        }
        else
        {
            uploadCallback.startTask(task);
        }
    }

    /**
     * The node cache is removed only after the handler has finished the task.
     */
    protected void onTaskSucess(TransferTaskInfo task)
    {
        if (task == null)
        {
            return;
        }
        TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
        if (isDownloadTask(task))
        {
            downloadCallback.finishTask(task);
        }
        else
        {
            uploadCallback.finishTask(task);
        }
        //删除缓存
        TransferTaskManager.getInstance(context).removeCache(task.getNode());
    }


    /**
     * 对等待中或已暂停的任务回调暂停处理
     */
    protected void penddingAllTask()
    {
        // Tasks in any other status are skipped, so only waiting or paused tasks get the pause
        // handling.
        List<TransferTaskInfo> tasks = TransferTaskManager.getInstance(context)
                .getTaskList();
        if (tasks != null && tasks.size() > 0)
        {
            for (TransferTaskInfo task : tasks)
            {
                if (task.getNode().status != McsStatus.pendding
                        && task.getNode().status != McsStatus.paused)
                {
                    continue;
                }
                else
                {
                    onTaskPause(task);
                }
            }
        }
    }


    /**
     * Returns 0 in every case, including when no task matches the nodes.
     */
    @Override
    public int transCallback(Object arg0, McsOperation operation, McsEvent operationEvent, BatchInfo batchInfo,
                             TransNode[] nodes)
    {
        LogUtil.d(TAG, "Event : " + operationEvent + " nodes.status: " + (nodes != null ? nodes[0].status : ""));
        TransferTaskInfo task = getTansferTask(nodes, operation);

        if (task == null)
        {
            return 0;
        }

        // When the task has no size yet and the batch reports at least two sizes, sizes[1] is the
        // total and sizes[0] the completed amount. Example: sizes {200, 1000} give a file size of
        // 1000 and completeSize 200.
        if (task.getFileSize() == 0 && batchInfo.sizes != null && batchInfo.sizes.length >= 2)
        {
            task.setFileSize(batchInfo.sizes[1]);
            task.getNode().completeSize = batchInfo.sizes[0];
        }

        try
        {
            switch (operationEvent)
            {
                case progress:
                    if (task != null) {
                        if ((task.getNode().status != McsStatus.paused)
                                && (task.getNode().status != McsStatus.canceled))
                        {
                            task.updateProgress();

                            // A third size is MD5 progress. md5Complete is raised only when it
                            // grows, but the previous value always follows the current one.
                            // Example: previous 50, current 30 sets nothing and stores 30; a
                            // following 40 is then set. Without a third size, calMD5 is false.
                            if (batchInfo.sizes != null && batchInfo.sizes.length >= 3) {
                                curMD5Complete = Math.abs(batchInfo.sizes[2]);
                                LogUtil.d(TAG, "md5 complete:" + curMD5Complete);
                                if (curMD5Complete > preMD5Complete) {
                                    task.setMd5Complete(curMD5Complete);
                                }
                                preMD5Complete = curMD5Complete;
                                task.setCalMD5(true);
                            } else {
                                task.setCalMD5(false);
                            }
                        }
                    }
                    // Runs even for paused or canceled nodes, so the list still reflects the
                    // latest progress event.
                    TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
                    break;
                // Paused, resumed and started events all go through onTaskPause, which forwards to
                // a handler only when its status check passes.
                case paused:
                case resumed:
                case started:
                    onTaskPause(task);
                    break;
                case pendding:
                    onTaskPending();
                    break;
                // Clearing both counters makes the next task's first MD5 report compare against
                // zero.
                case success:
                    onTaskSucess(task);
                    //重置
                    preMD5Complete = 0;
                    curMD5Complete = 0;
                    break;
                case error:
                    onTaskFial(task);
                    break;
                case sub_started:
                    //子任务开始
                    onTaskStart(task);
                    break;
                // A cancel only refreshes the list; no handler is notified here.
                case canceled:
                    TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "error:" + e.getMessage());
        }

        return 0;
    }

}
