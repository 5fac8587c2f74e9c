/*
 * Pages through messages on the server, optionally for one contact, fetching up to 200 per
 * GetUniMsgRequest and turning each into a MsgNode. A shared instance from getInstance is set up
 * by initParams and started by exec. Replies then arrive through mcsCallback: handleResult
 * converts each one, and onBatchFetched either reports success or reports progress and requests
 * the next range. msgNodes is cleared on every reply, so each listener call carries only the
 * latest batch, while the batch info carries the expected total and the count fetched so far.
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
import com.huawei.mcs.cloud.msg.model.UniMsg;
import com.huawei.mcs.cloud.msg.unimsg.GetUniMsgInput;
import com.huawei.mcs.cloud.msg.unimsg.GetUniMsgOutput;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.request.GetUniMsgRequest;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListMsgOperation extends McsOperation {

    /**
     * Shared instance; each initParams call resets its state.
     */
    private static ListMsgOperation instance;

    public static synchronized ListMsgOperation getInstance() {
        if (instance == null) {
            instance = new ListMsgOperation();
        }
        return instance;
    }

    private List<MsgNode> msgNodes = new ArrayList<MsgNode>();

    private int startIndex;

    private int endIndex;

    private int batchStart;

    private int batchEnd;

    private int totalMsgs;

    private int fetchedCount;

    private MsgNode.Order order;

    private String contactKey;

    private boolean ignoreDraft;

    private boolean ignoreMms;

    private GetUniMsgRequest listRequest;

    private MsgCallback listener;

    /**
     * A missing or empty message list ends the fetch with success, passing contactKey as the
     * description. An error does the same with an error event and then sets status to waitting.
     */
    private void handleResult(Object invoker, McsRequest request, McsEvent mcsEvent) {
        msgNodes.clear();
        switch (mcsEvent) {
            case success:
                GetUniMsgOutput msgRsp = ((GetUniMsgRequest) request).uniMsgRsp;
                if (msgRsp.uniMsgSet == null || msgRsp.uniMsgSet.messageList == null || msgRsp.uniMsgSet.messageList.length <= 0) {
                    callback(McsEvent.success, result.mcsError, contactKey, this.buildCallbackInfo());
                    return;
                }
                UniMsg[] msgs = msgRsp.uniMsgSet.messageList;
                for (UniMsg uniMsg : msgs) {
                    MsgNode msgNode = new MsgNode();
                    // MsgDbHandler fills the fresh node from the server message.
                    MsgDbHandler.getInstance().uniMsgToMsgNode(uniMsg, msgNode);
                    msgNodes.add(msgNode);
                }
                onBatchFetched(msgs.length);
                break;
            case error:
                LogUtil2.debug("ListMsg", "ListMsg parseGetUniMsg error: invoker = " + invoker + " mcsError = " + result.mcsError + " , mcsDec = " + result.mcsDesc);
                callback(McsEvent.error, result.mcsError, contactKey, this.buildCallbackInfo());
                status = McsStatus.waitting;
                break;
            default:
                callback(mcsEvent, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
                LogUtil2.e("ListMsg", "ListMsg NO care sate: invoker = " + invoker + " mcsError = " + result.mcsError + " , mcsDec = " + result.mcsDesc);
                break;
        }
    }

    private void onBatchFetched(int fetchedBatchCount) {
        this.fetchedCount += fetchedBatchCount;
        // Finishes when a batch comes back shorter than requested, or, for a bounded range (end >=
        // 1), once fetched equals end - start + 1. For example, start 1 and end 450 fetch 1-200,
        // 201-400 and 401-450, and finish at 450.
        if ((fetchedBatchCount < (this.batchEnd - this.batchStart + 1)) || ((this.endIndex >= 1) && (this.fetchedCount == (this.endIndex - this.startIndex + 1)))) {
            callback(McsEvent.success, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
            return;
        }
        callback(McsEvent.progress, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
        this.batchStart = this.batchEnd + 1;
        // Every later batch is 200 wide, counted on from the previous batchEnd, and clipped to end
        // for a bounded range.
        this.batchEnd = this.batchStart + 200 - 1;
        if ((this.endIndex >= 1) && (this.batchEnd > this.endIndex)) {
            this.batchEnd = this.endIndex;
        }
        sendListRequest(contactKey);
    }

    /**
     * When end is below 1 the range is open-ended: fetching starts at 1 whatever start is, and the
     * total is the contact's cached count from StatusCodeCache, or 0. Otherwise the total is end -
     * start + 1 and the first batch is clipped to end, so start 1 and end 150 give the single
     * batch 1-150.
     */
    public void initParams(Object invoker, int start, int end, MsgNode.Order order, String contactKey, MsgCallback listener) {
        if (!preInit()) {
            return;
        }
        mInvoker = invoker;
        startIndex = start;
        endIndex = end;
        this.order = order;
        this.contactKey = contactKey;
        this.listener = listener;
        fetchedCount = 0;
        msgNodes.clear();

        listRequest = new GetUniMsgRequest(mInvoker, this);

        // An unset value counts as true, so drafts are skipped by default. Boolean.valueOf yields
        // true only for "true", in any letter case.
        ignoreDraft = Boolean.valueOf(McsConfig.getString("HiCloud_Msg_IgnorDraft") == null ? "true" : McsConfig.getString("HiCloud_Msg_IgnorDraft"));
        LogUtil2.debug("ListMsg", "ListMsg isIgnoreDraft :" + ignoreDraft);

        // An unset value counts as false, so MMS is included by default.
        ignoreMms = Boolean.valueOf(McsConfig.getString("HiCloud_Msg_IgnorMMS") == null ? "false" : McsConfig.getString("HiCloud_Msg_IgnorMMS"));
        LogUtil2.debug("ListMsg", "ListMsg isIgnoreMMS :" + ignoreMms);

        if (end < 1) {
            totalMsgs = (!StringUtils.isEmpty(contactKey) && (StatusCodeCache.codes.get(contactKey) != null)) ? StatusCodeCache.codes.get(contactKey) : 0;
            batchStart = 1;
            batchEnd = 200;
        } else {
            totalMsgs = end - start + 1;
            batchStart = start;
            if (batchStart + 200 - 1 > end) {
                batchEnd = end;
            } else {
                batchEnd = batchStart + 200 - 1;
            }
        }
    }

    @Override
    protected void callback(McsEvent mcsEvent, McsError mcsError, String mcsDec, BatchInfo batchInfo) {
        if (listener != null) {
            listener.msgCallback(mInvoker, this, mcsEvent, batchInfo, msgNodes.toArray(new MsgNode[msgNodes.size()]));

            if (mcsEvent == McsEvent.success) {
                status = McsStatus.waitting;
            }
        } else {
            LogUtil2.debug("ListMsg", "ListMsg callback is null.");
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
        if (!preExec()) {
            return;
        }
        sendListRequest(contactKey);
    }

    @Override
    public void pause() {

    }

    @Override
    public int mcsCallback(Object invoker, McsRequest request, McsEvent mcsEvent, BatchInfo batchInfo) {
        // The reply's result always replaces the stored one before handling.
        result = request.result;
        if (request instanceof GetUniMsgRequest) {
            this.handleResult(invoker, request, mcsEvent);
        }
        return 0;
    }

    private BatchInfo buildCallbackInfo() {
        BatchInfo batchInfo = new BatchInfo();
        int[] info = {this.totalMsgs, this.fetchedCount};
        batchInfo.ids = info;
        return batchInfo;
    }

    /**
     * Sender orders map to 1, receiver orders to 4, and all others to 0; the value is sent as
     * startNum.
     */
    private int getSortType() {
        switch (this.order) {
            case sender:
            case sender_Reverse:
                return 1;
            case receiver:
            case receiver_Reverse:
                return 4;
        }
        return 0;
    }

    /**
     * sender, receiver, date and thread give 1, while the reverse orders and any other value give
     * 0; the value is sent as sortDirection.
     */
    private int getFilterType() {
        switch (this.order) {
            case sender:
            case receiver:
                return 1;
            case date:
                return 1;
            case thread:
                return 1;
        }
        return 0;
    }

    private void sendListRequest(String contactKey) {
        /*
         * getUniMsg
         */
        GetUniMsgInput reqMsg = new GetUniMsgInput();
        reqMsg.account = McsConfig.getString("user_account");
        reqMsg.beginNum = this.batchStart;
        reqMsg.endNum = this.batchEnd;

        // "3" adds the draft box
        reqMsg.catalogId = this.ignoreDraft ? "1,2" : "1,2,3";
        reqMsg.numFlag = 0;
        reqMsg.msgType = ignoreMms ? 1 : 5;// 5 includes MMS
        reqMsg.startNum = this.getSortType();
        reqMsg.dFlag = 0;
        reqMsg.sortDirection = this.getFilterType();
        reqMsg.receiver = contactKey;// Attach the phone number we specified.
        // threadFlag is 1 for any non-null contactKey, even an empty one.
        reqMsg.threadFlag = contactKey != null ? 1 : 0;
        reqMsg.importance = -1;
        listRequest.uniMsgReq = reqMsg;
        // The same request object is reused; only its input is replaced for each batch.
        listRequest.send();
    }
}
