/*
 * Lists one page of a cloud directory, serving it from the local cache or syncing it from the
 * server first. exec() validates the path and index range and runs FolderPresetResolver on the
 * path. onResolved() then calls loadDirectory(), which finds the directory ID in the cache, loads
 * its stored sync token, clears stale cache before a first sync and picks cache or server by
 * syncType. persistSyncResult() saves each sync reply and reloads the requested window of nodes.
 * handleResult() keeps syncing with the new token until the window is full or the server marks the
 * sync complete.
 */
package com.huawei.mcs.cloud.file.operation;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.file.FileResultListener;
import com.huawei.mcs.cloud.file.cache.CacheDbUtil;
import com.huawei.mcs.cloud.file.cache2.FolderCacheTableDb;
import com.huawei.mcs.cloud.file.cache2.FolderViewFileCacheDb;
import com.huawei.mcs.cloud.file.catalog.SyncDirFileInfoTask;
import com.huawei.mcs.cloud.file.content.sync.CatalogInfoList;
import com.huawei.mcs.cloud.file.content.sync.ContentInfoList;
import com.huawei.mcs.cloud.file.content.sync.SyncDirFileInfoInput;
import com.huawei.mcs.cloud.file.content.sync.SyncDirFileInfoOutput;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

public class ListDirOperation extends McsOperation implements FolderPresetResolver.ResolveCallback {
    public ListDirOperation(Object mInvoker, FileResultListener listener, String path, int startIndex, int endIndex, FileNode.Order order, FileNode.SyncType syncType) {
        setup(mInvoker, listener, path, startIndex, endIndex, order, syncType);
    }

    /**
     * 目录id
     */
    public String dirId = "";
    /**
     * 监听器
     */
    public FileResultListener listener;

    /**
     * 文件目录的path
     */
    public String path;
    /**
     * 同步请求
     */
    public SyncDirFileInfoTask syncRequest;

    /**
     * 查询的头
     */
    public int startIndex;
    /**
     * 查询的尾
     */
    public int endIndex;

    /**
     * 排序
     */
    public FileNode.Order order;
    /**
     * 同步类型
     */
    public FileNode.SyncType syncType;
    /**
     * 同步token
     */
    public long syncToken = 0;
    /**
     * 同步基准起始位置
     */
    public final int baseIndex = 0;

    /**
     * Current page, read from the cache for startIndex to endIndex; it is passed to the listener
     * and reset to empty after each reply.
     */
    public FileNode[] nodes;

    public int loadedCount = 0; // 同步下来的内容记录数
    public int recordCount = 0; // 当前总记录数
    public int pageCount = 0;
    /**
     * Set when a reply leaves the requested window short; continueSync() sends only while it is
     * true.
     */
    public boolean hasMorePages = false;

    /**
     * A completed value of 0 means the server has more changes, and any other value ends the sync.
     * Example: startIndex 1 and endIndex 20 ask for 20 nodes; if the cache then holds 12, progress
     * is reported, startIndex moves to 13 and another round is sent with the new token.
     */
    private void handleResult(final McsRequest request, final McsEvent evt, final BatchInfo info) {
        LogUtil2.i("ListDir", "parseSyncDirFileInfo, event = " + evt);
        switch (evt) {
            case success:
                int resCode = 0;
                SyncDirFileInfoOutput output = null;
                if (null != syncRequest && null != syncRequest.output) {
                    output = syncRequest.output;
                    if (null != syncRequest.output.syncDirFileInfoRes) {
                        resCode = syncRequest.output.syncDirFileInfoRes.completed;
                    }
                }
                if (resCode == 0) {
                    // 解析并保存同步得到的结果
                    persistSyncResult(output);
                    BatchInfo resultInfo = createResultInfo();
                    if (listener != null) {
                        // Only checked when a listener is set; without a listener neither event is
                        // raised, but the token check below still runs.
                        if (nodes.length >= endIndex - startIndex + 1) {
                            // 回调成功，结束回调,成功回调——>最后
                            callback(evt, request.result.mcsError, request.result.mcsDesc, resultInfo);
                            return;
                        } else {
                            hasMorePages = true;
                            // 回调进度
                            callback(McsEvent.progress, request.result.mcsError, request.result.mcsDesc, resultInfo);
                            startIndex += nodes.length;
                        }
                    }

                    // An unchanged token on an incomplete reply would make the next request return
                    // the same data, so the run ends with SyncTokenNotChanged instead of looping.
                    if (syncToken == syncRequest.output.syncDirFileInfoRes.syncToken) {
                        callback(McsEvent.error, McsError.SyncTokenNotChanged, "syncToken not changed", createResultInfo());
                        LogUtil2.e("ListDir", "syncToken not changed");
                    } else {
                        // The new token is kept in memory for the next request and also stored in
                        // the cache for later runs.
                        syncToken = syncRequest.output.syncDirFileInfoRes.syncToken;
                        CacheDbUtil.saveCatalogSyncToken(syncToken, dirId);
                        continueSync();
                    }
                } else {
                    // The final token is set before persistSyncResult(), which writes syncToken to
                    // the cache, so the completed token is the one saved.
                    syncToken = syncRequest.output.syncDirFileInfoRes.syncToken;
                    persistSyncResult(output);
                    BatchInfo resultInfo = createResultInfo();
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

        // Cleared after handling, so a later event does not carry this page again.
        nodes = new FileNode[0];
    }

    /**
     * Writes the reply's catalogs and contents to the cache under dirId and path; catalogs also
     * refresh the directory's local update time, which autoSync reads. loadedCount counts contents
     * only, while recordCount counts both. The page is reloaded from the cache even when the reply
     * is null.
     */
    private void persistSyncResult(SyncDirFileInfoOutput syncDirFileInfoOutput) {
        if (null != syncDirFileInfoOutput) {
            // 如果目录列表不为null
            if (null != syncDirFileInfoOutput.syncDirFileInfoRes.catalogInfoList) {
                CatalogInfoList catalogInfoList = syncDirFileInfoOutput.syncDirFileInfoRes.catalogInfoList;
                if (null != catalogInfoList.list) {
                    CacheDbUtil.saveCatalogInfos(catalogInfoList.list, dirId, path, null, 0L);
                    // 记录最后刷新时间
                    CacheDbUtil.updateLocalUpdateTime(dirId, System.currentTimeMillis());
                    // 更新recordCount的值
                    recordCount += catalogInfoList.list.size();
                }
            }

            // Saves whatever syncToken holds at this point; on the incomplete path that is still
            // the previous token until handleResult() stores the new one.
            CacheDbUtil.saveCatalogSyncToken(syncToken, dirId);

            // 如果内容列表不为null
            if (null != syncDirFileInfoOutput.syncDirFileInfoRes.contentInfoList) {
                ContentInfoList contentInfoList = syncDirFileInfoOutput.syncDirFileInfoRes.contentInfoList;
                if (null != contentInfoList.list) {
                    CacheDbUtil.saveContentInfos(contentInfoList.list, dirId, path, true);
                    loadedCount += contentInfoList.list.size();
                    recordCount += contentInfoList.list.size();
                }
            }
        }

        // 从数据库查询FileNode对象
        nodes = CacheDbUtil.getFileNodeList(path, startIndex, endIndex, order);
    }

    /**
     * ids hold loadedCount, a fixed 0, recordCount and the window size; e.g. 30 loaded contents,
     * 35 records and indexes 1 to 20 give {30, 0, 35, 20}.
     */
    private BatchInfo createResultInfo() {
        BatchInfo info = new BatchInfo();
        info.ids = new int[]{loadedCount, 0, recordCount, endIndex - startIndex + 1};
        return info;
    }

    /**
     * resolveDirId() reports its own error and does not assign dirId when the path is missing or
     * not a directory, so the emptiness check stops the run before any sync.
     */
    private void loadDirectory() {
        resolveDirId();
        if (StringUtils.isEmpty(dirId)) {
            callback(McsEvent.error, McsError.IllegalInputParam, "FileNode's id is null or empty", createResultInfo());
            LogUtil2.e("ListDir", "FileNode's id is null or empty");
            return;
        }
        // 目录id，到数据库查询是否有对应的token
        syncToken = CacheDbUtil.getSyncToken(dirId);

        prepareSyncState();

        if (syncType == FileNode.SyncType.forceSync) { // force
            LogUtil2.i("ListDir", "forceSync send()");
            sendSyncRequest();
        } else if (syncType == FileNode.SyncType.noSync) {
            LogUtil2.i("ListDir", "noSync loadCacheFromDB()");
            loadCachedNodes();
        } else {
            long localUpdateTime = CacheDbUtil.getLocalUpdateTime(dirId);
            // The timeout setting is read in seconds and compared in milliseconds: with 300, a
            // directory refreshed 200 seconds ago is served from the cache and one refreshed 400
            // seconds ago is synced.
            if (System.currentTimeMillis() - localUpdateTime <= Long.parseLong(McsConfig.getString("hiCloud_SyncCacheTimeout")) * 1000) {
                LogUtil2.i("ListDir", "autoSync loadCacheFromDB()");
                loadCachedNodes();
            } else {
                LogUtil2.i("ListDir", "autoSync send()");
                sendSyncRequest();
            }
        }
    }

    /**
     * 首次同步（syncToken为0）前清除此目录的本地缓存。
     */
    private void prepareSyncState() {
        if (syncToken == 0) {
            int syncDepth = Integer.parseInt(String.valueOf(McsConfig.getObject("hiCloud_FileOprListDirSyncType")));
            // With the depth setting at 0, only direct children are removed from both cache
            // tables, matching the depth-1 sync; otherwise the whole subtree is removed from the
            // folder cache, matching the full-depth sync.
            if (syncDepth == 0) {
                FolderCacheTableDb.deleteByParentId(McsContextHolder.getContext(), dirId);
                FolderViewFileCacheDb.deleteByParentId(McsContextHolder.getContext(), dirId);
            } else {
                FolderCacheTableDb.deleteRecursive(McsContextHolder.getContext(), dirId);
            }
        }
    }

    /**
     * Serves the page from the cache alone and finishes with success; no server request is made.
     */
    private void loadCachedNodes() {
        nodes = CacheDbUtil.getFileNodeList(path, startIndex, endIndex, order);
        status = McsStatus.succeed;
        callback(McsEvent.success, result.mcsError, result.mcsDesc, createResultInfo());
    }

    private void resolveDirId() {
        FileNode node = CacheDbUtil.getFileNodeByPath(path);
        if (null == node) {
            callback(McsEvent.error, McsError.FsNotFound, "can not find this file or directory", createResultInfo());
            LogUtil2.e("ListDir", "can not find this file or directory");
        } else {
            if (!node.isDirectory) {
                callback(McsEvent.error, McsError.FsNotFound, "this directory not exist", createResultInfo());
                LogUtil2.e("ListDir", "this directory not exist");
            } else {
                dirId = node.id;
            }
        }
    }

    /**
     * Sends another round only when the last reply left the window short.
     */
    private void continueSync() {
        if (!hasMorePages) {
            return;
        }

        sendSyncRequest();
    }

    private void sendSyncRequest() {
        // Sends nothing unless status is running, so a stopped operation does not start another
        // round.
        if (status != McsStatus.running) {
            return;
        }

        SyncDirFileInfoInput input = new SyncDirFileInfoInput();
        input.account = McsConfig.getString("user_account");

        int syncDepth = Integer.parseInt(String.valueOf(McsConfig.getObject("hiCloud_FileOprListDirSyncType")));
        // Depth 1 syncs direct children only; -1 is sent for any other setting, the same split
        // prepareSyncState() uses when clearing the cache.
        if (syncDepth == 0) {
            input.depth = 1;
        } else {
            input.depth = -1;
        }
        input.syncFlag = 1;
        input.catalogIdList = new String[]{this.dirId};
        input.syncToken = this.syncToken;
        syncRequest.input = input;
        // The same task object is reused for every round and re-initialised with this operation as
        // its callback before each send.
        syncRequest.init(mInvoker, this);
        syncRequest.send();
    }

    /**
     * After this, path, dirId and syncRequest are null, so a new run needs setup() again.
     */
    private void releaseResources() {
        this.listener = null;
        this.path = null;
        this.syncRequest = null;
        this.dirId = null;
        this.nodes = null;
    }

    @Override
    public void onResolved() {
        loadDirectory();
    }

    /**
     * Returns without change when preInit() refuses; otherwise resets the counters and the page,
     * creates the sync task and stores the request parameters.
     */
    public void setup(Object mInvoker, FileResultListener listener, String path, int startIndex, int endIndex, FileNode.Order order, FileNode.SyncType syncType) {
        if (!preInit()) {
            return;
        }
        this.hasMorePages = false;
        this.nodes = new FileNode[0];
        this.loadedCount = 0;
        this.recordCount = 0;
        this.pageCount = 0;

        syncRequest = new SyncDirFileInfoTask(mInvoker, this);
        this.listener = listener;
        this.path = path;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.order = order;
        this.syncType = syncType;
        this.mInvoker = mInvoker;
        dirId = "";
    }

    /**
     * An error event records its code and message and marks the operation failed before the
     * listener sees it; progress and paused keep state, and every other event releases it.
     */
    @Override
    protected void callback(McsEvent evt, McsError errorCode, String errorMessage, BatchInfo batchInfo) {
        if (evt == McsEvent.error) {
            result.mcsError = errorCode;
            result.mcsDesc = errorMessage;
            status = McsStatus.failed;
        }

        if (null != listener) {
            listener.onResult(mInvoker, this, evt, batchInfo, nodes);
        }

        if (evt == McsEvent.progress || evt == McsEvent.paused) {
            // 不释放
        } else {
            releaseResources();
        }
    }

    /**
     * Cancels the sync task and reports canceled with the current counts; that event releases
     * resources.
     */
    @Override
    public void cancel() {
        if (!preCancel()) {
            return;
        }

        // 取消请求
        syncRequest.cancel();

        callback(McsEvent.canceled, null, null, createResultInfo());
    }

    /**
     * Examples of the index checks: (0, 0) and (1, 20) pass; (0, 5) fails the startIndex check;
     * (5, 3) and (1, 0) fail the range check. Syncing starts only from onResolved().
     */
    @Override
    public void exec() {
        LogUtil2.i("ListDir", "begin exec()");
        hasMorePages = false;
        if (!preExec()) {
            return;
        }

        if (this.path == null) {
            callback(McsEvent.error, McsError.IllegalInputParam, "path is null or empty", createResultInfo());
            LogUtil2.e("ListDir", "path is null or empty");
            return;
        }

        if (endIndex < 0) {
            callback(McsEvent.error, McsError.IllegalInputParam, "param: endIndex is error", createResultInfo());
            LogUtil2.e("ListDir", "param: endIndex is error");
            return;
        }

        // endIndex为0时不检查startIndex，否则startIndex须大于0
        if (endIndex != 0 && startIndex <= 0) {
            callback(McsEvent.error, McsError.IllegalInputParam, "param: startIndex is error", createResultInfo());
            LogUtil2.e("ListDir", "param: startIndex is error");
            return;
        }

        if (startIndex > 0 && startIndex > endIndex) {
            callback(McsEvent.error, McsError.IllegalInputParam, "param: startIndex or endIndex is error", createResultInfo());
            LogUtil2.e("ListDir", "param: startIndex or endIndex is error");
            return;
        }

        new FolderPresetResolver().resolve(new String[]{path}, this);
    }

    /**
     * Copies the request's result into this operation before handling, so the callbacks carry the
     * server's code and message; replies from other request types are ignored.
     */
    @Override
    public int mcsCallback(Object sender, final McsRequest request, final McsEvent evt, final BatchInfo info) {
        result = request.result;
        if (request instanceof SyncDirFileInfoTask) {
            handleResult(request, evt, info);
        }
        return 0;
    }

    /**
     * Cancels the sync task and reports paused with the current counts; state is kept, so the page
     * window and token stay in place.
     */
    @Override
    public void pause() {
        if (!prePause()) {
            return;
        }

        // 取消请求
        syncRequest.cancel();

        // callback pause evt
        callback(McsEvent.paused, null, null, createResultInfo());
    }
}
