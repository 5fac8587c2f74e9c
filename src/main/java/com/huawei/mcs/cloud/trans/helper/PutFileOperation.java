/*
 * Uploads one local file to a cloud folder as an McsOperation, keeping a single TransNode in nodes
 * that goes to the TransCallback with every event. exec or retryExec works out whether the remote
 * target is a file path, a folder path or a folder id, resolves presets when needed, and then
 * startFlow picks a branch by oper. New, overwrite and get-info uploads send a first-stage request
 * that registers the content and returns a task id and upload URL, while resume sends a sync
 * request that reports how many bytes the server already holds. mcsCallback routes each reply to
 * its handler: a first-stage reply either ends as a flash upload or stores a task record and sends
 * the second-stage byte upload, whose progress and success are passed on. On success the content
 * cache is written and may be refreshed by a file-info or directory request whose result ends the
 * operation; pause, pending and cancel stop the stage requests, and cancel also asks the server to
 * drop the task.
 */
package com.huawei.mcs.cloud.trans.helper;

import android.text.TextUtils;

import com.huawei.mcs.ability.net.NetMonitor;
import com.huawei.mcs.api.patch.file.PatchFileUtil;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.Exif;
import com.huawei.mcs.cloud.file.FileResultListener;
import com.huawei.mcs.cloud.file.cache.CacheDbUtil;
import com.huawei.mcs.cloud.file.cache.db.model.ContentCacheModel;
import com.huawei.mcs.cloud.file.factory.FileOperationFactory;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.file.operation.FolderPresetResolver;
import com.huawei.mcs.cloud.file.operation.GetFileInfoOperation;
import com.huawei.mcs.cloud.file.operation.ListDirOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.base.database.UploadTaskDb;
import com.huawei.mcs.cloud.trans.base.database.record.TransTaskRecord;
import com.huawei.mcs.cloud.trans.upload.LiteTaskInfo;
import com.huawei.mcs.cloud.trans.upload.UploadContentInfo;
import com.huawei.mcs.cloud.trans.upload.delete.DelUploadTaskInput;
import com.huawei.mcs.cloud.trans.upload2.PcUploadFileInput;
import com.huawei.mcs.cloud.trans.uploadrequest.PcUploadFileRequestInput;
import com.huawei.mcs.cloud.trans.syncupload.SyncUploadTaskInfoInput;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Oper;
import com.huawei.mcs.cloud.trans.request.DelUploadTaskRequest;
import com.huawei.mcs.cloud.trans.request.PcUploadFile;
import com.huawei.mcs.cloud.trans.request.PcUploadFileRequest;
import com.huawei.mcs.cloud.trans.request.SyncUploadTaskInfoRequest;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.mcs.common.FileMd5;
import com.huawei.mcs.common.thread.TaskExecutor;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 上传文件对外接口
 */
public class PutFileOperation extends McsOperation implements FolderPresetResolver.ResolveCallback {
    // 本地路径
    private String localPath = null;

    // 远端路径
    private String remotePath = null;

    // 远端全路径
    private String remoteFullPath = null;

    // 远端父Id或路径
    private String remotePathOrId = null;

    // 远端文件名
    private String remoteFileName = null;

    // 远程父目录id
    private String parentId = null;

    /**
     * One listener serves both follow-up operations that cacheFileOp can start,
     * GetFileInfoOperation and ListDirOperation, and picks the handler by the operation's type;
     * any other operation type reaching it is ignored.
     */
    private FileResultListener fileCallback = new FileResultListener() {
        @Override
        public int onResult(Object invoker, McsOperation operation, McsEvent event, BatchInfo progress,
                FileNode[] fileNodes) {
            // The follow-up's result is copied into this operation first, so the final success or
            // error sent to the caller carries the follow-up's data.
            PutFileOperation.this.result = operation.result;
            if (operation instanceof GetFileInfoOperation) {
                handleGetFileInfoResult(invoker, event, progress);
            } else if (operation instanceof ListDirOperation) {
                handleListDirResult(invoker, event, progress);
            }
            return 0;
        }
    };

    // if use transaction to task
    private TransNode[] nodes = new TransNode[1];

    /**
     * Follow-up file-info request, created by cacheFileOp when the cache operation setting is 1.
     */
    private GetFileInfoOperation fileRequest = null;

    /**
     * Follow-up forced directory listing, created by cacheFileOp when the cache operation setting
     * is 2.
     */
    private ListDirOperation dirRequest = null;

    // task operate
    private TransNode.Oper oper = null;
    /**
     * Receives every event of this operation, including hashing and byte progress, together with
     * the one-element nodes array.
     */
    private TransCallback callbackListener = null;

    // 第一次pc上传
    private PcUploadFileRequest pcUploadFirstRequest = null;
    // 第二次pc上传
    private PcUploadFile pcUploadSecondRequest = null;

    // 同步上传
    private SyncUploadTaskInfoRequest syncUploadFirstRequest = null;

    // 删除上传任务
    private DelUploadTaskRequest delUploadTaskRequest = null;

    // 临时缓存从数据库查询出来的缓存对象。
    private TransTaskRecord taskModel = null;

    /**
     * Event id given to the first-stage request for NEW and OVER_WRITE; GET_INFO, RESUME and the
     * sync request always use the fixed IGNORE_EVENT marker instead.
     */
    private String eventID;

    // 文件md5
    private String md5 = null;

    // 文件Exif
    private Exif exifInfo = null;

    /**
     * Delegates to init, so the node copy, the paths and the retry state are in place before exec
     * is called.
     */
    public PutFileOperation(Object invoker, TransCallback listener, TransNode node, TransNode.Oper oper) {
        init(invoker, listener, node, oper);
    }

    /**
     * 读取可选参数中的Exif创建时间
     * 
     * @param params
     *            -ExifCreateTime
     */
    @Override
    public void option(Map<String, String> params) {
        // Also called from organizeRequestInput with the node's extras when no Exif was set yet; a
        // null map leaves exifInfo as it was.
        if (params == null) {
            return;
        }

        // Only a non-empty value that Exif.isValidTimestamp accepts creates a new Exif; any other
        // value keeps the earlier exifInfo, which may be null.
        String createTime = params.get("ExifCreateTime");
        if (!StringUtils.isEmpty(createTime) && Exif.isValidTimestamp(createTime)) {
            exifInfo = new Exif();
            exifInfo.createTime = createTime;
        }

    }

    /**
     * When preInit refuses, init returns before anything is stored, so nodes[0] stays null and no
     * callback target is set.
     */
    public void init(Object invoker, TransCallback listener, TransNode node, Oper oper) {
        if (!preInit())
            return;

        // The log line reads node.file, so node and node.file must both be non-null when this is
        // called.
        LogUtil2.info("PutFile", "Input rPath = " + node.file.parentId + "\n lPath = " + node.localPath + "\n oper = " + oper);
        this.mInvoker = invoker;

        // Copies the caller's node field by field, so status, id and size changes made during the
        // upload land on this copy; file is the same object, so edits to nodes[0].file show in the
        // caller's node until checkFileUnchanged replaces it.
        TransNode transNode = new TransNode();
        transNode.id = node.id;
        transNode.batchID = node.batchID;
        transNode.localPath = node.localPath;
        transNode.type = node.type;
        transNode.resumable = node.resumable;
        transNode.status = node.status;
        transNode.mode = node.mode;
        transNode.file = node.file;
        transNode.remotePath = node.remotePath;

        nodes[0] = transNode;
        this.callbackListener = listener;

        this.localPath = node.localPath;
        // The remote target is read from file.parentId and may be an absolute path or a folder id;
        // exec and parsePaths tell the cases apart by the leading and trailing slash.
        this.remotePath = node.file.parentId;
        this.oper = oper;

        initRetryTimes();

    }

    /**
     * Stored as parentId, which is sent as the path field of the first-stage and sync inputs; it
     * does not change the remote target that exec classifies.
     */
    public void setRemotePathInput(String remotePath) {
        this.parentId = remotePath;
    }

    /**
     * A name set here before exec is kept, because parseRemotePath and parseLocalPath only fill
     * remoteFileName while it is still null.
     */
    public void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    /**
     * 出错时记录错误结果，并通知回调
     */
    @Override
    protected void callback(McsEvent event, McsError errorCode, String err, BatchInfo progress) {
        // Only error events write the code and text into result; other events leave whatever
        // result the last request or follow-up put there.
        if (event == McsEvent.error) {
            result.mcsError = errorCode;
            result.mcsDesc = err;
        }

        // Every event goes to the listener with the same nodes array, so the caller reads status
        // and sizes from nodes[0].
        if (callbackListener != null) {
            callbackListener.transCallback(mInvoker, this, event, progress, nodes);
        }

    }

    @Override
    public void cancel() {
        // Returns without any effect when preCancel refuses; otherwise the node is marked
        // canceled, which also makes the MD5 cancel checker stop hashing.
        if (!preCancel())
            return;

        nodes[0].status = McsStatus.canceled;

        // Each stage request that was created is cancelled; the fields are kept, so mcsCallback
        // can still match a late reply by identity.
        if (pcUploadFirstRequest != null) {
            pcUploadFirstRequest.cancel();
        }

        if (syncUploadFirstRequest != null) {
            syncUploadFirstRequest.cancel();
        }

        if (pcUploadSecondRequest != null) {
            pcUploadSecondRequest.cancel();
        }

        // With a known task id, the local record for this folder and local path is flagged with
        // state 10000, the same state deleteOvertimeTasks looks for, and a delete request is sent
        // whose answer arrives in handleDelTaskResult.
        if (taskModel != null && taskModel.taskId != null) {
            UploadTaskDb.updateState(McsContextHolder.getContext(), taskModel.parentCatalogId, localPath, 10000);
            if (nodes[0] != null) {
                delUploadTaskRequest = new DelUploadTaskRequest(mInvoker, this);
                DelUploadTaskInput delUploadInput = new DelUploadTaskInput();
                // organizeRequestInput fills the task id and file name from the stored record
                // found by the node's parent id and local path.
                organizeRequestInput(delUploadInput, nodes[0], oper);
                delUploadTaskRequest.delUploadInput = delUploadInput;
                delUploadTaskRequest.send();
            }
        }
        LogUtil2.info("PutFile", "取消任务请求发送");

        // The cancel event is reported at once, without waiting for the delete request's answer.
        callback(McsEvent.canceled, null, null, null);
    }

    @Override
    public void exec() {
        if (!preExec())
            return;

        // The node has to be running before the flow starts, because the MD5 cancel checker stops
        // hashing as soon as nodes[0] leaves the running state.
        nodes[0].status = McsStatus.running;
        LogUtil2.info("PutFile", "exec McsStatus.sending !");

        // 这里需要区分remotePath 是 路径 还是目录id
        if (remotePath != null && remotePath.startsWith("/") && !remotePath.endsWith("/")) {
            parseRemotePath(remotePath);
        } else if (remotePath != null && !remotePath.startsWith("/")) {
            remotePathOrId = remotePath;
        }

        // With nothing to resolve the flow starts directly; otherwise FolderPresetResolver
        // resolves the folder first and then calls onResolved, which starts the same flow.
        if (remotePathOrId == null) {
            startFlow();
        } else {
            new FolderPresetResolver().resolve(new String[] { remotePathOrId }, this);
        }

    }

    @Override
    public void onResolved() {
        // Called by FolderPresetResolver once the folder given in exec or retryExec has been
        // resolved.
        this.startFlow();
    }

    @Override
    public void hangup() {
        // Already pending means the pending event was already sent, so a repeated hangup returns
        // without calling the base class or refreshing the network monitor.
        if (status == McsStatus.pendding) {
            LogUtil2.debug("PutFile", "putfile current status is pendding, donot callback again.");
            return;
        }
        LogUtil2.debug("PutFile", "putfile status turn to pendding.");
        super.hangup();
        NetMonitor.refresh(true);
    }

    @Override
    public int mcsCallback(Object invoker, McsRequest request, McsEvent event, BatchInfo progress) {

        // Success and progress replies that arrive after the operation was canceled, paused or set
        // to pending are dropped, and a request still reporting progress is cancelled; error and
        // canceled events still go on to the handlers.
        if ((event == McsEvent.success || event == McsEvent.progress)
                && (status == McsStatus.canceled || status == McsStatus.paused || status == McsStatus.pendding)) {
            LogUtil2.warn("PutFile", "mcsCallback, curStatus = " + status + ", requestID = " + request.curReqestID
                    + ", event = " + event+"localPath:"+localPath);

            if (event == McsEvent.progress) {
                request.cancel();
            }
            return 0;
        }
        // result is taken from the request before dispatch, so the handlers, doError and callback
        // all see that request's error data.
        result = request.result;
        // Requests are matched by identity against the current field, so a request that was
        // replaced and cancelled runs no handler; only its result is copied above.
        if (request instanceof PcUploadFileRequest && request == pcUploadFirstRequest) {
            // 第一阶段上传请求
            LogUtil2.info("PutFile", "新文件上传第一阶段 返回结果"+"localPath:"+localPath);
            handleFirstUploadResult(invoker, event, progress);
        } else if (request instanceof SyncUploadTaskInfoRequest && request == syncUploadFirstRequest) {
            // 续传时，同步查询任务的进度
            LogUtil2.info("PutFile", ""+localPath);
            handleSyncUploadResult(invoker, event, progress);
        } else if (request instanceof PcUploadFile && request == pcUploadSecondRequest) {
            // 文件上传第二阶段
            LogUtil2.info("PutFile", "" +localPath);
            handleSecondUploadResult(invoker, event, progress);
        } else if (request instanceof DelUploadTaskRequest) {
            LogUtil2.info("PutFile", "" +localPath);
            handleDelTaskResult(invoker, request, event, progress);
        }

        // 上传过程中的事件，不通知到调用者
        return 0;
    }

    /**
     * 处理删除上传任务请求的结果
     */
    private void handleDelTaskResult(Object invoker, McsRequest request, McsEvent event, BatchInfo progress) {
        // Handles the answer to a server-side task delete sent by cancel or by
        // deleteOvertimeTasks.
        switch (event) {
        case success:
            nodes[0].status = McsStatus.succeed;
            status = McsStatus.succeed;
            // On success the task id that was sent is used to remove the local record, then
            // overdue and flagged records are cleaned up, which can send the next delete request.
            String taskID = null;
            DelUploadTaskRequest myRequest = (DelUploadTaskRequest) request;
            if (myRequest != null && myRequest.delUploadInput != null) {
                taskID = myRequest.delUploadInput.uploadTaskID;
            }
            if (taskID != null) {
                UploadTaskDb.deleteByTaskId(McsContextHolder.getContext(), taskID);
                LogUtil2.info("PutFile", "delete server task success. taskID = " + taskID);
            }
            deleteOvertimeTasks();
            break;
        // An error marks the operation failed; only stateError returns here, and any other error
        // falls through into the canceled branch below.
        case error:
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            if (result.mcsError != null && result.mcsError.equals(McsError.stateError)) {
                return;
            }

        case canceled:
            LogUtil2.info("PutFile", "");

            // Canceled, or an error other than stateError, flags the local record for this folder
            // and local path with state 10000, so a later deleteOvertimeTasks run sends the delete
            // again.
            FileNode fileNode = CacheDbUtil.getFileNodeByPath(remotePathOrId, true);
            if (fileNode != null) {
                UploadTaskDb.updateState(McsContextHolder.getContext(), fileNode.id, localPath, 10000);
                LogUtil2.info("PutFile", "delete server task success. remoteFullPath = " + remoteFullPath);
            }
            // Clearing the field lets a later cancel or cleanup create a fresh delete request.
            delUploadTaskRequest = null;
        }
    }

    /**
     * 写入文件缓存，并按配置刷新文件信息或目录
     * 
     * @param cacheOp
     *            1为查询文件信息，2为列目录
     */
    private void cacheFileOp(int cacheOp) {
        // cacheOp comes from the sync-cache setting: 1 starts a file-info request and 2 a forced
        // directory listing, and their listener sends the final success; any other value leaves
        // that success to the calling handler.
        LogUtil2.info("PutFile", "cachePutFile cacheOp = " + cacheOp);
        // The cache row is built from nodes[0].file, which fillTaskFromFirstResp or
        // fillTaskFromSyncResp filled before this runs.
        ContentCacheModel cacheModel = new ContentCacheModel();
        cacheModel.contentId = nodes[0].file.id;
        cacheModel.parentCatalogId = nodes[0].file.parentId;
        cacheModel.contentName = nodes[0].file.name;
        // The sort key is the lower-case name in Locale.US, so the order does not depend on the
        // device locale.
        cacheModel.contentSort = nodes[0].file.name.toLowerCase(Locale.US);
        cacheModel.contentType = CommonUtil.getFileTypeCode(remoteFileName);
        LogUtil2.info("PutFile", "cachePutFile ContentType = " + cacheModel.contentType);
        // NEW takes size and times from the local file and checksum, etag and version from the
        // first-stage reply; RESUME with a stored record takes them from that record; any other
        // oper, such as OVER_WRITE, writes only id, parent, name and type.
        if (oper == Oper.NEW) {
            cacheModel.contentSize = (int) new File(localPath).length();
            cacheModel.uploadTime = CommonUtil.getNowString();
            cacheModel.updateTime = CommonUtil.getNowString();
            cacheModel.digest = nodes[0].file.digest;
            cacheModel.fileEtag = String.valueOf(nodes[0].file.etag);
            cacheModel.fileVersion = String.valueOf(nodes[0].file.version);
            cacheModel.remoteFullpath = remoteFullPath;
        } else if (oper == Oper.RESUME && taskModel != null) {
            cacheModel.contentSize = (int) taskModel.size;
            PatchFileUtil.checkFileName(remoteFileName);
            cacheModel.uploadTime = CommonUtil.getNowString();
            cacheModel.updateTime = CommonUtil.getNowString();
            cacheModel.digest = taskModel.digest;
            cacheModel.fileEtag = taskModel.etag;
            cacheModel.fileVersion = taskModel.fileVersion;
            cacheModel.remoteFullpath = remoteFullPath;
        }
        // The cache row is written before any follow-up request starts, so the follow-up reads an
        // entry that already exists.
        CacheDbUtil.insertContentCache(cacheModel);
        if (cacheOp == 1) {
            LogUtil2.debug("PutFile", "cachePutFile,REQUEST_FILE, file id = " + nodes[0].file.id);
            String[] fileIds = { nodes[0].file.id };
            // The factory's result is cast to GetFileInfoOperation, so it must return that type
            // for a file-id array.
            fileRequest = (GetFileInfoOperation) FileOperationFactory.create(mInvoker, fileCallback,
                    fileIds, false);
            fileRequest.exec();
        } else if (cacheOp == 2) {
            LogUtil2.debug("PutFile", "cachePutFile, REQUEST_DIR, remotePathOrId = " + remotePathOrId);
            // Lists the upload's parent folder with a forced sync, so the cache reflects the new
            // content.
            dirRequest = new ListDirOperation(mInvoker, fileCallback, remotePathOrId, 1, 2, null,
                    FileNode.SyncType.forceSync);
            dirRequest.exec();
        }
    }

    /**
     * 处理第一阶段上传请求的结果
     * 
     * @param event
     *            请求返回结果
     */
    private void handleFirstUploadResult(Object invoker, McsEvent event, BatchInfo progress) {
        // Handles the first-stage reply for NEW, OVER_WRITE and GET_INFO, including a NEW that
        // startFlow turned into a first request because no task record matched.
        LogUtil2.info("PutFile", "current event = " + status + " callback event = " + event);
        switch (event) {
        case success:
            // 新文件上传第一阶段
            fillTaskFromFirstResp();
            // 秒传未开启，或需要上传时，继续走第二阶段
            if (McsConfig.getObject("hiCloud_flashupload").equals(false)
                    || "1".equals(pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).isNeedUpload)) {
                // A task record is stored before any bytes are sent, so a later retry or RESUME
                // can find it through parsePaths by parent id and local path.
                TransTaskRecord task = new TransTaskRecord();
                task.type = 0;
                task.remotePath = remoteFullPath;
                task.remoteUrl = nodes[0].url;
                task.localPath = localPath;
                task.contentId = pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).contentID;
                task.parentCatalogId = nodes[0].file.parentId;
                task.taskId = nodes[0].id;
                task.contentName = pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).contentName;
                task.size = new File(nodes[0].localPath).length();
                task.etag = String.valueOf(pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).fileEtag);
                task.fileVersion = String.valueOf(pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).fileVersion);
                task.digest = md5;
                task.createTime = CommonUtil.getNowString();
                // The expiry date is a number of days from now, taken from the upload expiry
                // setting.
                task.clearTime = CommonUtil.getDateAfterDays((int) McsConfig.getObject("hiCloud_Upload_ExpireTime"));
                task.state = 0;
                UploadTaskDb.insert(McsContextHolder.getContext(), task);
                this.taskModel = task;
                // NEW and OVER_WRITE go on to send the bytes; GET_INFO stops once the record is
                // stored and reports the first-stage success.
                if (oper == Oper.NEW || oper == Oper.OVER_WRITE) {
                    // 发送第二阶段上传请求
                    if (pcUploadSecondRequest != null) {
                        PcUploadFile older = pcUploadSecondRequest;
                        pcUploadSecondRequest = new PcUploadFile(mInvoker, this);
                        older.cancel();
                    } else {
                        pcUploadSecondRequest = new PcUploadFile(mInvoker, this);
                    }
                    PcUploadFileInput input = new PcUploadFileInput();
                    // For NEW and OVER_WRITE the input asks for the whole file, from byte 0 to its
                    // length minus one, at the URL from the reply.
                    organizeRequestInput(input, nodes[0], oper);
                    pcUploadSecondRequest.pcUploadInput = input;
                    pcUploadSecondRequest.setLocalPath(input.localFilePath);
                    LogUtil2.info("PutFile", "正常流程-pcUpLoadSencondRequest.input = " + pcUploadSecondRequest.pcUploadInput.toString());
                    pcUploadSecondRequest.send();
                    LogUtil2.info("PutFile", "文件上传第二阶段上传发送");
                } else if (oper == Oper.GET_INFO) {
                    // 只查询不上传
                    nodes[0].status = McsStatus.succeed;
                    status = McsStatus.succeed;
                    LogUtil2.info("PutFile", "");
                    if (this.callbackListener != null) {
                        this.callbackListener.transCallback(invoker, this, event, progress, nodes);
                    }
                }
            } else {
                // 秒传开启且无需上传时，秒传完成
                if (McsConfig.getObject("hiCloud_flashupload").equals(true)
                        && "0".equals(pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).isNeedUpload)) {
                    LogUtil2.info("PutFile", "文件上传 秒传流程结束");

                    // When cacheOp is 1 or 2, success is reported by the follow-up listener after
                    // the refresh; any other value reports it right here.
                    Integer cacheOp = (Integer) McsConfig.getObject("hiCloud_SyncCacheOperation");
                    cacheFileOp(cacheOp);
                    nodes[0].status = McsStatus.succeed;
                    status = McsStatus.succeed;
                    deleteOvertimeTasks();
                    nodes[0].id = (String) invoker;
                    if (cacheOp != 1 && cacheOp != 2) {
                        callback(McsEvent.success, null, null, progress);
                    }
                }
            }
            break;
        case error:
            // When doNotRetry returns true the failure goes out through doError; a false return
            // sends nothing from this handler.
            if (doNotRetry(null, true)) {
                doError();
            }
            break;
        default:
            // 其他事件不处理
        }
    }

    /**
     * 处理续传时同步任务进度请求的结果
     */
    private void handleSyncUploadResult(Object invoker, McsEvent event, BatchInfo progress) {
        // Handles the sync reply used by RESUME and by GET_INFO when a stored task record exists.
        LogUtil2.info("PutFile", "current event = " + status + "\n callback event = " + event);
        switch (event) {
        case success:
            // Task id, URL, content id and completeSize are taken from the first task and the
            // first file entry of the reply.
            fillTaskFromSyncResp();
            // 已全部上传，直接按成功处理
            if (nodes[0].completeSize == new File(localPath).length()) {
                Integer cacheOp = (Integer) McsConfig.getObject("hiCloud_SyncCacheOperation");
                cacheFileOp(cacheOp);
                nodes[0].status = McsStatus.succeed;
                status = McsStatus.succeed;
                UploadTaskDb.deleteByTaskId(McsContextHolder.getContext(), nodes[0].id);
                deleteOvertimeTasks();
                if (cacheOp != 1 && cacheOp != 2) {
                    callback(McsEvent.success, null, null, progress);
                }
                return;
            }
            // RESUME sends the remaining bytes; GET_INFO only rewrites the stored record and
            // reports success.
            if (oper == Oper.RESUME) {
                // The older second-stage request is cancelled only after the field points to the
                // new one, so its late replies are not matched.
                if (pcUploadSecondRequest != null) {
                    PcUploadFile older = pcUploadSecondRequest;
                    pcUploadSecondRequest = new PcUploadFile(mInvoker, this);
                    older.cancel();
                } else {
                    pcUploadSecondRequest = new PcUploadFile(mInvoker, this);
                }
                PcUploadFileInput input = new PcUploadFileInput();
                organizeRequestInput(input, nodes[0], oper);
                pcUploadSecondRequest.pcUploadInput = input;
                // Without an upload URL in the sync reply nothing can be sent, so the operation
                // fails and reports an error event with an empty description.
                if (nodes[0].url != null) {
                    pcUploadSecondRequest.setLocalPath(input.localFilePath);
                    pcUploadSecondRequest.send();
                    LogUtil2.debug("PutFile", "pcUpLoadSencondRequest.getinput = " + pcUploadSecondRequest.pcUploadInput.toString());
                } else {
                    status = McsStatus.failed;
                    nodes[0].status = McsStatus.failed;
                    if (callbackListener != null) {
                        result.mcsDesc = null;
                        callbackListener.transCallback(invoker, this, McsEvent.error, progress, nodes);
                    }
                }
                LogUtil2.info("PutFile", "");
            } else if (oper == Oper.GET_INFO) {
                // The record written here carries ids, paths, name and dates only; size, digest
                // and etag are not set on this object.
                TransTaskRecord task = new TransTaskRecord();
                task.remotePath = remoteFullPath;
                task.remoteUrl = nodes[0].url;
                task.localPath = localPath;
                task.contentId = nodes[0].file.id;
                task.taskId = nodes[0].id;
                task.contentName = nodes[0].file.name;
                task.createTime = CommonUtil.getNowString();
                task.clearTime = CommonUtil.getDateAfterDays((int) McsConfig.getObject("hiCloud_Upload_ExpireTime"));
                task.state = 0;
                UploadTaskDb.update(McsContextHolder.getContext(), task);
                this.taskModel = task;
                nodes[0].status = McsStatus.succeed;
                status = McsStatus.succeed;
                if (callbackListener != null) {
                    callbackListener.transCallback(invoker, this, event, progress, nodes);
                }
            }
            return;
        case error:
            if (doNotRetry(null, true)) {
                doError();
            }
            LogUtil2.info("PutFile", "");
            return;
        default:
            return;
        }
    }

    /**
     * 处理第二阶段上传请求的结果
     */
    private void handleSecondUploadResult(Object invoker, McsEvent event, BatchInfo progress) {
        // Handles the second-stage byte upload; a success event with no error code counts as a
        // finished upload.
        LogUtil2.info("PutFile", "current event = " + status + "\n callback event = " + event);
        McsEvent pEvent = event;
        switch (event) {
        case success:
            // 没有错误码返回，则认为是成功
            Integer cacheOp = (Integer) McsConfig.getObject("hiCloud_SyncCacheOperation");
            cacheFileOp(cacheOp);
            nodes[0].status = McsStatus.succeed;
            status = McsStatus.succeed;
            // The local task record is removed, since a finished upload has nothing left to
            // resume.
            UploadTaskDb.deleteByTaskId(McsContextHolder.getContext(), nodes[0].id);
            deleteOvertimeTasks();
            if (cacheOp != 1 && cacheOp != 2) {
                pEvent = McsEvent.success;
                callback(pEvent, null, null, progress);
            }
            break;
        case progress:
            // Progress needs at least two sizes, bytes sent and then total; a shorter array is
            // logged and dropped without telling the caller.
            if (progress.sizes == null || progress.sizes.length < 2) {
                LogUtil2.error("PutFile", "transTask, doTaskProgress, progress is null or length < 2, transID = "
                        + nodes[0].id);
                return;
            }
            nodes[0].status = McsStatus.running;
            // For example sizes {1048576, 4194304} sets completeSize to 1 MiB and the file size to
            // 4 MiB before the event is passed on.
            nodes[0].completeSize = progress.sizes[0];
            nodes[0].file.size = progress.sizes[1];
            status = McsStatus.running;
            pEvent = McsEvent.progress;
            callback(pEvent, null, null, progress);
            break;
        case error:
            // 由doError处理，不需要再通知上层
            if (doNotRetry(null, true)) {
                doError();
            }
            break;
        default:
            // 其他事件不处理
        }
    }

    @Override
    public void pause() {
        LogUtil2.info("PutFile", "停止任务请求发送"+"localPath:"+localPath);
        // Unlike cancel, pause keeps the local task record and sends no delete, so a later RESUME
        // can continue from the server's progress.
        if (!prePause()) {
            return;
        }
        nodes[0].status = McsStatus.paused;
        if (pcUploadFirstRequest != null) {
            pcUploadFirstRequest.cancel();
            LogUtil2.info("PutFile", "pcUploadFirstRequest.cancel()");
        }
        if (syncUploadFirstRequest != null) {
            syncUploadFirstRequest.cancel();
            LogUtil2.info("PutFile", "syncUploadFirstRequest.cancel()");
        }
        if (pcUploadSecondRequest != null) {
            pcUploadSecondRequest.cancel();
            LogUtil2.info("PutFile", "pcUpLoadSencondRequest.cancel()");
        }
        callback(McsEvent.paused, null, null, null);
    }

    @Override
    public void pending() {
        LogUtil2.info("PutFile", "pending!!!停止任务请求发送"+"localPath:"+localPath);
        // Sets pendding without any pre-check, then stops every stage request; hangup relies on
        // this status to skip a second call.
        status = McsStatus.pendding;
        nodes[0].status = McsStatus.pendding;
        if (pcUploadFirstRequest != null) {
            pcUploadFirstRequest.cancel();
            LogUtil2.info("PutFile", "pcUploadFirstRequest.cancel()");
        }
        if (syncUploadFirstRequest != null) {
            syncUploadFirstRequest.cancel();
            LogUtil2.info("PutFile", "syncUploadFirstRequest.cancel()");
        }
        if (pcUploadSecondRequest != null) {
            pcUploadSecondRequest.cancel();
            LogUtil2.info("PutFile", "pcUpLoadSencondRequest.cancel()");
        }
        callback(McsEvent.pendding, null, null, null);
    }

    @Override
    public void retryExec() {
        // A retry is skipped once the operation is pending, canceled, succeeded, paused or failed;
        // only a still-active operation runs the classification and flow again.
        if (status == McsStatus.pendding || status == McsStatus.canceled || status == McsStatus.succeed
                || status == McsStatus.paused || status == McsStatus.failed) {
            LogUtil2.debug("PutFile", "putfile current status is " + status + ", donot retry again.");
            return;
        }
        nodes[0].status = McsStatus.running;
        LogUtil2.debug("PutFile", "exec McsStatus.sending ! this = " + this + " remotePath: " + remotePath + " localPath: " + localPath);

        // 这里需要区分remotePath 是 路径 还是目录id
        if (remotePath != null && remotePath.startsWith("/") && !remotePath.endsWith("/")) {
            // parsePaths may then find the record stored by an earlier attempt, and startFlow
            // turns a NEW upload into RESUME so sent bytes are not sent again.
            parseRemotePath(remotePath);
        } else if (remotePath != null && !remotePath.startsWith("/")) {
            remotePathOrId = remotePath;
        }
        LogUtil2.info("PutFile", " remotePathOrId: " + remotePathOrId);

        if (remotePathOrId == null) {
            startFlow();
        } else {
            new FolderPresetResolver().resolve(new String[] { remotePathOrId }, this);
        }
    }

    // 从远端路径中解析父目录和文件名
    private void parseRemotePath(String path) {

        if (path != null) {

            // Splits at the last '/', keeping the slash in the parent, e.g. "/docs/a.txt" gives
            // "/docs/" and "a.txt"; a path whose only slash is at index 0, such as "/a.txt", sets
            // neither field.
            int pos = path.lastIndexOf("/");
            if (pos > 0) {

                remotePathOrId = path.substring(0, pos + 1);
                if (remoteFileName == null) {
                    remoteFileName = path.substring(pos + 1);
                }
            }
        }
        LogUtil2.info("PutFile", "remoteFullPath = " + remoteFullPath + "\nremotePathOrId = " + remotePathOrId
                + "\nremoteFileName = " + remoteFileName);

    }

    // 从本地路径中解析远端文件名
    private void parseLocalPath(String path) {

        if (path != null) {

            // Only '/' counts as a separator; "/sdcard/DCIM/b.jpg" gives "b.jpg", while a path
            // without a slash or with only a leading one leaves remoteFileName null.
            int pos = path.lastIndexOf("/");
            if (pos > 0) {
                // 无文件名
                if (remoteFileName == null) {
                    remoteFileName = path.substring(pos + 1);
                }
            }
        }

        LogUtil2.info("PutFile", "localPath = " + localPath + "\nremoteFileName = " + remoteFileName);
    }

    private void startFlow() {
        // parsePaths fills remoteFullPath, remotePathOrId and remoteFileName and may load
        // taskModel, all of which the branches below depend on.
        parsePaths();

        // 如果上传数据库中已有数据，按续传处理
        if (taskModel != null && oper == Oper.NEW) {
            oper = Oper.RESUME;
        }

        switch (oper) {
        case NEW:
            // validateInputs also sets nodes[0].file.parentId to the cached folder id that the
            // first-stage input sends.
            if (!validateInputs(localPath, remotePathOrId)) {
                return;
            }
            createFirstRequest();
            LogUtil2.info("PutFile", "");
            break;
        case RESUME:
            // checkFileUnchanged returns -1 after it has already reported the failure, 1 when no
            // record exists, so the upload restarts as NEW, and 0 when the record matches, so the
            // server's progress is fetched.
            int result = checkFileUnchanged(localPath, remoteFullPath);
            if (-1 == result) {

                return;
            } else if (1 == result) { // 数据库中无记录
                oper = Oper.NEW;
                createFirstRequest();
                LogUtil2.info("PutFile", "");
            } else if (result == 0) { // 按RESUME流程走
                createSyncRequest();
                LogUtil2.info("PutFile", "");
            }
            break;
        case OVER_WRITE:
            if (!validateInputs(localPath, remotePathOrId)) {
                return;
            }
            createFirstRequest();
            LogUtil2.info("PutFile", "");
            break;
        case GET_INFO:
            if (!validateInputs(localPath, remotePathOrId)) {
                return;
            }

            // Without a stored record GET_INFO asks the first stage for an upload task; with one
            // it asks the sync request for the server's progress.
            if (taskModel == null) {
                createFirstRequest();
                LogUtil2.info("PutFile", "");
            } else {
                createSyncRequest();
                LogUtil2.info("PutFile", "");
            }
            break;
        }

    }

    private void createFirstRequest() {
        // The earlier first-stage request is cancelled only after the field points to the new one,
        // so its late replies fail the identity check in mcsCallback.
        if (pcUploadFirstRequest != null) {
            PcUploadFileRequest older = pcUploadFirstRequest;
            pcUploadFirstRequest = new PcUploadFileRequest(mInvoker, this, nodes[0].type);
            older.cancel();
        } else {
            pcUploadFirstRequest = new PcUploadFileRequest(mInvoker, this, nodes[0].type);
        }
        pcUploadFirstRequest.eventID = ((oper == Oper.GET_INFO || oper == Oper.RESUME) ? "IGNORE_EVENT" : eventID);
        PcUploadFileRequestInput input = new PcUploadFileRequestInput();
        // Building the input hashes the whole file, which can take long and sends progress events
        // before and after hashing.
        organizeRequestInput(input, nodes[0], oper);
        // When organizeRequestInput returned before filling the content list, for example with no
        // MD5, the request is built but not sent and no event is reported from here.
        if(input.uploadContentList == null || input.uploadContentList.length<=0 ||input.uploadContentList[0]==null||TextUtils.isEmpty(input.uploadContentList[0].digest)){
            LogUtil2.info("PutFile", "createPcUploadFirstRequest md5 null return");
        }else{
            pcUploadFirstRequest.pcUploadRequestInput = input;
            pcUploadFirstRequest.send();
        }
        
    }

    private void createSyncRequest() {
        if (syncUploadFirstRequest != null) {
            SyncUploadTaskInfoRequest older = syncUploadFirstRequest;
            syncUploadFirstRequest = new SyncUploadTaskInfoRequest(mInvoker, this);
            older.cancel();
        } else {
            syncUploadFirstRequest = new SyncUploadTaskInfoRequest(mInvoker, this);
        }
        // The sync request always uses IGNORE_EVENT, whatever was passed to setEventID.
        syncUploadFirstRequest.eventID = "IGNORE_EVENT";
        SyncUploadTaskInfoInput input = new SyncUploadTaskInfoInput();
        // The input holds one entry from taskModel, so a record must be loaded before this is
        // called for the reply to refer to it.
        organizeRequestInput(input, nodes[0], oper);
        syncUploadFirstRequest.syncUploadInput = input;
        syncUploadFirstRequest.send();
    }

    // 解析远端路径，并查询数据库中已有的上传任务
    private void parsePaths() {
        // File path case, e.g. "/docs/a.txt": the full path is kept as given and the parent
        // "/docs/" is looked up in the content cache to find a task record by folder id and local
        // path.
        if (remotePath != null && remotePath.startsWith("/") && !remotePath.endsWith("/")) {
            remoteFullPath = remotePath;
            parseRemotePath(remotePath);

            FileNode fileNode = CacheDbUtil.getFileNodeByPath(remotePathOrId, true);
            if (fileNode != null) {
                taskModel = UploadTaskDb.queryActiveByLocalPath(McsContextHolder.getContext(), fileNode.id, localPath);
            }
        } else if (remotePath != null && remotePath.startsWith("/") && remotePath.endsWith("/")) {
            parseLocalPath(localPath);
            remotePathOrId = remotePath;
            remoteFullPath = remotePath + remoteFileName;
            FileNode fileNode = CacheDbUtil.getFileNodeByPath(remotePathOrId, true);
            if (fileNode != null) {
                taskModel = UploadTaskDb.queryActiveByLocalPath(McsContextHolder.getContext(), fileNode.id, localPath);
            }
        } else if (remotePath != null && !remotePath.startsWith("/")) {
            parseLocalPath(localPath);
            remotePathOrId = remotePath;
            remoteFullPath = remotePath + "/" + remoteFileName;
            taskModel = UploadTaskDb.queryActiveByLocalPath(McsContextHolder.getContext(), remotePathOrId, localPath);
        }

        // When the folder is not in the cache, taskModel keeps whatever value it held before this
        // call.
        if (taskModel != null) {
            LogUtil2.debug("PutFile","parsePaths, model: taskID = " + taskModel.taskId + ", contentID = "
                    + taskModel.contentId + ", state = " + taskModel.state);
        }
    }

    /**
     * Fills whichever of the four inputs it is given; the first-stage branch also computes md5,
     * may load Exif from node.extras, and can change this.oper from OVER_WRITE to NEW.
     */
    protected void organizeRequestInput(McsPackable input, TransNode node, Oper operArg) {
        if (input instanceof PcUploadFileRequestInput) {
            LogUtil2.info("PutFile", "organizeRequestInput PcUploadFileRequestInput");
            PcUploadFileRequestInput pcUploadFileInput = (PcUploadFileRequestInput) input;

            pcUploadFileInput.ownerMSISDN = McsConfig.getString("user_account");
            pcUploadFileInput.fileCount = 1;
            pcUploadFileInput.operation = 0;
            pcUploadFileInput.parentCatalogID = node.file.parentId;
            pcUploadFileInput.path = parentId;

            UploadContentInfo[] uContentInfos = new UploadContentInfo[1];
            uContentInfos[0] = new UploadContentInfo();
            File file = new File(node.localPath);
            uContentInfos[0].contentSize = file.length();
            // remoteFileName must be non-null here; it is trimmed and normalized before being sent
            // as the content name.
            uContentInfos[0].contentName = FileNameUtils.normalizeFileName(remoteFileName.trim());
            uContentInfos[0].contentDesc = "";
            // 文件md5
            md5 = getMd5AndReportProgress(file.getPath());
            // An empty digest returns before uploadContentList is set, and createFirstRequest
            // checks that list to decide whether to send.
            if (TextUtils.isEmpty(md5)) {
                 LogUtil2.info("PutFile", "organizeRequestInput md5 null return");
                return;
            }
            uContentInfos[0].digest = md5;
            uContentInfos[0].contentTags = "";
            uContentInfos[0].fileEtag = 0l;
            uContentInfos[0].fileVersion = 0l;
            // Exif given through option wins; the node's extras are read only when option was not
            // called or gave no valid time.
            if (exifInfo == null) {
                option(node.extras);
            }
            if (exifInfo != null) {
                uContentInfos[0].nestedInfo = exifInfo;
            }
            uContentInfos[0].complexFlag = 0;
            uContentInfos[0].contentDesc = null;
            // NEW uses manualRename 4 for the three backup-style node types and 2 for all others,
            // and clears updateContentID so new content is created.
            if (operArg == Oper.NEW) {
                uContentInfos[0].updateContentID = null;
                pcUploadFileInput.manualRename = (node.type == TransNode.Type.backup || node.type == TransNode.Type.weChatUpload || node.type == TransNode.Type.albumAndVideoBackUp ? 4
                        : 2);
            } else if (operArg == Oper.OVER_WRITE) {
                // OVER_WRITE points at the stored content id and etag with version -1; with no
                // stored content id it falls back to a new upload and sets this.oper to NEW, which
                // the second stage later uses for its range.
                if (taskModel != null && taskModel.contentId != null) {
                    uContentInfos[0].updateContentID = taskModel.contentId;
                    if (taskModel.etag != null) {
                        uContentInfos[0].fileEtag = Long.valueOf(taskModel.etag);
                    }
                    uContentInfos[0].fileVersion = -1l;
                } else {
                    this.oper = Oper.NEW;
                    uContentInfos[0].updateContentID = null;
                }
                pcUploadFileInput.manualRename = 0;
            }
            pcUploadFileInput.uploadContentList = uContentInfos;
            pcUploadFileInput.totalSize = (int) file.length();

        } else if (input instanceof PcUploadFileInput) {
            PcUploadFileInput pcUploadInput = (PcUploadFileInput) input;
            pcUploadInput.url = node.url;
            pcUploadInput.contentType = new StringBuilder(128).append("*/*;name=").append(toIso88591(node.file.name.trim())).toString();
            pcUploadInput.localFilePath = node.localPath;
            pcUploadInput.uploadTaskID = node.id;
            long fileLength = PatchFileUtil.getFileSize(node.localPath);
            pcUploadInput.contentSize = String.valueOf(fileLength);
            switch (operArg) {
            case OVER_WRITE:
            case NEW:
                LogUtil2.info("PutFile", "organizeRequestInput PcUploadFileInput OVER_WRITE or NEW");
                // A full upload sends every byte, e.g. a 1000-byte file gives range "0-999" and a
                // length text of 1000.
                pcUploadInput.range = "0-" + (fileLength - 1);
                pcUploadInput.contentLengthText = String.valueOf(fileLength);
                break;

            case RESUME:
                LogUtil2.info("PutFile", "organizeRequestInput PcUploadFileInput RESUME");
                // The sync reply must be present here, since the start offset comes from its first
                // task and first file entry.
                String isUploadStr = syncUploadFirstRequest.syncUploadOutput.offLineArray[0].fileUploadInfos[0].progress;
                LogUtil2.info("PutFile","isUploadStr = " + isUploadStr + "  uploadFileSize = " + fileLength);
                try {
                    Long.parseLong(isUploadStr);
                } catch (Exception e) {
                    LogUtil2.error("PutFile", "后台返回已上传文件大小的值为空");
                }
                // Resume starts at the server's byte count, e.g. progress "400" of a 1000-byte
                // file gives range "400-999" and a length text of 600.
                pcUploadInput.range = isUploadStr + "-" + (fileLength - 1);
                if (isUploadStr != null) {
                    pcUploadInput.contentLengthText = String.valueOf(fileLength - Long.valueOf(isUploadStr));
                } else {
                    pcUploadInput.contentLengthText = String.valueOf(fileLength);
                }

                break;
            }
        } else if (input instanceof SyncUploadTaskInfoInput) {
            LogUtil2.info("PutFile", "organizeRequestInput SyncUploadTaskInfoInput");
            SyncUploadTaskInfoInput syncUploadTaskInfoInput = (SyncUploadTaskInfoInput) input;
            syncUploadTaskInfoInput.account = McsConfig.getString("user_account");
            // Without a stored record the array holds one null entry and no task fields are sent.
            LiteTaskInfo[] infos = new LiteTaskInfo[1];
            if (taskModel != null) {
                infos[0] = new LiteTaskInfo();
                infos[0].taskID = taskModel.taskId;
                infos[0].contentID = taskModel.contentId;
                infos[0].path = parentId;
            }
            syncUploadTaskInfoInput.taskList = infos;
        } else if (input instanceof DelUploadTaskInput) {
            LogUtil2.info("PutFile", "organizeRequestInput DelUploadtaskInput");
            DelUploadTaskInput delUploadInput = (DelUploadTaskInput) input;
            delUploadInput.account = McsConfig.getString("user_account");
            // The record is found by the cached folder for the node's parent id and by the local
            // path; when none matches, task id and file name stay unset.
            FileNode cloudNode = CacheDbUtil.getFileNodeByPath(node.file.parentId, true);
            if (cloudNode != null) {
                TransTaskRecord cTask = UploadTaskDb.queryByLocalPath(McsContextHolder.getContext(), cloudNode.id, node.localPath);
                if (cTask != null && cTask.taskId != null) {
                    delUploadInput.fileName = cTask.contentName;
                    delUploadInput.uploadTaskID = cTask.taskId;
                }
            }
        }
    }

    /**
     * List Dir
     */
    protected void handleListDirResult(Object invoker, McsEvent event, BatchInfo progress) {
        // Ends the operation after the directory refresh started by cacheFileOp, replacing
        // nodes[0].file with the cached node for the uploaded content when it is found.
        switch (event) {
        case success:
            nodes[0].status = McsStatus.succeed;
            status = McsStatus.succeed;
            FileNode fileNode = null;
            LogUtil2.debug("PutFile", "processListDirResp, file id = " + nodes[0].file.id);
            fileNode = CacheDbUtil.getFileNodeByPath(nodes[0].file.id);
            if (fileNode != null) {
                LogUtil2.debug("PutFile","processListDirResp, getFileNodeByRemotePath success");
                nodes[0].file = fileNode;
            }
            callback(McsEvent.success, null, null, progress);
            break;
        case error:
            // Errors here go straight to doError, with no doNotRetry check.
            doError();
            break;
        default:
            // 其他事件不处理
            break;
        }

    }

    /**
     * Get File Info
     */
    protected void handleGetFileInfoResult(Object invoker, McsEvent event, BatchInfo progress) {
        // Ends the operation after the file-info refresh started by cacheFileOp, with the same
        // node swap and success report as the directory case.
        switch (event) {
        case success:
            nodes[0].status = McsStatus.succeed;
            status = McsStatus.succeed;
            FileNode fileNode = null;
            LogUtil2.debug("PutFile", "processGetFileInfoResp, file id = " + nodes[0].file.id);
            fileNode = CacheDbUtil.getFileNodeByPath(nodes[0].file.id);
            if (fileNode != null) {
                LogUtil2.debug("PutFile","processGetFileInfoResp, getFileNodeByRemotePath success");
                nodes[0].file = fileNode;
            }
            callback(McsEvent.success, null, null, progress);
            break;
        case error:
            doError();
            break;
        default:
            // 其他事件不处理
            break;
        }

    }

    /**
     * Checks in order the local path text, the remote text, that the file exists, that it is not a
     * directory, and that the remote folder is in the content cache; the first failure marks
     * failed, reports IllegalInputParam or FsNotFound and returns false.
     */
    private boolean validateInputs(String localPath, String remotePath) {
        // 判断本地上传文件路径
        if (StringUtils.isEmpty(localPath)) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("PutFile", "localPath is null");
            callback(McsEvent.error, McsError.IllegalInputParam, "localPath is null", null);
            return false;
        }

        // 判断远端路径
        if (StringUtils.isEmpty(remotePath)) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("PutFile", "remotePath is null");
            callback(McsEvent.error, McsError.IllegalInputParam, "remotePath is null", null);
            return false;
        }

        // 判断本地文件是否存在
        File localFile = new File(localPath);
        if (!localFile.exists()) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("PutFile", "localPath is not exists " + localPath);
            callback(McsEvent.error, McsError.IllegalInputParam, "localPath is not exists ", null);
            return false;
        }

        // 本地路径不能是目录
        if (localFile.isDirectory()) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("PutFile", "localPath should be <path + fileName> ");
            callback(McsEvent.error, McsError.IllegalInputParam,
                    "localPath should be <path + fileName> ", null);
            return false;
        }

        // 远端路径文件获取
        FileNode cloudfFileNode = CacheDbUtil.getFileNodeByPath(remotePath, true);

        if (cloudfFileNode == null) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("PutFile", "File is not found. ");
            callback(McsEvent.error, McsError.FsNotFound, "File is not found. ", null);
            return false;
        }
        // On success the node's parentId becomes the cached folder id, which organizeRequestInput
        // sends as the parent catalog id.
        nodes[0].file.parentId = cloudfFileNode.id;
        return true;
    }

    /**
     * Returns -1 after reporting a failure, 1 when no usable task record exists, and 0 when the
     * stored record can be resumed.
     */
    private int checkFileUnchanged(String localPath, String remotePath) {
        if (localPath == null) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("PutFile", "localPath is null");
            callback(McsEvent.error, McsError.IllegalInputParam, "localPath is null", null);
            return -1;
        }

        FileNode cloudNode = CacheDbUtil.getFileNodeByPath(remotePathOrId, true);
        if (cloudNode == null) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("PutFile", "File is not found. ");
            callback(McsEvent.error, McsError.FsNotFound, "File is not found. ", null);
            return -1;
        }

        // The cached folder node becomes the upload's file node, with its id moved to parentId and
        // its own id cleared; the content id is filled later from the sync or first-stage reply.
        cloudNode.parentId = cloudNode.id;
        cloudNode.id = null;
        nodes[0].file = cloudNode;

        // Without a record the inputs are validated as for a new upload, which turns into 1 or -1.
        if (taskModel == null || taskModel.taskId == null) {
            // 数据库中无任务记录，按新建处理
            return validateInputs(localPath, remotePathOrId) ? 1 : -1;
        } else {
            // A record resumes only when its local path equals this one and the file still exists;
            // size and content are not compared, and any mismatch fails with FsChanged.
            if (taskModel.localPath != null && taskModel.localPath.equals(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    // 上传本地文件未改变，按续传处理
                    return 0;
                } else {
                    status = McsStatus.failed;
                    nodes[0].status = McsStatus.failed;
                    LogUtil2.error("PutFile", "localPath file is changed");
                    callback(McsEvent.error, McsError.FsChanged, "localPath file is changed", null);
                    return -1;
                }
            } else {
                // 本地路径与任务记录不一致
                status = McsStatus.failed;
                nodes[0].status = McsStatus.failed;
                LogUtil2.error("PutFile", "localPath file is changed");
                callback(McsEvent.error, McsError.FsChanged, "localPath file is changed", null);
                return -1;
            }
        }
    }

    /**
     * 按默认编码取得字节，再按ISO-8859-1解码
     * 
     * @param str
     * @return
     */
    private String toIso88591(String str) {
        // Null returns null; otherwise each byte becomes one character, so on Android, where the
        // default charset is UTF-8, "é" becomes two characters.
        if (str != null) {
            return new String(str.getBytes(), StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /**
     * 用第一阶段上传的返回结果填充任务节点
     */
    private void fillTaskFromFirstResp() {

        // Only the first entry of the new-content list is read, and the server's name wins over
        // remoteFileName when it is present.
        nodes[0].url = pcUploadFirstRequest.pcUploadOutput.uploadResult.redirectionUrl;
        nodes[0].id = pcUploadFirstRequest.pcUploadOutput.uploadResult.uploadTaskID;
        String name = pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).contentName;
        nodes[0].file.name = (name == null ? remoteFileName : name);
        nodes[0].file.id = pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).contentID;
        nodes[0].file.etag = pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).fileEtag;
        nodes[0].file.version = pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).fileVersion;
        nodes[0].file.localPath = localPath;
        nodes[0].file.path = remoteFullPath;
        nodes[0].file.digest = md5;
        nodes[0].file.flashUploaded = ("".equals(pcUploadFirstRequest.pcUploadOutput.uploadResult.newContentIDList.list.get(0).isNeedUpload) ? true : false);
    }

    private void fillTaskFromSyncResp() {
        // Uses the first offline task and its first file entry; progress has to be a number
        // string, since Long.valueOf parses it for completeSize.
        nodes[0].id = syncUploadFirstRequest.syncUploadOutput.offLineArray[0].taskID;
        nodes[0].url = syncUploadFirstRequest.syncUploadOutput.offLineArray[0].uploadURL;

        String name = syncUploadFirstRequest.syncUploadOutput.offLineArray[0].fileUploadInfos[0].fileName;
        nodes[0].file.name = (name == null ? remoteFileName : name);
        nodes[0].file.id = syncUploadFirstRequest.syncUploadOutput.offLineArray[0].fileUploadInfos[0].contentID;
        nodes[0].completeSize = Long.valueOf(syncUploadFirstRequest.syncUploadOutput.offLineArray[0].fileUploadInfos[0].progress);
        nodes[0].file.localPath = localPath;
        nodes[0].file.path = remoteFullPath;
    }

    /**
     * check and delete overtime tasks,and callback to delete server file
     */
    private void deleteOvertimeTasks() {
        // Runs on the task executor, so the database queries and the delete request are started
        // off the caller's thread.
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {

                // Overdue records are removed locally only; no server request is sent for them.
                List<String> idList = UploadTaskDb.queryOverdueTaskIds(McsContextHolder.getContext());
                if (idList != null) {
                    for (String id : idList) {
                        UploadTaskDb.deleteByTaskId(McsContextHolder.getContext(), id);
                        LogUtil2.info("PutFile", "Delete Overtime task ID = " + id);
                    }
                }
                // One record flagged with state 10000 is then sent for deletion; its answer
                // reaches handleDelTaskResult, whose success calls this method again and can pick
                // the next flagged record.
                TransTaskRecord model = UploadTaskDb.queryByState(McsContextHolder.getContext(), String.valueOf(10000));
                if (model != null && model.taskId != null) {
                    // The new request replaces the delUploadTaskRequest field from the worker
                    // thread and reports back to this operation.
                    delUploadTaskRequest = new DelUploadTaskRequest(mInvoker, PutFileOperation.this);
                    DelUploadTaskInput input = new DelUploadTaskInput();
                    // The node carries only the local path and parent id, the two fields the
                    // delete input lookup reads.
                    TransNode transNode = new TransNode();
                    transNode.localPath = model.localPath;
                    FileNode fileNode = new FileNode();
                    fileNode.parentId = model.parentCatalogId;
                    transNode.file = fileNode;

                    // The current oper is passed along, though the delete branch of
                    // organizeRequestInput does not read it.
                    organizeRequestInput(input, transNode, oper);
                    delUploadTaskRequest.delUploadInput = input;
                    delUploadTaskRequest.send();
                }
            }
        });
    }

    /**
     * @param id
     *            the id to set
     */
    @Override
    public void setEventID(String id) {
        eventID = id;
    }

    /**
     * Returns null for a missing file and the cached digest when TransCache holds one for this
     * path; otherwise hashes the file, caches the result and reports progress before and after.
     */
    private String getMd5AndReportProgress( final String fileName) {
        LogUtil2.info("PutFile", "getMD5FileAndReportProgress start");
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        } else {
            String md5CacheString = TransCache.getInstance().get(fileName);
            if (!StringUtils.isEmpty(md5CacheString)) {
                LogUtil2.info("PutFile", fileName + "");
                return md5CacheString;
            }
        }

        // The first progress event carries sizes[2] 0 and the last one the file length, e.g. 0 and
        // then 2097152 for a 2 MiB file; both skip the hashing when the digest was cached.
        BatchInfo firstInfoData = new BatchInfo();
        firstInfoData.sizes = new long[3];
        firstInfoData.sizes[2] = 0;
        callback(McsEvent.progress, null, null, firstInfoData);
        
        
        String md5;
            // Hashing stops early once nodes[0] leaves the running state, as when pause, pending
            // or cancel change it.
            md5 = FileMd5.md5File(fileName, new FileMd5.CancelChecker() {
                @Override
                public boolean isCancelled() {
                    
                    return nodes[0].status != McsStatus.running;
                }
            });

        // The digest is cached by local path, so a retry or later first-stage request for the same
        // path skips hashing.
        TransCache.getInstance().put(fileName, md5);
        

        BatchInfo fileSizeData = new BatchInfo();
        fileSizeData.sizes = new long[3];
        fileSizeData.sizes[2] = file.length();

        callback(McsEvent.progress, null, null, fileSizeData);
        return md5;

    }
   
}
