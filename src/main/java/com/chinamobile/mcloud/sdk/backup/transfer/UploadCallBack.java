/*
 * Receives upload task lifecycle events and turns them into messages, cache records, database rows
 * and user notices. On success, failure or deletion, each file's result is recorded in the
 * TransferTaskManager upload items under a key of local path plus group id. finishMsg then reads
 * the combined upload and group-share item map to decide whether the whole batch has ended and a
 * summary is due. Group-share uploads also update their group's node status in FileTaskCenter, and
 * a group whose nodes are no longer active is broadcast locally. Database writes for finished
 * uploads run on TaskExecutor threads, so they can complete after the callback has returned.
 */
package com.chinamobile.mcloud.sdk.backup.transfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.bean.GroupShareUploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.bean.IUploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.bean.LocImagesAndVideosManager;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskCacheManager;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.bean.UploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.manager.NewContentManager;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBTransFinishedUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.TransManagerUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.LocalFileInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.huawei.mcs.api.patch.file.FileHelper;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.base.convert.TransConverter;
import com.huawei.mcs.cloud.trans.base.convert.TransTypes;
import com.huawei.mcs.cloud.trans.dispatch.FileTaskCenter;
import com.huawei.mcs.cloud.trans.helper.TransCache;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.mcs.common.thread.TaskExecutor;
import com.huawei.mcs.transfer.task.FileTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class UploadCallBack implements ITaskCallBack {
    /**
     * Used for the manager singletons, toasts, database helpers and the local broadcast.
     */
    private Context context;
    /**
     * Settled group-share nodes are gathered here once their whole group settles. The set keeps a node
     * reported by several calls only once, by TransNode equality, and is emptied after each
     * broadcast.
     */
    HashSet<TransNode> generateDynamicList = new HashSet();
    /**
     * Extra name under which the broadcast carries the parent catalog id of the first settled
     * node.
     */
    public static final String  KEY_SELECTED_SHARE_CATALOG_ID = "key_selected_share_catalog_id";

    public UploadCallBack(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void startTask(TransferTaskInfo task) {
        // Only forwards the task key to TransferTaskManager under a message code; no state here
        // changes.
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
        // The quick-success toast is shown only for tasks whose base origin value is 3.
        if (task.getBase().getFrom() == 3) {
            ToastUtil.showDefaultToast(context, R.string.activity_quick_succeed, 0);
        }
        MessageCenter.getInstance().sendMessage(1073741869, 0);
        File file = new File(task.getBase().getLocalPath());
        // With a non-zero compress quality the uploaded file may be a temporary compressed copy.
        // That copy is deleted only when the node path holds the temp-compress marker, and from
        // here on file points at the pre path, so the records below use the source file, not the
        // copy.
        if (task.getBase().getCompressQuality() != 0) {
            if (task.getNode().localPath.contains(GlobalConstants.DisplayConstants.TEMP_COMPRESS_IMAGE)) {
                if (!file.delete()) {
                    LogUtil.e("UploadTaskManager", "delete file error");
                }
            }
            TransManagerUtil.removeQuality(context, task.getBase().getPrePath());
            file = new File(task.getBase().getPrePath());
            TransferTaskManager.getInstance(context).removeTaskCache(task.getNode(), task.getBase().getPrePath());
        }
        // Entries are keyed by the file path joined with the group id, the same form that
        // addUploadItems and removeUploadItem use.
        TransferTaskManager.getInstance(context).addSucessTask(file.getPath() + task.getNode().file.groupId, System.currentTimeMillis(),
                task.getNode().type);

        // Runs on a background thread, so the upload mark and the local file table may be written
        // after the items below.
        uploadSuuccedInsertCloudFileTable(context, task);

        // Value 1 marks this item as done with success; finishMsg reads 0 as still pending and 2
        // as failed.
        TransferTaskManager.getInstance(context).addUploadItems(task.getNode().type, file.getPath() + task.getNode().file.groupId, 1);


        NewContentManager.getInstance(context, ConfigUtil.getPhoneNumber(context)).addNewContent(task.getContentId(), task.getParentCatalogId());
        // fromUser is false, so the summary fires only when no item is pending or no tasks are
        // current.
        finishMsg(false, task.getParentCatalogId());
        insertToFinishedTable(context, task);
        if (task.getNode().type == TransNode.Type.groupShareUpload) {
            checkGroupShareStatus(FileTaskCenter.getInstance().updateGroupNodeStatus(task.getNode(), McsStatus.succeed));
        }
        // The cache entry is removed by the base local path, which can be the compressed copy's
        // path rather than the pre path used above.
        TransCache.getInstance().remove(task.getBase().getLocalPath());

    }

    /**
     * A null list leaves the set untouched and sends nothing.
     */
    private void checkGroupShareStatus(ArrayList<TransNode> list) {
        if (list != null) {
            ArrayList<TransNode> settled = new ArrayList<>();
            for (TransNode transNode : list) {
                // Any node still waiting, running, pending or paused means the group is not
                // settled, so nothing is broadcast yet. Nodes seen so far are not kept; a later
                // call reports the whole group again.
                if (transNode.status == McsStatus.waitting || transNode.status == McsStatus.running || transNode.status == McsStatus.pendding || transNode.status == McsStatus.paused) {
                    return;
                } else if (transNode.status != McsStatus.failed) {
                    settled.add(transNode);
                }
            }
            // Example: a group of three with two succeeded and one failed adds two nodes and
            // broadcasts them in one intent.
            generateDynamicList.addAll(settled);
            sendBroadcastToGroupShare();
        }

    }

    @Override
    public void failTask(TransferTaskInfo task) {
        // arg1 stays 0 when the error code is blank and the local file exists.
        Message m = new Message();
        m.what = 1073741840;
        m.obj = task.getTaskKey();


        // A blank error code sets 12345 only when the local file is missing.
        if (FileNameUtils.isBlank(task.getErrorCode())) {
            if (!FileHelper.exists(task.getLocalPath())) {// 文件不存在
                m.arg1 = 12345;
            }
        } else {
            try {
                // A non-numeric code throws NumberFormatException, caught below; arg1 stays 0 and
                // the name and id-path checks are skipped.
                m.arg1 = Integer.valueOf(task.getErrorCode());

                // An illegal character in the name overrides the parsed code.
                if (task.getFileName() != null && TransferUtils.hasUnChars(task.getFileName())) {
                    // 文件名中有非法字符
                    m.arg1 = 1112346;
                }
                // Example: code "9424" with a blank id path keeps 9424 and pauses everything
                // below; with a non-blank id path it becomes 99424 and nothing is paused.
                if (!FileNameUtils.isBlank(task.getIdPath())) {
                    if (m.arg1 == 9424) {
                        m.arg1 = 99424;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (m.arg1 == 9424) {
            TransferTaskManager.getInstance(context).pauseAll(0);
        }

        MessageCenter.getInstance().sendMessage(m);


        // Value 2 records a failure under the same path-plus-group-id key that success uses.
        TransferTaskManager.getInstance(context).addUploadItems(task.getNode().type, task.getBase().getLocalPath()
                + task.getNode().file.groupId, 2);
        finishMsg(false, task.getParentCatalogId());
        if(task.getNode().type == TransNode.Type.groupShareUpload){
            checkGroupShareStatus(FileTaskCenter.getInstance().updateGroupNodeStatus(task.getNode(), McsStatus.failed));
        }


    }

    @Override
    public void delete(TransferTaskInfo task, boolean success) {
        TransferTaskManager.getInstance(context).sendMessage(1073741842, task.getTaskKey());
        // Removing the item keeps the deleted file out of the counts and pending check in
        // finishMsg.
        TransferTaskManager.getInstance(context).removeUploadItem(task.getNode().type, task.getBase().getLocalPath() + task.getNode().file.groupId);
        LogUtil.d("uploadItems", "delete uploadItems  path: " + task.getBase().getLocalPath() );
        // The success flag is passed as fromUser, so true forces the summary check even while
        // tasks are still running.
        finishMsg(success, task.getParentCatalogId());
        // A deleted node is marked failed in its group, so it counts as settled but is not
        // broadcast.
        checkGroupShareStatus(FileTaskCenter.getInstance().updateGroupNodeStatus(task.getNode(), McsStatus.failed));

    }

    @Override
    public void cancleTask(TransferTaskInfo task) {
    }

    /**
     * Synchronized so that callbacks arriving together do not interleave the check, the toast and
     * the clearing of items.
     */
    @SuppressLint("StringFormatMatches")
    public synchronized void finishMsg(boolean fromUser, String dirId) {
        try {
            Map map = TransferTaskCacheManager.getInstance().getUploadItems(TransNode.Type.upload);
            // Group-share items are merged in so one summary covers both upload types.
            map.putAll(TransferTaskCacheManager.getInstance().getUploadItems(TransNode.Type.groupShareUpload));
            if (map != null && map.size() > 0) {
                LogUtil.d("uploadItems", "uploadItems  size is:" + map.size() );
                // result[1] and result[2] are read as the success and failure counts.
                int[] result = TransferTaskManager.getInstance(context).getItemsResult(map);
                MessageCenter center;
                String toast;
                if (CloudSdkLifeCycleManager.getInstance().appIsForeground()) {
                    // The batch counts as ended when the user triggered the call, no item is
                    // pending, or FileTaskManager has no current tasks.
                    if (fromUser || !map.containsValue(0)
                            || FileTaskManager.getInstance().getCurrentTasks() == null
                            || FileTaskManager.getInstance().getCurrentTasks().length == 0) {
                        // With no success or failure counted, nothing is sent and the items are
                        // kept.
                        if (result[1] + result[2] > 0) {
                            // When every item succeeded, the count is the map size. Example: three
                            // items all valued 1 give a count of 3; any failure or pending item
                            // uses getToastMsg instead.
                            if (map != null && map.size() > 0 && !map.containsValue(2) && !map.containsValue(0)) {
                                toast = "文件上传成功" + map.size() + "个";
                                ToastUtil.showDefaultToast(context, toast);
                                center = MessageCenter.getInstance();
                            } else {
                                toast = getToastMsg(result);
                                ToastUtil.showDefaultToast(context, toast);
                                LogUtil.d("uploadItems",  toast);
                                center = MessageCenter.getInstance();
                            }
                            center.sendEmptyMessage(1157627913);
                            LocImagesAndVideosManager.getInstance().obtainMediaDataAll(true);
                            // Clearing all items lets the next batch start counting from empty.
                            TransferTaskManager.getInstance(context).removeUploadAll();

                            // A null dirId skips only the completion notice; the message and
                            // refresh have already been sent.
                            if (dirId == null) {
                                return;
                            }
                            NewContentManager.getInstance(context, ConfigUtil.getPhoneNumber(context)).notifyCompleted(dirId);
                        }
                    }
                } else {
                    // In the background the same steps run without any toast.
                    if (fromUser || !map.containsValue(0)
                            || FileTaskManager.getInstance().getCurrentTasks() == null
                            || FileTaskManager.getInstance().getCurrentTasks().length == 0) {
                        if (result[1] + result[2] > 0) {
                            if (map != null && map.size() > 0 && !map.containsValue(2) && !map.containsValue(0)) {
                                center = MessageCenter.getInstance();
                            } else {
                                center = MessageCenter.getInstance();
                            }
                            center.sendEmptyMessage(1157627913);
                            LocImagesAndVideosManager.getInstance().obtainMediaDataAll(true);
                            TransferTaskManager.getInstance(context).removeUploadAll();

                            if (dirId == null) {
                                return;
                            }
                            NewContentManager.getInstance(context, ConfigUtil.getPhoneNumber(context)).notifyCompleted(dirId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the method silently, so no message is sent and the items are left
            // as they were.
            e.printStackTrace();
        }
    }

    /**
     * Appends the success count, then the failure count if there is one, or the failure count
     * alone. Example: successes 2 and failures 1 give "上传成功2个，失败1个"; both zero leave only the
     * prefix.
     */
    private String getToastMsg(int[] result) {
        StringBuffer sb = new StringBuffer();
        sb.append("上传");
        if (result[1] > 0) {
            sb.append("成功");
            sb.append(result[1] + "个");
            if (result[2] > 0) {
                sb.append("，失败" + result[2] + "个");
            }
        } else if (result[2] > 0) {
            sb.append("失败" + result[2] + "个");
        }
        return sb.toString();
    }


    private void insertToFinishedTable(final Context mContext, final TransferTaskInfo task) {
        // The insert and the message that follows run on a TaskExecutor thread, after finishTask
        // has returned.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DBTransFinishedUtil.insert(mContext.getApplicationContext(), task, ConfigUtil.getPhoneNumber(context));
                    // 1 为下载，2 为上传
                    int transType = 2;
                    // Task types 1 and 7 are sent as 1; every other type is sent as 2.
                    if (isDownloadTask(task)) {
                        transType = 1;
                    }

                    TransferTaskManager.getInstance(context).sendMessage(1073741829, Integer.valueOf(transType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Only task types 1 and 7 are treated as downloads.
     */
    private boolean isDownloadTask(TransferTaskInfo task) {
        return task.getTaskType() == 1 || task.getTaskType() == 7;

    }

    private void uploadSuuccedInsertCloudFileTable(final Context context, final TransferTaskInfo task) {
        // Picks the mark DAO by node type, saves an upload mark for the file, then updates the
        // local file table for the two catalog suffixes checked below.
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    IUploadMarkDao dao = null;
                    if (TransTypes.isGroupShareUpload(task.getNode().type)) {
                        dao = GroupShareUploadMarkDao.getInstance(UploadCallBack.this.context, ConfigUtil.getPhoneNumber(UploadCallBack.this.context));
                    } else {
                        dao = UploadMarkDao.getInstance(UploadCallBack.this.context, ConfigUtil.getPhoneNumber(UploadCallBack.this.context));
                    }
                    UploadFile file = new UploadFile();
                    //取预览路径
                    if (task.getCompressQuality() != 0 && !FileNameUtils.isBlank(task.getPreviewPath())) {
                        file.setPath(task.getPreviewPath());
                        // The task's own file path is switched to the preview path as well, so
                        // later readers of this task see that path.
                        task.setFilePath(task.getPreviewPath());
                    } else {
                        file.setPath(task.getLocalPath());
                    }
                    file.setParentId(task.getParentCatalogId());
                    file.setId(task.getContentId());
                    file.setTaskType(TransConverter.transTypeToCode(task.getNode().type));
                    File localFile = new File(file.getPath());
                    // File.lastModified returns 0 when the file does not exist.
                    file.setModifytime(localFile.lastModified());

                    dao.saveUploadMark(file);

                    // 如果是照片、视频，更新本地表数据
                    if (file.getParentId().endsWith("00019700101000000043") || file.getParentId().endsWith("00019700101000000044")) {
                        LocalFileInfo info = LocalFileTable.getLocalFile(UploadCallBack.this.context, file.getPath());
                        if (info == null) {
                            if (FileHelper.isImage(file.getPath()) || FileHelper.isVideo(file.getPath())) {
                                // The row is inserted under the ...43 id whichever of the two
                                // suffixes matched.
                                LocalFileTable.insertLocalFile(UploadCallBack.this.context, "00019700101000000043", file.getPath(), 1, localFile.lastModified());
                            }
                        } else {
                            // An existing row is updated only when its state is not already 1.
                            if (info.getFileState() != 1) {
                                LocalFileTable.updateFileState(context, file.getPath(), 1, 1);
                            }
                        }
                    }

                    // 照片目录下的图片、视频目录下的视频，加入或更新本地表
                    if (file.getParentId().endsWith("00019700101000000043") && FileHelper.isImage(file.getPath())
                            || file.getParentId().endsWith("00019700101000000044") && FileHelper.isVideo(file.getPath())) {
                        LocalFileInfo info = LocalFileTable.getLocalFile(UploadCallBack.this.context, file.getPath());
                        if (info == null) {
                            LocalFileTable.insertLocalFile(UploadCallBack.this.context, "00019700101000000043", file.getPath(), 1, localFile.lastModified());
                        } else {
                            LocalFileTable.updateFileState(context, file.getPath(), 1, 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent after the catch, so it goes out even when saving the mark failed.
                TransferTaskManager.getInstance(context).sendMessage(1073741849, task);
            }
        });

    }

    /**
     * 广播群组分享上传完成的任务
     */
    private void sendBroadcastToGroupShare(){
        // An empty set sends no broadcast.
        if (generateDynamicList.size() > 0) {
            ArrayList<TransNode> returnList = new ArrayList<>();
            for (TransNode transNode : generateDynamicList) {
                // Each node is removed from FileTaskCenter before the broadcast, so the group is
                // not reported again.
                FileTaskCenter.getInstance().removeGroupNode(transNode);

            }
            returnList.addAll(generateDynamicList);
            LocalBroadcastManager intent = LocalBroadcastManager.getInstance(context);
            Intent action = new Intent("action_group_share_upload_succ");
            action.putExtra("action_group_share_upload_data", returnList);
            // HashSet order is undefined, so when the nodes have different parents it is not fixed
            // which parent id is sent.
            action.putExtra(KEY_SELECTED_SHARE_CATALOG_ID, returnList.get(0).file.parentId);
            intent.sendBroadcast(action);
            // Emptied after sending, so each node is broadcast once.
            generateDynamicList.clear();
        }
    }
}
