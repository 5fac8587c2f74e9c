/*
 * Deletes messages on the server one request at a time through a single reused
 * MgtMessageInfoRequest, with each success triggering the next request. Explicit message nodes go
 * first, in batches of up to 200 ids. Contacts follow, packed by initContactGroups into
 * "\n\n"-joined groups using per-contact counts from StatusCodeCache. If both nodes and contacts
 * are null, one request by three catalog ids is sent instead. mcsCallback routes each reply to
 * onSuccess, which advances the counters and sends the next step, or to onError, which may resend;
 * callback reports to the MsgCallback with the nodes handled so far followed by those still
 * pending.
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
import com.huawei.mcs.cloud.msg.mgtmessage.MgtMessageInfoReq;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.request.MgtMessageInfoRequest;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DeleteMsgOperation extends McsOperation {

    private MgtMessageInfoRequest deleteRequest;

    private MsgCallback listener;

    private MsgNode[] nodes;

    /**
     * Nodes already sent and marked by markNodes, in send order; collectNodes lists them before
     * the pending nodes.
     */
    private List<MsgNode> delNodes = new ArrayList<MsgNode>();

    private String[] contacts;

    /**
     * Pending contact groups; the head is sent next and removed once it succeeds. Stays null when
     * no contacts were given.
     */
    private List<String> contactGroups;

    private boolean recycleFlag;

    private int maxContactsPerGroup = 20;

    /**
     * Upper bound on message ids per request; getNodeIds and markNodes both use it, so the ids
     * sent match the nodes marked.
     */
    private int maxNodesPerBatch = 200;

    private int totalNodes = 0;

    private int groupMsgCount = 0;

    private int sessionMsgLimit = 500;

    private int totalContacts = 0;

    private int processedCount = 0;

    /**
     * Remaining resends for the retryable error code; refilled by initRetryTimes after every
     * success.
     */
    private AtomicInteger retryCounter = new AtomicInteger();

    public DeleteMsgOperation(Object invoker, MsgNode[] nodes, String[] contacts, boolean recycleFlag, MsgCallback listener) {
        initParams(invoker, nodes, contacts, recycleFlag, listener);
    }

    /**
     * After an ascending sort by cached count, a contact whose count reaches sessionMsgLimit
     * becomes a group of its own. Other contacts join the current group while the running sum
     * stays below the limit and the group has fewer than 20 contacts; otherwise the current group
     * is closed. With limit 500 and counts A=100, B=150, C=300, D=600: A and B join (250), C would
     * make 550 so "A\n\nB" is closed and C starts anew, D is added alone, and the trailing "C"
     * comes last.
     */
    private void initContactGroups() {
        if (CommonUtil.isEmpty(contacts)) {
            LogUtil2.debug("DeleteMsg", "initContactGroup, no msgContacts");
            return;
        }

        List<ContactMsgCount> msgCountList = new ArrayList<ContactMsgCount>();
        this.contactGroups = new ArrayList<String>();

        ContactMsgCount contactCount;
        for (String item : contacts) {
            contactCount = new ContactMsgCount();
            contactCount.contact = item;
            contactCount.msgCount = StatusCodeCache.getCode(item);
            // A negative cached count is replaced by the limit itself, so such a contact always
            // lands in a group of its own.
            if (contactCount.msgCount < 0) {
                contactCount.msgCount = sessionMsgLimit;
            }
            msgCountList.add(contactCount);
        }
        Collections.sort(msgCountList);

        int curMsgContactNum = 0;
        int curMsgNum = 0;
        StringBuffer buffer = new StringBuffer();
        for (ContactMsgCount msgCount : msgCountList) {
            LogUtil2.debug("DeleteMsg", "initContactGroup, <" + msgCount.contact + ", " + msgCount.msgCount + ">, curMsgContactNum = " + curMsgNum
                    + ", sessionMsgNumOnce = " + sessionMsgLimit);
            if (msgCount.msgCount >= sessionMsgLimit) {
                contactGroups.add(msgCount.contact);
            } else if (((msgCount.msgCount + curMsgNum) < sessionMsgLimit) && ((curMsgContactNum) < maxContactsPerGroup)) {
                if (buffer.length() > 0) {
                    buffer.append("\n\n");
                }
                buffer.append(msgCount.contact);
                curMsgContactNum++;
                curMsgNum += msgCount.msgCount;
            } else {
                // The buffer is never empty here, because the first contact under the limit always
                // fits into an empty buffer.
                contactGroups.add(buffer.toString());
                buffer = new StringBuffer(msgCount.contact);
                curMsgNum = msgCount.msgCount;
                curMsgContactNum = 1;
            }
        }

        // Adds the last open group; it is empty only if every contact was oversized.
        if (buffer.length() > 0) {
            contactGroups.add(buffer.toString());
        }

        for (String item : contactGroups) {
            LogUtil2.debug("DeleteMsg", "initContactGroup, msgContactGroup: " + item);
        }
    }

    public void initParams(Object invoker, MsgNode[] nodes, String[] contacts, boolean recycleFlag, MsgCallback listener) {
        if (!preInit()) {
            return;
        }
        this.mInvoker = invoker;
        this.nodes = nodes;
        this.contacts = contacts;
        this.recycleFlag = recycleFlag;
        this.listener = listener;
        // The limit must be read before initContactGroups runs, because grouping depends on it.
        this.sessionMsgLimit = (Integer) McsConfig.getObject("HiCloud_Msg_DelSessionMsgs");

        initRetryTimes();
        initContactGroups();
        delNodes.clear();

        // Totals are captured once and reported unchanged in every batch info.
        this.totalNodes = nodes == null ? 0 : nodes.length;
        this.groupMsgCount = 0;
        this.totalContacts = contacts == null ? 0 : contacts.length;
        this.processedCount = 0;

        deleteRequest = new MgtMessageInfoRequest(invoker, this);
    }

    @Override
    protected void callback(McsEvent mcsEvent, McsError mcsError, String mcsDec, BatchInfo batchInfo) {
        LogUtil2.debug("DeleteMsg", "mcsEvent = " + mcsEvent + " mcsError = " + mcsError);
        if (mcsEvent == McsEvent.error) {
            if (mcsError == McsError.stateError) {
                LogUtil2.debug("DeleteMsg", "mcsError = stateError, no need to callback");
                return;
            }
            result.mcsError = mcsError;
            result.mcsDesc = mcsDec;
            status = McsStatus.failed;
        }

        if (listener != null) {
            listener.msgCallback(mInvoker, this, mcsEvent, batchInfo, this.collectNodes());
        }

        if (mcsEvent == McsEvent.success) {
            status = McsStatus.succeed;
        }
    }

    @Override
    public void cancel() {
        if (!preCancel()) {
            return;
        }
        deleteRequest.cancel();
        callback(McsEvent.canceled, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
    }

    @Override
    public void exec() {
        if (!preExec()) {
            LogUtil2.debug("DeleteMsg", "DeleteMsg preExec : false");
            return;
        }
        sendDeleteRequest(mInvoker);
    }

    @Override
    public void pause() {

    }

    @Override
    public void initRetryTimes() {
        LogUtil2.debug("DeleteMsg", "transTask, initRetryTimes, cur retryTimes = " + retryCounter);
        if (McsConfig.getString("HiCloud_Msg_DelSessionMax") != null) {
            retryCounter.set(Integer.valueOf(McsConfig.getString("HiCloud_Msg_DelSessionMax")));
        }
    }

    @Override
    public int mcsCallback(Object invoker, McsRequest request, McsEvent mcsEvent, BatchInfo batchInfo) {
        if (request.result != null) {
            result = request.result;
        }
        if (request instanceof MgtMessageInfoRequest) {
            switch (mcsEvent) {

                case success:
                    onSuccess(request);
                    break;
                case error:
                    onError(request);
                    break;
                default:
                    callback(mcsEvent, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
                    LogUtil2.e("DeleteMsg", "DeleteMsg NO care sate: invoker = " + invoker + " mcsError = " + result.mcsError + " , mcsDec = " + result.mcsDesc);
                    break;
            }
        }
        return 0;
    }

    private BatchInfo buildCallbackInfo() {
        BatchInfo batchInfo = new BatchInfo();
        // Order is total nodes, nodes processed, total contacts, contacts processed. The processed
        // counts grow by the number of ids or contacts sent per successful request.
        int[] info = {this.totalNodes, this.groupMsgCount, this.totalContacts, this.processedCount};
        batchInfo.ids = info;
        return batchInfo;
    }

    /**
     * Only a non-null error with code "200000206" is retried, by resending the same request while
     * the counter, read before it is decremented, is above zero. Starting at 3 that allows three
     * resends, and the fourth such error is reported. Any other error, or a null result, ends the
     * operation with an error callback.
     */
    private void onError(McsRequest request) {
        LogUtil2.debug("DeleteMsg", "DeleteMsg error: invoker = " + mInvoker + " result = " + request.result);
        if (request.result != null) {
            if (request.result.mcsError != null) {
                if ("200000206".equals(request.result.mcsCode)) {
                    if (retryCounter.getAndDecrement() > 0) {
                        LogUtil2.debug("DeleteMsg", "DeleteMsg, doDeleteMsgErr, error 200000206, resend request, deleteSessionMax = " + retryCounter);
                        request.send();
                        return;
                    }
                }
            }
            callback(McsEvent.error, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
        } else {
            callback(McsEvent.error, result.mcsError, result.mcsDesc, this.buildCallbackInfo());
        }
    }

    /**
     * Reports progress with the counts from before this reply and refills the retries. It then
     * acts on the field the finished request carried: catalog ids finish the whole delete; message
     * ids advance groupMsgCount and drop that batch from nodes; a contact group adds its
     * "\n\n"-separated contact count and drops the head group. Any other case stops without a
     * callback.
     */
    private void onSuccess(McsRequest request) {
        callback(McsEvent.progress, result.mcsError, result.mcsDesc, this.buildCallbackInfo());

        initRetryTimes();

        MgtMessageInfoRequest mgtMsgRequest = (MgtMessageInfoRequest) request;
        if (mgtMsgRequest.mgtMessageInfoReq.catalogIds != null) {
            callback(McsEvent.success, null, null, null);
            return;
        } else if (mgtMsgRequest.mgtMessageInfoReq.messageIds != null) {
            this.groupMsgCount += mgtMsgRequest.mgtMessageInfoReq.messageIds.length;
            markNodes(true);
        } else if (mgtMsgRequest.mgtMessageInfoReq.contact != null) {
            this.processedCount += mgtMsgRequest.mgtMessageInfoReq.contact.split("\n\n").length;
            removeFirstContactGroup();
        } else {
            return;
        }
        sendDeleteRequest(this.mInvoker);
    }

    private void removeFirstContactGroup() {
        if (this.contactGroups != null) {
            if (this.contactGroups.size() > 0) {
                this.contactGroups.remove(0);
            }
        }
    }

    /**
     * Returns null when nothing was handled and nothing is pending; otherwise returns a new array
     * of delNodes followed by the remaining nodes.
     */
    private MsgNode[] collectNodes() {
        if (delNodes.size() <= 0 && (nodes == null || nodes.length <= 0)) {
            return null;
        }

        List<MsgNode> list = new ArrayList<MsgNode>();
        list.addAll(delNodes);
        list.addAll(Arrays.asList(this.nodes));
        MsgNode[] result = list.toArray(new MsgNode[list.size()]);
        return result;
    }

    /**
     * Picks the next step in a fixed order: the catalog ids when both inputs were null, then the
     * next batch of message ids, then the head contact group. When none remain it reports success
     * instead of sending, so an empty nodes array with null contacts goes straight to success.
     */
    private void sendDeleteRequest(Object invoker) {
        MgtMessageInfoReq infoReq = new MgtMessageInfoReq();
        infoReq.ownerMsisdn = McsConfig.getString("user_account");
        infoReq.msgType = "0";
        infoReq.logType = 0;
        infoReq.operate = recycleFlag ? 1 : 2;

        if (this.nodes == null && this.contacts == null) {
            String userSysId = McsConfig.getString("user_sysid");
            infoReq.catalogIds = new String[]{ userSysId + "00019700101000000033", userSysId + "00019700101000000009", userSysId + "00019700101000000014" };
        } else if ((this.nodes != null) && (this.nodes.length > 0)) {
            infoReq.messageIds = getNodeIds();
        } else if ((contactGroups != null) && (contactGroups.size() > 0)) {
            infoReq.contact = contactGroups.get(0);
            LogUtil2.debug("DeleteMsg", "deleteContacts, msgContactGroup, " + infoReq.contact);
        } else {
            callback(McsEvent.success, null, null, null);
            return;
        }
        infoReq.msgIdType = 1;

        deleteRequest.mgtMessageInfoReq = infoReq;
        // Re-initialising binds the reused request to this operation again before each step.
        deleteRequest.init(invoker, this);
        deleteRequest.send();
    }

    /**
     * Marks the first min(length, 200) nodes, the same ones getNodeIds sent, with the given result
     * and appends them to delNodes, then keeps only the rest. For 450 nodes, successive calls
     * leave 250, then 50, then an empty array, after which sendDeleteRequest moves on to the
     * contact groups.
     */
    private void markNodes(boolean isSucess) {

        MsgNode[] toDeleteNodes;
        if (this.nodes.length <= this.maxNodesPerBatch) {
            if (isSucess) {

                for (int i = 0; i < this.nodes.length; i++) {
                    this.nodes[i].result = MsgNode.Result.success;
                    this.delNodes.add(this.nodes[i]);
                }
            } else {
                for (int i = 0; i < this.nodes.length; i++) {
                    this.nodes[i].result = MsgNode.Result.fail;
                    this.delNodes.add(this.nodes[i]);
                }
            }
            toDeleteNodes = new MsgNode[0];
        } else {
            if (isSucess) {
                for (int i = 0; i < this.maxNodesPerBatch; i++) {
                    this.nodes[i].result = MsgNode.Result.success;
                    this.delNodes.add(this.nodes[i]);
                }
            } else {
                for (int i = 0; i < this.maxNodesPerBatch; i++) {
                    this.nodes[i].result = MsgNode.Result.fail;
                    this.delNodes.add(this.nodes[i]);
                }
            }
            // subList is a view, so toArray copies the remainder into a new array.
            List<MsgNode> list = Arrays.asList(this.nodes).subList(this.maxNodesPerBatch, this.nodes.length);
            toDeleteNodes = list.toArray(new MsgNode[list.size()]);
        }
        this.nodes = toDeleteNodes;
    }

    private String[] getNodeIds() {
        String[] ids;

        int nodeCount = maxNodesPerBatch;
        if (nodes.length < maxNodesPerBatch) {
            nodeCount = nodes.length;
        }
        ids = new String[nodeCount];

        for (int i = 0; i < nodeCount; i++) {
            ids[i] = nodes[i].msgId;
        }
        return ids;
    }

}
