/*
 * Downloads a cloud file by its content id in stages and reports each state change to a
 * TransCallback along with a one-element TransNode array. exec or retryExec prepares the local
 * path and resume offset, then passes the id to FolderPresetResolver with this as the
 * ResolveCallback. onResolved checks the id in the cache database and sends a DownloadRequest to
 * get the download URL. On success, GET_INFO stops with the URL stored in the node, while other
 * modes let DownloadManager2.checkLengthAndStart pick a single-thread PcDownloadFileRequest or a
 * multi-thread manager task. mcsCallback routes events by request identity, and pause, pending and
 * cancel stop both requests and the manager tasks.
 */
package com.huawei.mcs.cloud.trans.helper;

import android.text.TextUtils;

import com.huawei.mcs.ability.net.NetMonitor;
import com.huawei.mcs.api.patch.download.DownloadListener2;
import com.huawei.mcs.api.patch.download.DownloadManager2;
import com.huawei.mcs.api.patch.download.StrategyCallback;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.file.cache.CacheDbUtil;
import com.huawei.mcs.cloud.file.operation.FolderPresetResolver;
import com.huawei.mcs.cloud.file.operation.FolderPresetResolver.ResolveCallback;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.request.DownloadRequest;
import com.huawei.mcs.cloud.trans.request.PcDownloadFileRequest;
import com.huawei.mcs.cloud.trans.download.DownloadRequestInput;
import com.huawei.mcs.cloud.trans.download2.PcDownloadFileInput;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Oper;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 获取文件的helper类，下调到DownloadRequest
 *
 */
public class GetFileOperation extends McsOperation implements ResolveCallback {
    private TransCallback listener;

    /**
     * Holds the caller's own node object, which init stores directly, so the status and
     * completeSize written here are visible through the caller's reference.
     */
    private TransNode[] nodes = new TransNode[1];

    /**
     * Holds node.file.id rather than a path; this value is resolved and then looked up in the
     * cache database.
     */
    private String remotePath;

    private String localPath;

    /**
     * Sent as DownloadRequestInput.path; init fills it from the node, and setExtraParams
     * overwrites it.
     */
    private String accessToken = null;

    /**
     * Sent as entryShareCatalogID; it stays null unless setExtraParams is called.
     */
    private String extraInfo = null;

    private Oper oper;

    /**
     * The current URL request; mcsCallback handles events only from the object held here, so a
     * replaced request is ignored.
     */
    private DownloadRequest downloadRequest;

    /**
     * The current single-thread request, matched by identity in mcsCallback in the same way as
     * downloadRequest.
     */
    private PcDownloadFileRequest pcDownloadRequest;

    /**
     * Time of the last forwarded multi-thread progress event; zero means none has been forwarded
     * yet.
     */
    private long lastProgressTime;

    /**
     * Passed unchanged to every DownloadRequest built here.
     */
    private boolean retainFlag = false;

    public GetFileOperation(Object invoker, TransCallback callback, TransNode node, Oper oper) {
        init(invoker, callback, node, oper);
    }

    /**
     * 处理PcDownloadFileRequest的回调
     */
    private void handlePcDownloadRes(McsEvent event, BatchInfo info) {
        switch (event) {
            case progress: {
                // Progress received while the status is not running is logged and dropped.
                if (status != McsStatus.running) {
                    LogUtil2.error("GetFile", "handlerPcDownloadFileRes, event = progress, curStatu = " + status);
                    return;
                }
                // 进度中没有totalSize时，使用节点中的文件大小
                if (info.sizes[1] == 0) {
                    // Example: sizes {5000, 0} with a node file size of 20000 becomes {5000,
                    // 20000} before it is forwarded.
                    info.sizes[1] = nodes[0].file.size;
                }
                break;
            }
            case success: {
                LogUtil2.info("GetFile", "handlerPcDownloadFileRes, event = success");
                // On completion, the manager's length record for the local file is deleted before
                // the node is marked succeed.
                DownloadManager2.getInstance().deleteLengthFile(new File(nodes[0].localPath));
                nodes[0].status = McsStatus.succeed;
                status = McsStatus.succeed;
                break;
            }
            case error: {
                // An error is reported only after doNotRetry returns true, through doError; the
                // event itself is never forwarded by callback.
                if (doNotRetry(null, true)) {
                    doError();
                }
                return;
            }
            default:
                return;
        }
        // Only progress while running, and success, get here.
        callback(event, result.mcsError, result.mcsDesc, info);
    }

    private void handleDownloadRequestRes(Object sender, McsEvent event, BatchInfo info) {
        LogUtil2.error("GetFile", "handlerDownloadRequestRes, event = " + event);
        switch (event) {
            // Only success and error matter for the URL request; its progress and other events are
            // ignored.
            case success: {
                handleDownloadRequestOk(event, info);
                break;
            }
            case error: {
                if (doNotRetry(null, true)) {
                    doError();
                }
                break;
            }
            default:
                break;
        }
    }

    public void init(Object invoker, TransCallback callback, TransNode node, Oper oper) {
        // The log prints node.localPath, but the field below is taken from node.file.localPath.
        LogUtil2.info("GetFile", "init, Input mRemotePath = " + node.file.path + "; " + "mLocalPath = "
                + node.localPath + "; mTransOper = " + oper);

        if (!preInit()) {
            return;
        }

        // Once preInit succeeds, the status is set to waitting directly.
        status = McsStatus.waitting;
        this.mInvoker = invoker;
        listener = callback;
        remotePath = node.file.id;
        localPath = node.file.localPath;
        accessToken = node.file.accessToken;
        this.oper = oper;
        nodes[0] = node;
        initRetryTimes();
    }

    public void setExtraParams(String path, String extra) {
        // The first argument replaces accessToken, so it travels to the server as the request's
        // path.
        accessToken = path;
        extraInfo = extra;
    }

    @Override
    protected void callback(McsEvent event, McsError e, String desc, BatchInfo info) {
        if (event == McsEvent.error) {
            result.mcsError = e;
            result.mcsDesc = desc;
        }

        if (null != listener) {
            listener.transCallback(mInvoker, this, event, info, nodes);
        }
    }

    /**
     * ResolverCallback回调
     */
    @Override
    public void onResolved() {
        // Continues the chain that exec or retryExec started once resolution finishes.
        startAfterDelay();
    }

    private void startAfterDelay() {
        try {
            // The 300 ms sleep blocks the calling thread; an interrupt is only printed, and the
            // download still goes ahead.
            Thread.sleep(300);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!checkRemotePath()) {
            return;
        }

        sendDownloadRequest();
    }

    private void handleMultiDownloadRes(McsEvent event, BatchInfo info) {
        switch (event) {
            case progress: {
                // Fills in the total size the same way the single-thread path does, but here
                // progress is forwarded even when the status is not running.
                if (info.sizes[1] == 0) {
                    info.sizes[1] = nodes[0].file.size;
                }

                LogUtil2.error("GetFile", "handlerMultiDownloadFileRes progress: " + info.sizes[0]);
                break;
            }
            case success: {
                DownloadManager2.getInstance().deleteLengthFile(new File(nodes[0].localPath));
                nodes[0].status = McsStatus.succeed;
                status = McsStatus.succeed;
                break;
            }
            case error: {
                if (doNotRetry(null, true)) {
                    doError();
                }
                return;
            }
            default:
                return;
        }
        callback(event, result.mcsError, result.mcsDesc, info);
    }

    private void sendDownloadRequest() {
        LogUtil2.info("GetFile", "发送第一阶段的请求: sendDwonloadRequestReq");

        DownloadRequestInput input = new DownloadRequestInput();

        input.contentID = nodes[0].file.id;
        // fileVersion is always -1 here, and msisdn and ownerMsisdn both take the configured user
        // account.
        input.fileVersion = -1;
        input.msisdn = McsConfig.getString("user_account");
        input.ownerMsisdn = McsConfig.getString("user_account");
        input.path = accessToken;
        input.entryShareCatalogID = extraInfo;

        // The new request is stored before the old one is cancelled, so any event the old request
        // still delivers fails the identity check in mcsCallback.
        if (downloadRequest != null) {
            DownloadRequest tmp = downloadRequest;
            downloadRequest = new DownloadRequest(mInvoker, this, retainFlag);
            tmp.cancel();
        }
        else {
            downloadRequest = new DownloadRequest(mInvoker, this, retainFlag);
        }

        // GET_INFO and RESUME use the ignore event id.
        downloadRequest.eventID = oper == Oper.GET_INFO || oper == Oper.RESUME ? "IGNORE_EVENT" : mEventID;

        downloadRequest.downloadInput = input;
        downloadRequest.send();
    }

    private void handleDownloadRequestOk(McsEvent event, BatchInfo info) {
    	// The URL is saved before the GET_INFO branch so that an info-only call returns it through
    	// nodes[0].url.
    	nodes[0].url = downloadRequest.downloadOutput.downloadURL;
    	
    	if (oper == Oper.GET_INFO) {
    		nodes[0].status = McsStatus.succeed;
    		status = McsStatus.succeed;
    		callback(event, result.mcsError, result.mcsDesc, info);
    		return;
    	}

        // checkLengthAndStart picks the strategy through one of these two callbacks; both continue
        // with nodes[0].url and nodes[0].localPath.
        DownloadManager2.getInstance().checkLengthAndStart(nodes[0].url, new File(nodes[0].localPath),
                new StrategyCallback() {
                    @Override
                    public void useSingleThread() {
                        LogUtil2.info("GetFile", "onSingle");

                        sendPcDownloadReq();
                    }

                    @Override
                    public void useMultiThread() {
                        LogUtil2.info("GetFile", "onMultiple");

                        startMultiDownload();
                    }

                });
    }

    private boolean checkRemotePath() {
        McsEvent event;
        McsError errorCode = null;
        String errorMsg = null;

        // Returns true only when the id is non-empty and has an entry in the cache database;
        // otherwise both statuses become failed and an error with IllegalInputParam or FsNotFound
        // is sent.
        if (StringUtils.isEmpty(remotePath)) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            errorMsg = "remotePath is null";
            LogUtil2.error("GetFile", "remotePath is null");
            event = McsEvent.error;
            errorCode = McsError.IllegalInputParam;
        }
        else if (CacheDbUtil.getFileNodeByPath(remotePath) != null) {
            return true;
        }
        else {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            errorMsg = "File is not found. ";
            LogUtil2.error("GetFile", "File is not found. ");
            event = McsEvent.error;
            errorCode = McsError.FsNotFound;
        }

        callback(event, errorCode, errorMsg, null);
        return false;
    }

    /**
     * Returns true after setting nodes[0].localPath and completeSize, or false after marking
     * failed and sending IllegalInputParam.
     */
    private boolean prepareLocalPath() {
        String errorMsg = null;

        if (StringUtils.isEmpty(localPath)) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            errorMsg = "localPath is null";
        }
        else {
            File localFile = new File(localPath);

            if (localFile.isDirectory()) {
                status = McsStatus.failed;
                nodes[0].status = McsStatus.failed;
                errorMsg = "localPath should be <path + fileName> ";
            }
            else if (localFile.exists()) {
                // An existing file under NEW is refused rather than overwritten.
                if (oper == Oper.NEW) {
                    status = McsStatus.failed;
                    nodes[0].status = McsStatus.failed;
                    errorMsg = "localPath already exist, but oper can't be NEW ";
                }
                else if (oper == Oper.RESUME) {
                    // The offset starts at zero and is replaced from the sidecar file
                    // process_<name>.cache in the same folder when it exists. For /data/a.mp4 it
                    // reads /data/process_a.mp4.cache, and a first line of 4096 sets completeSize
                    // to 4096. An empty first line leaves 0, and an IOException is logged and also
                    // leaves 0.
                    nodes[0].completeSize = 0;
                    File file = new File(localFile.getParent(), "process_" + localFile.getName() + ".cache");
                    if (file.exists()) {
                        // 读取本地下载文件大小
                        try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                            String lockFileLength;

                            lockFileLength = raf.readLine();
                            if (!TextUtils.isEmpty(lockFileLength)) {
                                nodes[0].completeSize = Long.parseLong(lockFileLength);
                            }

                            LogUtil2.info("GetFile", "completeSize: " + nodes[0].completeSize);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            LogUtil2.error("GetFile", "error: " + e.getMessage());
                        }
                    }
                    else {
                        // 没有缓存文件时，根据本地文件大小计算
                        nodes[0].completeSize = localFile.length() == 0 ? 0 : localFile.length() - 1;

                        LogUtil2.info("GetFile", "pcdownload completeSize: " + nodes[0].completeSize);
                    }

                    nodes[0].localPath = localPath;
                    return true;
                }
                else {
                    // Any other mode with an existing file starts from zero.
                    nodes[0].completeSize = 0;
                    nodes[0].localPath = localPath;
                    return true;
                }
            }
            else {
                nodes[0].completeSize = 0;
                nodes[0].localPath = localPath;
                return true;
            }
        }

        LogUtil2.error("GetFile", errorMsg);
        callback(McsEvent.error, McsError.IllegalInputParam, errorMsg, null);
        return false;
    }

    private void sendPcDownloadReq() {
        PcDownloadFileInput pcDownloadInput = new PcDownloadFileInput();
        pcDownloadInput.url = nodes[0].url;
        pcDownloadInput.localFilePath = nodes[0].localPath;
        // Example: completeSize 4096 gives the range bytes=4096-. Under NEW no range is set, but
        // localFileOffset still carries completeSize.
        if (oper == Oper.RESUME) {
            StringBuffer sb = new StringBuffer();
            pcDownloadInput.range = sb.append("bytes=").append(nodes[0].completeSize).append("-").toString();
        }
        pcDownloadInput.localFileOffset = nodes[0].completeSize;

        // Swaps in the new request before cancelling the old one, as in sendDownloadRequest, so
        // stale events are dropped.
        if (pcDownloadRequest != null) {
            PcDownloadFileRequest tmp = pcDownloadRequest;
            pcDownloadRequest = new PcDownloadFileRequest(mInvoker, this);
            tmp.cancel();
        }
        else {
            pcDownloadRequest = new PcDownloadFileRequest(mInvoker, this);
        }

        pcDownloadRequest.pcDownloadInput = pcDownloadInput;
        LogUtil2.debug("GetFile", "sendPcDownloadFileReq, range = " + pcDownloadInput.range);
        pcDownloadRequest.send();
    }

    private void startMultiDownload() {
        // Traces of the condition: completeSize 0 always adds a new task. A positive offset
        // updates the URL of an existing manager task for this path, or adds a task if there is
        // none. A negative offset always updates.
        if (nodes[0].completeSize != 0 && (nodes[0].completeSize <= 0
                || DownloadManager2.getInstance().hasTask(nodes[0].localPath))) {
            // 续传
            LogUtil2.error("GetFile", "startMultiDownload update： " + nodes[0].url);
            DownloadManager2.getInstance().updateUrl(new File(nodes[0].localPath), nodes[0].url);
        }
        else {
            LogUtil2.error("GetFile", "startMultiDownload add: " + nodes[0].url);

            // Listener events go to handleMultiDownloadRes; onFinish passes null info, so the
            // success callback carries no BatchInfo.
            DownloadManager2.getInstance().addTask(nodes[0].url, new File(nodes[0].localPath),
                    new DownloadListener2() {
                        @Override
                        public void onFinish() {
                            handleMultiDownloadRes(McsEvent.success, null);
                        }

                        @Override
                        public void onProgress(long downLoadSize, long totalSize) {
                            // MCS内部做进度限制
                            long currentTime = System.currentTimeMillis();
                            // Example: for events at 0, 400 and 1000 ms after the first one, the
                            // first and last are forwarded and the middle one is dropped.
                            if (currentTime - lastProgressTime >= 1000 || lastProgressTime == 0) {
                                lastProgressTime = currentTime;

                                BatchInfo info = new BatchInfo();
                                info.sizes = new long[] {
                                        downLoadSize, totalSize
                                };
                                handleMultiDownloadRes(McsEvent.progress, info);
                            }
                        }
                    });
        }

        // Runs for both added and updated tasks.
        DownloadManager2.getInstance().startTasks(nodes[0].localPath);
    }

    @Override
    public void cancel() {
        // Manager tasks are cancelled before preCancel, so they stop even when preCancel returns
        // false.
        DownloadManager2.getInstance().cancelTasks(nodes[0].localPath);

        if (!preCancel()) {
            return;
        }

        nodes[0].status = McsStatus.canceled;

        // Both requests are cancelled if they exist, since either stage may be in flight.
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }

        if (pcDownloadRequest != null) {
            pcDownloadRequest.cancel();
        }

        callback(McsEvent.canceled, null, null, null);
    }

    @Override
    public void exec() {
        LogUtil2.info("GetFile", "preExec");
        if (!preExec()) {
            return;
        }
        LogUtil2.info("GetFile", "exec");
        nodes[0].status = McsStatus.running;

        // 检查本地路径，设置断点续传的位置(completeSize)
        if (!prepareLocalPath()) {
            return;
        }

        // Checked after prepareLocalPath; an id that is empty but not null gets past this and is
        // rejected later by checkRemotePath.
        if (remotePath == null) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("GetFile", "remotePath is null");
            callback(McsEvent.error, McsError.IllegalInputParam, "remotePath is null", null);
            return;
        }

        FolderPresetResolver folderPresetResolver = new FolderPresetResolver();
        String[] resolveIds = new String[] {
            remotePath
        };
        // No request is sent yet; the download continues in onResolved.
        folderPresetResolver.resolve(resolveIds, this);
    }

    @Override
    public void hangup() {
        // A second hangup while already pending returns without calling super.hangup or refreshing
        // the network monitor again.
        if (status == McsStatus.pendding) {
            LogUtil2.debug("GetFile", "getfile current status is pendding, donot callback again.");
            return;
        }
        LogUtil2.debug("GetFile", "getfile status turn to pendding.");
        super.hangup();
        NetMonitor.refresh(true);
    }

    @Override
    public int mcsCallback(Object sender, McsRequest request, McsEvent event, BatchInfo info) {
        // Events for a stopped operation are dropped, and a progress event also cancels the
        // request that sent it.
        if (status == McsStatus.canceled || status == McsStatus.paused || status == McsStatus.pendding) {
            LogUtil2.warn("GetFile", "mcsCallback, curStatus = " + status + ", requestID = " + request.curReqestID
                    + ", event = " + event);
            // 进度回调时取消请求
            if (event == McsEvent.progress) {
                request.cancel();
            }
            return 0;
        }

        // The request's result is copied first so that the handlers' callback reports that
        // request's error and description.
        result = request.result;
        // Events from any request other than the current two are dropped after the result copy.
        if (request instanceof DownloadRequest && request == downloadRequest) {
            handleDownloadRequestRes(sender, event, info);
        }
        else if (request instanceof PcDownloadFileRequest && request == pcDownloadRequest) {
            handlePcDownloadRes(event, info);
        }

        return 0;
    }

    @Override
    public void pause() {
        // Manager tasks are paused before prePause, whatever it returns.
        DownloadManager2.getInstance().pauseTasks(nodes[0].localPath);

        if (!prePause()) {
            return;
        }

        nodes[0].status = McsStatus.paused;
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }

        if (pcDownloadRequest != null) {
            pcDownloadRequest.cancel();
        }

        callback(McsEvent.paused, null, null, null);
    }

    @Override
    public void pending() {

        // pending uses prePause as its guard, then sets pendding itself; mcsCallback and hangup
        // both check for that status.
        if (!prePause()) {
            return;
        }

        status = McsStatus.pendding;
        nodes[0].status = McsStatus.pendding;

        if (downloadRequest != null) {
            downloadRequest.cancel();
        }

        if (pcDownloadRequest != null) {
            pcDownloadRequest.cancel();
        }

        // As in pause, the manager tasks are paused here rather than cancelled, and this happens
        // after the requests are cancelled.
        DownloadManager2.getInstance().pauseTasks(nodes[0].localPath);

        callback(McsEvent.pendding, null, null, null);
    }

    /**
     * 重试，如果没有暂停和取消，就重置状态
     */
    @Override
    public void retryExec() {
        // A retry goes on only when the status is none of these five.
        if (status == McsStatus.pendding || status == McsStatus.canceled || status == McsStatus.succeed
                || status == McsStatus.paused || status == McsStatus.failed) {
            LogUtil2.debug("GetFile", "getfile current status is " + status + ", donot retry again.");
            return;
        }

        LogUtil2.debug("GetFile", "mLocalPath = " + localPath);
        // The mode is chosen again from the disk so that an existing file resumes, and
        // prepareLocalPath does not reject it under NEW.
        oper = new File(localPath).exists() ? Oper.RESUME : Oper.NEW;
        LogUtil2.debug("GetFile", "mTransOper = " + oper);

        nodes[0].status = McsStatus.running;

        // 检查本地路径，设置断点续传的位置(completeSize)
        if (!prepareLocalPath()) {
            return;
        }

        if (remotePath == null) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("GetFile", "remotePath is null");
            callback(McsEvent.error, McsError.IllegalInputParam, "remotePath is null", null);
            return;
        }

        FolderPresetResolver folderPresetResolver = new FolderPresetResolver();
        String[] resolveIds = new String[] {
            remotePath
        };
        folderPresetResolver.resolve(resolveIds, this);
    }
}
