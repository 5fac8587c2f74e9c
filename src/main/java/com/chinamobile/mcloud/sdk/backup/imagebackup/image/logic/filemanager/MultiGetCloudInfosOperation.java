/*
 * Fetches cloud info for a parent catalog's file ids and catalog ids in rounds of at most 50 ids
 * per list, sending one request per round and starting the next round from the response callback.
 * The caller's lists are drained as ids are sent, so the chain ends once both are empty. A static
 * list of parent catalog ids shields a catalog from a second operation while a chain is running:
 * the id is added when a round starts and removed just before each follow-up doRequest, which adds
 * it again if ids remain. Responses go to a worker thread through ThreadRunner, which then
 * continues the chain.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.filemanager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.imagebackup.api.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.file.content.CatalogInfo;
import com.huawei.mcs.cloud.file.content.ContentInfo2;
import com.huawei.mcs.cloud.file.content.multiget.MultiGetCatalogFileInfosInput;
import com.huawei.mcs.cloud.file.content.multiget.MultiGetCatalogInfosRes;
import com.huawei.mcs.cloud.file.catalog.MultiGetCatalogInfosTask;

import java.util.ArrayList;
import java.util.List;

public class MultiGetCloudInfosOperation extends BaseFileOperation {
    private static final String TAG = "MultiGetCloudInfosOperation";
    /**
     * Upper bound on ids taken from each list per request, so one request may carry up to 50
     * catalog ids and 50 file ids.
     */
    private static final int PER_LIMIT = 50;

    /**
     * Held by reference and drained by trimSub on every round, so the caller's list shrinks as
     * requests go out.
     */
    private List<String> mFileIds;
    private List<String> mCatalogIds;
    private String mParentCatalogId;
    private SucessCallback mSuccessCallback;
    /**
     * Shared by all instances and guarded by synchronizing on the list itself; holds the parent
     * catalog ids whose chains are in progress.
     */
    private static final List<String> requestingList = new ArrayList<>();
    private String mMsisdn;

    public MultiGetCloudInfosOperation(Context context, String msisdn, String parentCatalogId, List<String>
            fileIds, List<String> catalogIds, SucessCallback sucessCallback) {
        super(context);
        mMsisdn = msisdn;
        mFileIds = fileIds;
        mCatalogIds = catalogIds;
        mParentCatalogId = parentCatalogId;
        mSuccessCallback = sucessCallback;
    }

    @Override
    public void doRequest() {
        // Returning here without adding the flag is also how a chain ends, because
        // doRequestAndClearFlag removes the flag before calling doRequest.
        if (isEmpty()) {// 如果没有值
            return;
        }

        // The check and the add sit under one lock so two threads cannot both start a chain for
        // the same parent catalog.
        synchronized (requestingList) {
            if (requestingList.contains(mParentCatalogId)) {// 不重复查询
                return;
            } else {
                requestingList.add(mParentCatalogId);
            }
        }

        // The operation itself is the callback, so the task's result comes back through
        // mcsCallback.
        MultiGetCatalogInfosTask multiGetCatalogInfosTask = new MultiGetCatalogInfosTask("",
                this);
        multiGetCatalogInfosTask.input = new MultiGetCatalogFileInfosInput();
        multiGetCatalogInfosTask.input.account = mMsisdn;
        // Each trimSub call removes the ids it returns from the list, so the next round picks up
        // where this one stopped.
        multiGetCatalogInfosTask.input.ctlgIdList = trimSub(mCatalogIds);
        multiGetCatalogInfosTask.input.fileIdList = trimSub(mFileIds);
        multiGetCatalogInfosTask.send();
        Logger.i(TAG, "start request multi infos in catalog = " + mParentCatalogId);
    }

    /**
     * Always returns 0; every path either hands off to handleOnResult or moves straight to the
     * next round.
     */
    @Override
    public int mcsCallback(Object model, McsRequest task, McsEvent event, BatchInfo batchInfo) {
        switch (event) {
            case success:
                MultiGetCatalogInfosRes res = ((MultiGetCatalogInfosTask) task).output.multiGetCatalogInfosRes;
                if (res != null) {
                    handleOnResult(res);
                } else {
                    doRequestAndClearFlag();
                }
                Logger.i(TAG, "success multi infos in catalog = " + mParentCatalogId);
                break;
            default:
                String msg;
                // A null task or result has no codes to log, so a generic message is used instead.
                if (task == null || task.result == null) {
                    msg = "failed to get any cloud infos";
                } else {
                    msg = "httpCode = " + task.result.httpCode + "; mcsCode = " + task.result.mcsCode + ":" + task
                            .result.mcsDesc;
                }
                Logger.w(TAG, msg);
                // A failed round is not retried; its ids were already removed by trimSub, so the
                // chain simply moves on to the remaining ids.
                doRequestAndClearFlag();
                break;
        }
        return 0;
    }

    /**
     * The flag has to be removed first, otherwise doRequest would see this catalog as still
     * requesting and stop the chain.
     */
    private void doRequestAndClearFlag() {
        synchronized (requestingList) {
            if (requestingList.contains(mParentCatalogId)) {
                requestingList.remove(mParentCatalogId);
            }
        }
        doRequest();
    }

    private void handleOnResult(final MultiGetCatalogInfosRes res) {
        ThreadRunner.runInThread(new Runnable() {
            @Override
            public void run() {
                List<CloudFileInfoModel> fileInfoModels = new ArrayList<>();

                if (res.fileInfoList != null) {
                    for (ContentInfo2 contentInfo : res.fileInfoList) {
                    }
                }
                if (res.catalogInfoList != null) {
                    for (CatalogInfo catalogInfo : res.catalogInfoList) {
                    }
                }
                // The callback runs only when at least one model was collected and a callback was
                // given.
                if (fileInfoModels.size() > 0 && mSuccessCallback != null) {
                    mSuccessCallback.onRequestSucess(mParentCatalogId, fileInfoModels);
                }
                // The next round starts from the worker thread once this response is handled.
                doRequestAndClearFlag();
            }
        });
    }

    /**
     * Returns at most PER_LIMIT ids and removes them from src; clearing the subList view deletes
     * those entries from the backing list. Example: with 120 ids it returns the first 50 and
     * leaves 70; with 30 it returns all 30 and leaves the list empty. Null gives null. src must be
     * modifiable, or clear throws UnsupportedOperationException.
     */
    private String[] trimSub(List<String> src) {
        if (src != null) {
            String[] ret;
            if (src.size() > PER_LIMIT) {
                List<String> subList = src.subList(0, PER_LIMIT);
                ret = subList.toArray(new String[0]);
                src = subList;
            } else {
                ret = src.toArray(new String[0]);
            }
            src.clear();
            return ret;
        } else {
            return null;
        }
    }

    /**
     * True when both lists are null or empty, meaning nothing is left to request.
     */
    private boolean isEmpty() {
        boolean fileIdsNotNull = false;
        boolean catalogIdsNotNull = false;
        if (mFileIds != null && mFileIds.size() > 0) {
            fileIdsNotNull = true;
        }
        if (mCatalogIds != null && mCatalogIds.size() > 0) {
            catalogIdsNotNull = true;
        }
        return !fileIdsNotNull && !catalogIdsNotNull;
    }

    public interface SucessCallback {
        void onRequestSucess(String catalogId, List<CloudFileInfoModel> fileInfoModels);
        void onWriteDbSucess(String catalogId);
    }
}
