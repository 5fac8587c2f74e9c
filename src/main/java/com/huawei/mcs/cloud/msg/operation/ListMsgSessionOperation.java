/*
 * Pages through the account's message sessions, one entry per contact, in batches of 200 via
 * GetMsgContactsRequest. Each contact becomes a MsgNode, and its total message count is stored in
 * StatusCodeCache, which ListMsgOperation and DeleteMsgOperation read later. The shared instance
 * is set up by initParams and started by exec. mcsCallback hands replies to handleResult, and
 * onBatchFetched requests the next range until a short batch arrives or the bounded end is
 * reached. msgs is cleared only in initParams, so each listener call carries every session fetched
 * so far.
 */
package com.huawei.mcs.cloud.msg.operation;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.db.MsgDbHandler;
import com.huawei.mcs.cloud.msg.model.MsgContact;
import com.huawei.mcs.cloud.msg.contacts.GetMsgContactsReq;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.request.GetMsgContactsRequest;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class ListMsgSessionOperation extends McsOperation {

    private static ListMsgSessionOperation instance;

    public static synchronized ListMsgSessionOperation getInstance() {
        if (instance == null) {
            instance = new ListMsgSessionOperation();
        }
        return instance;
    }

    private int batchSize = 200;

    private int startIndex;

    private int endIndex;

    private int batchStart = 0;

    private int batchEnd = 0;

    private int totalCount;

    private int fetchedCount;

    private List<MsgNode> msgs = new ArrayList<MsgNode>();

    private GetMsgContactsRequest listRequest;

    private MsgCallback listener;

    private boolean ignoreMms;

    /**
     * Content of type 4 is decoded through MsgDbHandler.decodeText; any other type is returned as
     * stored.
     */
    private String getMsgBody(MsgContact msgContact) {
        if (msgContact.msgCtntType == 4) {
            return MsgDbHandler.getInstance().decodeText(msgContact.msgCtnt);
        } else {
            return msgContact.msgCtnt;
        }
    }

    private void onBatchFetched(int fetchedBatchCount) {
        fetchedCount += fetchedBatchCount;
        // Same finish rule as ListMsgOperation. The next batch is batchSize wide, capped at endIndex.
        if ((fetchedBatchCount < (batchEnd - batchStart + 1)) || ((endIndex >= 1) && (fetchedCount == (endIndex - startIndex + 1)))) {
            callback(McsEvent.success, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
            return;
        }
        callback(McsEvent.progress, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
        batchStart = batchEnd + 1;
        batchEnd = batchStart + batchSize - 1;
        if ((endIndex >= 1) && (batchEnd > endIndex)) {
            batchEnd = endIndex;
        }
        sendListRequest();
    }

    private void handleResult(Object invoker, McsRequest request, McsEvent mcsEvent) {
        switch (mcsEvent) {
            case success:
                MsgContact[] contacts = ((GetMsgContactsRequest) request).msgContactsRsp.msgContacts;
                if ((contacts == null) || (contacts.length <= 0)) {
                    callback(McsEvent.success, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
                    return;
                }

                for (MsgContact msgContact : contacts) {
                    MsgNode msg = new MsgNode();
                    // MsgNode fields are reused here: startIndex holds the contact's total message
                    // count and count holds its unread count.
                    msg.receiver = msgContact.msisdn;
                    msg.content = getMsgBody(msgContact);
                    msg.time = msgContact.maxTime;
                    msg.msgType = getMsgType(msgContact);
                    msg.startIndex = msgContact.msgNum;
                    msg.count = msgContact.unReadMsgNum;
                    msgs.add(msg);
                    // Cache entry keyed by contact number; DeleteMsgOperation groups contacts by
                    // it, and ListMsgOperation uses it as the total for open-ended fetches.
                    StatusCodeCache.put(msgContact.msisdn, msgContact.msgNum);
                }
                onBatchFetched(contacts.length);
                break;
            case error:
                LogUtil2.debug("ListMsgSession", "ListMsgSession parseGetMsgContact error: invoker = " + invoker + " mcsError = " + result.mcsError + " , mcsDec = " + result.mcsDesc);
                callback(McsEvent.error, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
                status = McsStatus.waitting;
                break;
            default:
                callback(mcsEvent, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
                LogUtil2.e("ListMsgSession", "ListMsgSession NO care sate: invoker = " + invoker + " mcsError = " + result.mcsError + " , mcsDec = " + result.mcsDesc);
                break;
        }
    }

    private BatchInfo buildCallbackInfo() {
        BatchInfo batchInfo = new BatchInfo();
        int[] info = {totalCount, fetchedCount};
        batchInfo.ids = info;
        return batchInfo;
    }

    /**
     * Only msgType 0 is sms; every other value is reported as mms.
     */
    private MsgNode.MsgType getMsgType(MsgContact msgContact) {
        if (msgContact.msgType == 0) {
            return MsgNode.MsgType.sms;
        }
        return MsgNode.MsgType.mms;
    }

    private void sendListRequest() {
        GetMsgContactsReq req = new GetMsgContactsReq();

        req.msisdn = McsConfig.getString("user_account");
        req.operation = 1;
        req.startNum = batchStart;
        req.endNum = batchEnd;
        // the third flag adds MMS sessions
        req.msgType = ignoreMms ? "10000000000000000000000000000000" : "10100000000000000000000000000000";
        listRequest.msgContactsReq = req;
        listRequest.send();
    }

    /**
     * The count cache is cleared when fetching from item 1 or over the open-ended range, so a
     * fetch that starts later adds to the counts already cached. Open-ended ranges report a total
     * of 0 and begin at 1. Bounded ones cap the first batch at end, so start 201 and end 300 give
     * 201-300.
     */
    public void initParams(Object invoker, int start, int end, MsgCallback listener) {
        if (!preInit()) {
            return;
        }
        mInvoker = invoker;
        startIndex = start;
        endIndex = end;
        this.listener = listener;
        fetchedCount = 0;
        msgs.clear();

        listRequest = new GetMsgContactsRequest(mInvoker, this);
        if ((start == 1) || (end < 1)) {
            StatusCodeCache.clear();
        }

        if (end < 1) {
            LogUtil2.debug("ListMsgSession", "ListMsgSession get all of msg");
            totalCount = 0;
            batchStart = 1;
            batchEnd = batchStart + batchSize - 1;
        } else {
            totalCount = end - start + 1;
            batchStart = start;
            if (batchStart + batchSize - 1 > end) {
                batchEnd = end;
            } else {
                batchEnd = batchStart + batchSize - 1;
            }
        }

        // ignoreMms changes only when the config entry exists; otherwise the shared instance keeps
        // the value from an earlier run, which starts as false.
        if (McsConfig.getString("HiCloud_Msg_IgnorMMS") != null) {
            ignoreMms = Boolean.valueOf(McsConfig.getString("HiCloud_Msg_IgnorMMS") == null ? "false" : McsConfig.getString("HiCloud_Msg_IgnorMMS"));
        }
        LogUtil2.debug("ListMsgSession", "ListMsgSession isIgnoreMMS :" + ignoreMms);
    }

    @Override
    protected void callback(McsEvent mcsEvent, McsError mcsError, String mcsDec, BatchInfo batchInfo) {
        if (listener != null) {
            listener.msgCallback(mInvoker, this, mcsEvent, batchInfo, msgs.toArray(new MsgNode[msgs.size()]));

            if (mcsEvent == McsEvent.success) {
                status = McsStatus.waitting;
            }
        } else {
            LogUtil2.debug("ListMsgSession", "ListMsgSession callback is null.");
        }
    }

    @Override
    public void cancel() {
        if (!preCancel()) {
            return;
        }
        if (listRequest != null) {
            listRequest.cancel();
        }
        callback(McsEvent.canceled, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
    }

    @Override
    public void exec() {
        // Status is set to waitting before preExec is consulted, unlike ListMsgOperation.exec.
        status = McsStatus.waitting;
        if (!preExec()) {
            return;
        }
        sendListRequest();
    }

    @Override
    public void pause() {

    }

    @Override
    public int mcsCallback(Object invoker, McsRequest request, McsEvent mcsEvent, BatchInfo batchInfo) {
        result = request.result;
        if (request instanceof GetMsgContactsRequest) {
            this.handleResult(invoker, request, mcsEvent);
        }
        return 0;
    }

}
