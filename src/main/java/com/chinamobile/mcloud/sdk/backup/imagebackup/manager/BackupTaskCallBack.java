/*
 * Receives transfer events from the transfer engine and routes them to the BackupTaskManager
 * singleton. Each callback first runs getCurrentTransNode, which picks the first node, posts
 * cloud-space messages on error code 9424 and tracks whether a pending phase is under way. The
 * event then chooses which manager update runs. The isPendding flag limits the pending-all update
 * to one call per pending phase.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.content.Context;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.mcs.cloud.trans.node.TransNode;

public class BackupTaskCallBack implements TransCallback {

    private static final String TAG = "BackupTaskCallBack";
    private Context context;
    /**
     * Set by the first pendding event and cleared when a later callback's first node has any other
     * status. It is shared across every callback delivered to this instance.
     */
    private boolean isPendding = false;

    public BackupTaskCallBack(Context context) {
        this.context = context;
    }

    /**
     * Posts a message carrying 9424 in arg1 through MessageCenter. getCurrentTransNode sends it
     * right after its empty message, so listeners receive both.
     */
    private void sendNoSpaceMsg() {
        Message msg = new Message();
        msg.what = 570425372;
        msg.arg1 = 9424;
        MessageCenter.getInstance().sendMessage(msg);
    }

    /**
     * Returns nodes[0], or null for a null or empty array; only the first node is inspected. A
     * non-numeric error code makes Integer.valueOf throw, which is logged, and nodes[0] is still
     * returned.
     */
    protected TransNode getCurrentTransNode(TransNode[] nodes) {
        if (nodes == null || nodes.length <= 0)
            return null;
        try {
            // Any non-pending status ends the pending phase, so the next pendding event triggers
            // updateTaskPenddingAll again.
            if (nodes[0].status != McsStatus.pendding) {
                isPendding = false;
            }

            if (nodes[0].error != null) {
                String code = nodes[0].error.mcsCode;
                if (!FileNameUtils.isBlank(code)) {

                    // error code 9424: not enough cloud space
                    if (Integer.valueOf(code) == 9424) {
                        MessageCenter.getInstance().sendEmptyMessage(20150507);

                        sendNoSpaceMsg();
                    }
                }
            }

        } catch (Exception e) {
            Logger.e("BackupTaskCallBack", "message:" + (null != e ? e.getMessage() : ""));
        }
        return nodes[0];
    }

    @Override
    public int transCallback(Object object, McsOperation op, McsEvent event, BatchInfo batch, TransNode[] nodes) {
        TransNode oneNode = getCurrentTransNode(nodes);
        try {
            switch (event) {
                case started:
                case sub_started:
                    BackupTaskManager.getInstance(context).updateTaskStart(oneNode);

                    Logger.i(TAG, "backup transCallback sub_started :" + (oneNode != null && oneNode.localPath != null ? oneNode.localPath : ""));

                    break;
                case progress:
                    BackupTaskManager.getInstance(context).updateTaskProgress(oneNode, batch);
                    return 0;
                case success: {
                    Logger.i(TAG, "backup transCallback success :" + (oneNode != null && oneNode.localPath != null ? oneNode.localPath : ""));
                    BackupTaskManager.getInstance(context).updateTaskFinish(oneNode);
                    return 0;
                }
                case error: {
                    String errorString = "";
                    if (oneNode != null && oneNode.error != null) {
                        errorString = oneNode.error.toString();
                    }
                    Logger.e(TAG, "backup transCallback Event :" + event + " nodes.result:" + errorString);
                    BackupTaskManager.getInstance(context).updateTaskFail(oneNode);
                    return 0;
                }
                case canceled:
                    Logger.i(TAG, "backup transCallback " + event + " " + (oneNode != null && oneNode.localPath != null ? oneNode.localPath : ""));
                    break;
                // paused has no break, so after updating the manager it falls into the resumed
                // case and logs as well.
                case paused:
                    BackupTaskManager.getInstance(context).updateTaskPause(oneNode);
                case resumed:
                    Logger.i(TAG, "backup transCallback " + event + " " + (oneNode != null && oneNode.localPath != null ? oneNode.localPath : ""));
                    break;
                // Only the first pendding event of a phase marks running photo tasks as pending.
                // Repeats are ignored until getCurrentTransNode clears the flag.
                case pendding:
                    if(!isPendding) {
                        isPendding = true;
                        BackupTaskManager.getInstance(context).updateTaskPenddingAll();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

}
