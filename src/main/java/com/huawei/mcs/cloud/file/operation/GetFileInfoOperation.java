/*
 * Fetches file and folder details for a set of cloud paths, either straight from the local cache
 * or from the server in batches of up to 50. exec() checks the input and runs FolderPresetResolver
 * first, and its onResolved() hook starts sendRequest(). sendRequest() splits off the next batch,
 * maps each path to a file or catalog ID through the cache and sends one MultiGetCatalogInfosTask.
 * handleResult() converts and caches the reply, then either reports progress and sends the next
 * batch or reports success. callback() hands resultNodes to the listener and releases state on
 * every event except progress and paused.
 */
package com.huawei.mcs.cloud.file.operation;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.file.FileResultListener;
import com.huawei.mcs.cloud.file.cache.CacheDbUtil;
import com.huawei.mcs.cloud.file.cache.FileNodeConverter;
import com.huawei.mcs.cloud.file.catalog.MultiGetCatalogInfosTask;
import com.huawei.mcs.cloud.file.content.multiget.MultiGetCatalogFileInfosInput;
import com.huawei.mcs.cloud.file.content.multiget.MultiGetCatalogInfosOutput;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetFileInfoOperation extends McsOperation implements FolderPresetResolver.ResolveCallback {
    private FileResultListener listener;

    // 多目录大小超出50,传进来的所有目录path
    private String[] paths;
    // 取得的batch,一次请求的目录path
    private String[] batchPaths = new String[]{};

    // 节点id
    private List<String> fileNames;
    /**
     * Catalog IDs for the current batch, filled by resolvePaths() alongside fileNames and sent as
     * ctlgIdList.
     */
    private List<String> dirNames;
    // 取fileInfos
    private MultiGetCatalogInfosTask catalogRequest;
    // 所有目录的path总数
    private int totalCount = 0;
    /**
     * Running total of paths in answered batches, raised by each batch's size in handleResult();
     * continueIfMore() sends nothing while it is 0.
     */
    private int processedCount = 0;
    /**
     * Set when a successful batch leaves paths unsent; exec() clears it at the start of each run.
     */
    private boolean hasMore = false;

    // 本地操作，只从数据库查询
    private boolean localOnly;
    /**
     * Nodes handed to the listener by callback(); reset to an empty array by setup() and after
     * each reply.
     */
    private FileNode[] resultNodes;

    public GetFileInfoOperation(Object mInvoker, FileResultListener listener, String[] paths, boolean localOnly) {
        setup(mInvoker, listener, paths, localOnly);
    }

    /**
     * Returns null when the reply, its result body or its file list is missing, so handleResult()
     * can tell an absent list from an empty one; otherwise it converts the file infos to nodes and
     * writes them to the content cache.
     */
    private ArrayList<FileNode> parseFileInfos(MultiGetCatalogInfosOutput multiGetCatalogInfosOutput) {
        if (null == multiGetCatalogInfosOutput) {
            LogUtil2.e("GetFileInfo", "multiGetCatalogInfosOutput is null");
            return null;
        }

        if (null == multiGetCatalogInfosOutput.multiGetCatalogInfosRes) {
            LogUtil2.e("GetFileInfo", "getMultiGetCatalogInfosRes() is null");
            return null;
        }

        if (multiGetCatalogInfosOutput.multiGetCatalogInfosRes.fileInfoList == null) {
            LogUtil2.w("GetFileInfo", "FileInfoList is null");
            return null;
        }

        ArrayList<FileNode> fileNodeList = new ArrayList<FileNode>();
        ArrayList<FileNode> result = FileNodeConverter.toFileNodes(Arrays.asList(multiGetCatalogInfosOutput.multiGetCatalogInfosRes.fileInfoList), true);

        // 更新已经取到的FileInfo到数据库
        CacheDbUtil.saveContentInfoArray(multiGetCatalogInfosOutput.multiGetCatalogInfosRes.fileInfoList);
        return result;
    }

    /**
     * Runs once per reply for the current batch. Example with 120 paths: batches of 50, 50 and 20
     * leave 70, 20 and 0 paths unsent, so the first two replies raise progress and send the next
     * batch, and the third raises success.
     */
    private void handleResult(McsRequest request, McsEvent evt, BatchInfo info) {
        switch (evt) {
            case success:
                MultiGetCatalogInfosOutput multiGetCatalogInfosOutput = null;
                if (null != catalogRequest && null != catalogRequest.output) {
                    multiGetCatalogInfosOutput = catalogRequest.output;
                }
                ArrayList<FileNode> allNodeList = new ArrayList<FileNode>();
                ArrayList<FileNode> contentFileNode = parseFileInfos(multiGetCatalogInfosOutput);
                ArrayList<FileNode> catalogFileNode = parseCatalogInfos(multiGetCatalogInfosOutput);
                // Even with neither list present the code falls through, so the listener still
                // gets an event, with an empty node array.
                if (null == contentFileNode && null == catalogFileNode) {
                    LogUtil2.e("GetFileInfo", "contentFileNode and catalogFileNode is null");
                } else {
                    if (null != contentFileNode) {
                        allNodeList.addAll(contentFileNode);
                    }
                    if (null != catalogFileNode) {
                        allNodeList.addAll(catalogFileNode);
                    }
                }

                FileNode[] nodeArray = new FileNode[allNodeList.size()];
                resultNodes = allNodeList.toArray(nodeArray);
                processedCount += batchPaths.length;
                BatchInfo resultInfo = createResultInfo();
                if (paths.length > 0) { // 如果为0，那么已经处理完毕
                    hasMore = true;

                    // 回调进度
                    callback(McsEvent.progress, request.result.mcsError, request.result.mcsDesc, resultInfo);

                    continueIfMore();
                } else {
                    status = McsStatus.succeed;
                    callback(McsEvent.success, request.result.mcsError, request.result.mcsDesc, resultInfo);
                }
                break;
            case error:
                doError();
                break;
            default:
                break;
        }
        // Runs after the callback, so a later event does not carry this batch's nodes again; after
        // a terminal event it also replaces the null left by releaseResources().
        resultNodes = new FileNode[0];
    }

    // 验证并解析paths的结点id
    private boolean resolvePaths(String[] paths) {
        // init
        fileNames = new ArrayList<String>();
        dirNames = new ArrayList<String>();

        // Looks up each path in the local cache. The first missing path reports FsNotFound, which
        // also releases resources, and returns false so no request is sent. Directories go to
        // dirNames and files to fileNames by node ID.
        for (String path : paths) {
            // 从本地数据库查询FileNode
            FileNode node = CacheDbUtil.getFileNodeByPath(path);

            // 验证path
            if (null == node) {
                String error = "file or directory not exist：<" + path + " >";
                callback(McsEvent.error, McsError.FsNotFound, error, createResultInfo());
                LogUtil2.e("GetFileInfo", error);
                return false;
            } else {
                // 解析为id
                if (node.isDirectory) {
                    dirNames.add(node.id);
                } else {
                    fileNames.add(node.id);
                }
            }
        }

        return true;
    }

    /**
     * Carries an empty ID array; the nodes travel separately as resultNodes.
     */
    private BatchInfo createResultInfo() {
        BatchInfo info = new BatchInfo();
        info.ids = new int[]{};
        return info;
    }

    /**
     * Called by FolderPresetResolver once the preset pass is done; this is where the first batch
     * is sent.
     */
    @Override
    public void onResolved() {
        resume();
    }

    // 从返回的result里面取得目录信息
    private ArrayList<FileNode> parseCatalogInfos(MultiGetCatalogInfosOutput multiGetCatalogInfosOutput) {
        // Same null rules as parseFileInfos(); catalog infos are written to the cache stamped with
        // the current time.
        if (null == multiGetCatalogInfosOutput) {
            LogUtil2.e("GetFileInfo", "multiGetCatalogInfosOutput is null");
            return null;
        }

        if (null == multiGetCatalogInfosOutput.multiGetCatalogInfosRes) {
            LogUtil2.e("GetFileInfo", "MultiGetCatalogFileInfos output is null");
            return null;
        }

        if (multiGetCatalogInfosOutput.multiGetCatalogInfosRes.catalogInfoList == null) {
            LogUtil2.w("GetFileInfo", "CatalogInfoList is null or empty");
            return null;
        }

        ArrayList<FileNode> fileNodeList = new ArrayList<FileNode>();
        ArrayList<FileNode> result = FileNodeConverter.toFileNodesFromArray(multiGetCatalogInfosOutput.multiGetCatalogInfosRes.catalogInfoList);

        // 更新已经取到的CatalogInfo到数据库
        CacheDbUtil.saveCatalogInfoArray(multiGetCatalogInfosOutput.multiGetCatalogInfosRes.catalogInfoList, System.currentTimeMillis());
        return result;
    }

    private void resume() {
        sendRequest();
    }

    /**
     * Sends the next batch only after a successful batch has set hasMore and at least one path has
     * been answered.
     */
    private void continueIfMore() {
        if (!hasMore) {
            return;
        }

        if (processedCount == 0) {
            return;
        }
        // continue remaining paths
        sendRequest();
    }

    /**
     * Sends nothing unless status is running, so a paused, cancelled or finished operation does
     * not start another request.
     */
    private void sendRequest() {
        if (status != McsStatus.running) {
            LogUtil2.d("GetFileInfo", "send(), current status is sending, no need to send");
            return;
        }

        // 本地的
        if (localOnly) {
            // Local mode reads every path from the cache in one pass and reports success without
            // batching or a server call.
            resultNodes = CacheDbUtil.getFileNodeListByPaths(paths);
            BatchInfo info = new BatchInfo();
            info.ids = new int[]{};
            callback(McsEvent.success, result.mcsError, result.mcsDesc, info);
            return;
        }

        // 每次最多取50个
        String[] remaining;
        // Example: 120 paths give a batch of the first 50 and leave the other 70 in paths for
        // later rounds; 50 or fewer are sent whole and leave nothing.
        if (paths.length > 50) {
            batchPaths = CommonUtil.subArray(paths, 0, 50);
            remaining = CommonUtil.subArray(paths, batchPaths.length, paths.length - batchPaths.length);
        } else {
            batchPaths = paths;
            remaining = new String[]{};
        }

        // paths is replaced before the IDs are resolved, so handleResult() chooses between
        // progress and success by whether anything is left.
        paths = remaining;

        if (!resolvePaths(batchPaths)) {
            return;
        }

        MultiGetCatalogFileInfosInput input = new MultiGetCatalogFileInfosInput();
        input.account = McsConfig.getString("user_account");
        input.ctlgIdList = dirNames.toArray(new String[dirNames.size()]);
        input.fileIdList = fileNames.toArray(new String[fileNames.size()]);
        // The same task object is reused for every batch and re-initialised with this operation as
        // its callback before each send.
        catalogRequest.input = input;
        catalogRequest.init(mInvoker, this);
        catalogRequest.send();
    }

    /**
     * After this, paths and catalogRequest are null, so the run cannot continue; a new run needs
     * setup() again.
     */
    private void releaseResources() {
        this.listener = null;
        this.catalogRequest = null;
        this.paths = null;
        this.resultNodes = null;
        this.batchPaths = null;
        this.fileNames = null;
        this.dirNames = null;
    }

    /**
     * Returns early when preInit() refuses, leaving earlier state untouched; totalCount is set
     * only for a non-empty path array.
     */
    public void setup(Object mInvoker, FileResultListener listener, String[] paths, boolean localOnly) {
        if (!preInit()) {
            return;
        }
        this.hasMore = false;
        this.resultNodes = new FileNode[0];
        fileNames = new ArrayList<String>();
        dirNames = new ArrayList<String>();

        catalogRequest = new MultiGetCatalogInfosTask(mInvoker, this);
        this.listener = listener;
        this.paths = paths;

        this.batchPaths = new String[0];
        this.localOnly = localOnly;
        processedCount = 0;

        if (!CommonUtil.isEmpty(this.paths)) {
            this.totalCount = this.paths.length;
        }

        this.mInvoker = mInvoker;
    }

    /**
     * An error event records its code and message in result and marks the operation failed before
     * the listener sees it; progress and paused keep state so the run can go on, and every other
     * event releases it.
     */
    @Override
    protected void callback(McsEvent evt, McsError errorCode, String errorMessage, BatchInfo batchInfo) {
        if (evt == McsEvent.error) {
            result.mcsError = errorCode;
            result.mcsDesc = errorMessage;
            status = McsStatus.failed;
        }

        if (null != listener) {
            listener.onResult(mInvoker, this, evt, batchInfo, resultNodes);
        }

        if (evt == McsEvent.progress || evt == McsEvent.paused) {
            // 不释放
        } else {
            releaseResources();
        }
    }

    /**
     * Cancels the in-flight request and reports canceled with null codes and batch info; that
     * event releases resources.
     */
    @Override
    public void cancel() {
        if (!preCancel()) {
            return;
        }

        // 取消请求
        catalogRequest.cancel();

        callback(McsEvent.canceled, null, null, null);
    }

    /**
     * Clears hasMore, rejects a null or empty path array with IllegalInputParam, then runs the
     * preset pass; requests start only from onResolved().
     */
    @Override
    public void exec() {
        hasMore = false;
        if (!preExec()) {
            return;
        }

        if (CommonUtil.isEmpty(paths)) {
            callback(McsEvent.error, McsError.IllegalInputParam, "path is null or empty", createResultInfo());
            LogUtil2.e("GetFileInfo", "path is null or empty");
            return;
        }

        new FolderPresetResolver().resolve(paths, this);
    }

    /**
     * Copies the request's result into this operation first, so the callbacks made while handling
     * it carry the server's code and message; replies from other request types are ignored.
     */
    @Override
    public int mcsCallback(Object sender, final McsRequest request, final McsEvent evt, final BatchInfo info) {
        result = request.result;
        if (request instanceof MultiGetCatalogInfosTask) {
            handleResult(request, evt, info);
        }
        return 0;
    }

    /**
     * Marks the task paused before cancelling it, then reports paused without releasing state, so
     * the unsent paths stay in paths.
     */
    @Override
    public void pause() {
        if (!prePause()) {
            return;
        }

        // 取消请求
        catalogRequest.status = McsStatus.paused;
        catalogRequest.cancel();

        // callback pause evt
        callback(McsEvent.paused, null, null, null);
    }
}
