/*
 * Uploads local SMS and MMS messages to the cloud as one shared, resumable operation with several
 * parallel lanes keyed "msg0", "msg1" and so on. initParams resets all counters and builds one
 * reusable batch SMS request and one single-message MMS request per lane, option can then set a
 * filter, and exec either pages through the whole message database or splits a given set of nodes
 * and sessions across the lanes. Each lane sends one request at a time, and mcsCallback routes
 * each response to a handler by request type. The handler records per-message results, reports
 * progress through callback and starts the lane's next request. The request and response counters
 * make the final success wait until every lane has answered.
 */
package com.huawei.mcs.cloud.msg.operation;

import android.annotation.SuppressLint;

import com.huawei.mcs.ability.net.NetMonitor;
import com.huawei.mcs.base.PendingOperations;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.db.MsgDbHandler;
import com.huawei.mcs.cloud.msg.db.MultipartUploadTask;
import com.huawei.mcs.cloud.msg.model.UniMsg;
import com.huawei.mcs.cloud.msg.addmsg.AddMsgReq;
import com.huawei.mcs.cloud.msg.addmsg.AddMsgRes;
import com.huawei.mcs.cloud.msg.addmsg.UploadTaskInfo;
import com.huawei.mcs.cloud.msg.addmultimsg.AddMultiMsgReq;
import com.huawei.mcs.cloud.msg.addmultimsg.AddMultiMsgRes;
import com.huawei.mcs.cloud.msg.addmultimsg.DupMsgRt;
import com.huawei.mcs.cloud.msg.addmultimsg.FailMsgRt;
import com.huawei.mcs.cloud.msg.addmultimsg.SuccAddMsgRt;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.request.AddMsgRequest;
import com.huawei.mcs.cloud.msg.request.AddMultiMsgRequest;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operation whose single instance is handed out by getInstance; lane state lives in the per-key
 * maps, while the success, fail, MMS-index and request/response counters are static and so shared
 * by every use of the class.
 */
public class BackupMsgOperation extends McsOperation {
    private static BackupMsgOperation instance = null;

    /**
     * Conversation ids whose messages are loaded into extraNodes when exec starts a selective
     * backup.
     */
    private String[] sessionIDs;

    /**
     * Explicitly chosen messages for a selective backup; when both this and sessionIDs are null,
     * the whole database is backed up instead.
     */
    private MsgNode[] msgNodes;

    /**
     * Messages loaded for sessionIDs, merged with msgNodes by distributeMsgs.
     */
    private MsgNode[] extraNodes;

    private static volatile int successNum = 0;

    private static volatile int failNum = 0;

    /**
     * Position of the next MMS row read in whole-database mode; every lane draws from it, so each
     * MMS is taken by only one lane.
     */
    private static volatile int mmsIndex = 0;

    /**
     * Attachment upload task per lane key, kept so cancel and pause can stop it.
     */
    private Map<String, McsRequest> uploadTasks = new HashMap<String, McsRequest>();

    /**
     * Filter string passed to every database query, set through option and reset to "" by
     * initParams.
     */
    private String locked;

    /**
     * Listener that receives every event forwarded by callback.
     */
    private MsgCallback invoker;

    /**
     * Messages reported with the next callback; each handler clears and refills it before
     * reporting.
     */
    private List<MsgNode> resultNodes = new ArrayList<MsgNode>();

    /**
     * Per-lane queue of messages. In selective mode each list holds that lane's SMS slice followed
     * by its MMS share, and the head is the message being sent; in whole-database mode it holds
     * only the batch in flight.
     */
    private Map<String, List<MsgNode>> pendingNodes = new HashMap<String, List<MsgNode>>();

    /**
     * One batch request per lane, created in initParams and refilled for every SMS batch.
     */
    private Map<String, McsRequest> smsTasks = new HashMap<String, McsRequest>();

    /**
     * One single-message request per lane, refilled for every MMS.
     */
    private Map<String, McsRequest> mmsTasks = new HashMap<String, McsRequest>();

    /**
     * Kind of request each lane sent last ("sms" or "mms"), used by exec to resend the right
     * request when resuming.
     */
    private Map<String, String> taskTypes = new HashMap<String, String>();

    private int totalNum;

    /**
     * Number of lanes, overridable from configuration.
     */
    private int threadNum = 2;

    private volatile int skipNum = 0;

    private volatile int partialNum = 0;

    /**
     * Largest number of SMS sent in one batch request, capped at 200 by initParams.
     */
    private int batchCount = 200;

    private int smsCount = 0;

    private int mmsCount = 0;

    /**
     * Next SMS row offset in whole-database mode, advanced by backupNextBatch for every lane.
     */
    private volatile int smsOffset = 0;

    private boolean backupAll = false;

    private boolean ignoreMms = false;

    /**
     * Set once the SMS rows are used up in whole-database mode; after that every lane takes MMS
     * one at a time.
     */
    private boolean mmsPhase = false;

    /**
     * When set, callback stops forwarding events to the listener.
     */
    private boolean canceled = false;

    /**
     * Requests sent and responses received; callback holds back success while requestNum exceeds
     * responseNum.
     */
    private static volatile int requestNum;

    private static volatile int responseNum;

    /**
     * Handles the result of an MMS attachment upload. It counts the response itself, because
     * mcsCallback counts only the message requests, then marks the lane's head MMS as success or
     * fail, reports progress and moves the lane on.
     */
    private int handleUploadResult(Object invoker, McsRequest req, McsEvent event, BatchInfo info) {

        resultNodes.clear();
        MsgNode dstMsgNode;
        MsgNode.Result result1;

        switch (event) {
            case success:
                initRetryTimes();
                responseNum++;
                successNum++;
                LogUtil2.info("BackupMsg", "BackupMsg upload mms ,and upload attachment successed." + invoker);
                // The head of the lane queue is the MMS whose attachment was being uploaded.
                dstMsgNode = pendingNodes.get(invoker).get(0);
                result1 = MsgNode.Result.success;

                break;
            case error:
                responseNum++;
                LogUtil2.e("BackupMsg", "BackupMsg parseDataTransfer error: invoker = " + invoker + ", result = " + result);
                // A state error ends handling without reporting progress or moving the lane on.
                if (result.mcsError == McsError.stateError) {
                    LogUtil2.debug("BackupMsg", "parseDataTransfer McsError.stateError. No need to call back");
                    return 0;
                }

                LogUtil2.info("BackupMsg", "BackupMsg upload mms ,but upload attachment failed." + invoker);
                // When doNotRetry returns false the handler returns without recording a result or
                // dispatching.
                if (this.doNotRetry(req, false)) {
                    failNum++;
                    dstMsgNode = pendingNodes.get(invoker).get(0);
                    result1 = MsgNode.Result.fail;
                } else {
                    return 0;
                }

                break;
            // Any other event, such as paused or canceled, is passed straight to the listener and
            // leaves the lane where it is.
            default:
                callback(event, result.mcsError, result.mcsDesc, buildResult());
                LogUtil2.e("BackupMsg", "BackMsg NO care sate: invoker = " + invoker + " mcsError = " + result.mcsError + ""
                        + result.mcsDesc);
                return 0;
        }

        dstMsgNode.result = result1;
        resultNodes.add(dstMsgNode);
        this.callback(McsEvent.progress, result.mcsError, result.mcsDesc, buildResult());
        // The progress callback must run before dispatchNext, because dispatchNext replaces the
        // lane queue and may itself report success.
        dispatchNext(invoker);
        return 0;
    }

    public static synchronized BackupMsgOperation getInstance() {
        if (instance == null) {
            instance = new BackupMsgOperation();
            PendingOperations.enqueue(instance);
        }
        return instance;
    }

    private synchronized List<MsgNode> sliceNodes(List<MsgNode> nodeList, int from, int to) {
        List<MsgNode> temp = new ArrayList<MsgNode>();

        int size = nodeList.size();

        if (size > to) {
            size = to;
        }

        for (int i = from; i < size; i++) {
            MsgNode tempNode;
            tempNode = new MsgNode();
            tempNode = nodeList.get(i);
            temp.add(tempNode);
        }

        return temp;
    }

    /**
     * Starts the lane's next request after one MMS is finished. In whole-database mode the next
     * work comes from the database; in selective mode the finished head is dropped and the next
     * entry is sent as an MMS, because each lane list ends with its MMS entries.
     */
    private void dispatchNext(Object invoker) {
        if (this.backupAll) {
            this.backupNextBatch((String) invoker);
        } else {
            List<MsgNode> list = this.pendingNodes.get(invoker);
            // With the head dropped, a list of three entries becomes a two-entry sublist whose
            // first element is sent next.
            if (list.size() > 1) {
                this.pendingNodes.put((String) invoker, list.subList(1, list.size()));
                this.startMmsTask((String) invoker, list.get(1));
            } else {
                // Last entry done: the lane is emptied and success is requested; callback
                // suppresses it while other lanes still have requests out.
                this.pendingNodes.put((String) invoker, new ArrayList<MsgNode>());
                callback(McsEvent.success, this.result.mcsError, this.result.mcsDesc, this.buildResult());
            }

        }
    }

    /**
     * Handles the response to a single MMS request. The message either needs no upload, in which
     * case it is marked and the lane moves on, or it needs its attachment uploaded first, in which
     * case the lane waits for handleUploadResult.
     */
    private void handleAddMsgResult(Object invoker, McsRequest req, McsEvent event, AddMsgRes addMsgRes) {
        MsgNode msgNode;
        switch (event) {
            case success:
                initRetryTimes();
                if (null != addMsgRes.addMsgResult) {
                    int messageCount = addMsgRes.addMsgResult.deduplicate;
                    // A non-zero deduplicate count skips the upload block, so such a message is
                    // counted in partialNum and, further down, also in successNum.
                    partialNum += messageCount;
                    if (0 == messageCount && null != addMsgRes.addMsgResult.upload
                            && null != addMsgRes.addMsgResult.upload.redirectionUrl) {

                        UploadTaskInfo uploadInfo = addMsgRes.addMsgResult.upload;
                        // The head node's msgId is parsed as the numeric key used to read the
                        // attachment bytes from the database.
                        Long attachmentId = Long.parseLong(pendingNodes.get(invoker).get(0).msgId);
                        byte[] attachment = MsgDbHandler.getInstance().getAttachment(attachmentId);
                        if (null != attachment && attachment.length > 0) {
                            LogUtil2.info("BackupMsg", "BackupMsg upload mms, and need upload attachment，upload info: "
                                    + uploadInfo + ". " + invoker);
                            // need upload attachment
                            MultipartUploadTask uploadTask = new MultipartUploadTask(invoker, this, uploadInfo.redirectionUrl, "POST");
                            uploadTasks.put((String) invoker, uploadTask);
                            uploadTask.setUploadData(uploadInfo, attachment);
                            uploadTask.init(invoker, this);

                            // When the operation is no longer running the task is prepared but not
                            // sent, and nothing is counted.
                            if (status != McsStatus.running) {
                                LogUtil2.info("BackupMsg", "getUniMsg : the status is " + status);
                                return;
                            }

                            // Counted before sending so that a quick response cannot make
                            // responseNum overtake requestNum.
                            requestNum++;
                            uploadTask.send();
                        } else {
                            LogUtil2.info("BackupMsg", "BackupMsg upload mms ,and need upload attachment, but get the attachment fail."
                                    + invoker);
                            break;
                        }
                        // The lane stays on this MMS until handleUploadResult moves it on.
                        return;
                    }

                    // need not upload attachment
                    successNum++;
                    resultNodes.clear();
                    msgNode = pendingNodes.get(invoker).get(0);
                    msgNode.result = MsgNode.Result.success;
                    resultNodes.add(msgNode);
                    LogUtil2.info("BackupMsg", "BackupMsg upload mms ,but need not upload attachment." + invoker);
                    this.callback(McsEvent.progress, this.result.mcsError, this.result.mcsDesc, this.buildResult());
                    break;
                } else {
                    LogUtil2.d("BackupMsg", "BackupMsg parseAddMsgRes, error = addMsgRes.result is null");
                    return;
                }

            case error:
                LogUtil2.e("BackupMsg", "BackupMsg parseAddMsgRes error: invoker = " + invoker + ", result = " + result);
                // A state error ends handling with no progress report.
                if (result.mcsError == McsError.stateError) {
                    LogUtil2.debug("BackupMsg", "parseAddMsgRes McsError.stateError. No need to call back");
                    return;
                }

                // A message is counted as failed only when doNotRetry returns true; otherwise the
                // handler returns and the lane does not move on here.
                if (this.doNotRetry(req, false)) {
                    failNum++;
                    resultNodes.clear();
                    msgNode = pendingNodes.get(invoker).get(0);
                    msgNode.result = MsgNode.Result.fail;
                    resultNodes.add(msgNode);
                    LogUtil2.debug("BackupMsg", "BackupMsg upload mms , msgNode:" + msgNode.toString());
                    this.callback(McsEvent.progress, this.result.mcsError, this.result.mcsDesc, this.buildResult());
                } else {
                    return;
                }

                break;
            // Events other than success and error are forwarded unchanged without advancing the
            // lane.
            default:
                this.callback(event, result.mcsError, result.mcsDesc, buildResult());
                LogUtil2.e("BackupMsg", "BackMsg NO care sate: invoker = " + invoker + " mcsError = " + result.mcsError + ""
                        + result.mcsDesc);
                return;
        }

        // Reached after success without upload, after a final failure, or when an attachment could
        // not be read.
        dispatchNext(invoker);
    }

    /**
     * Handles the response to an SMS batch: each sent message gets a result from the server's
     * success, duplicate and failure lists, the counters are updated, progress is reported and the
     * lane's next batch is started.
     */
    private synchronized void handleAddMultiMsgResult(Object invoker, McsRequest req, McsEvent event, AddMultiMsgRes addMsgRes) {
        resultNodes.clear();
        // Without the request body the sent messages cannot be rebuilt, so the response is
        // dropped.
        if (null == (((AddMultiMsgRequest) req).multiMsgReq)) {
            LogUtil2.debug("BackupMsg", "parseAddMultiMsgProg addMultiMsgReq is null.");
            return;
        }
        UniMsg[] msgs = ((AddMultiMsgRequest) req).multiMsgReq.messages;

        switch (event) {
            case success:
                initRetryTimes();
                List<SuccAddMsgRt> lsuc = addMsgRes.addMultiMsgRt.succMsgRtList.succAddMsgRtList;
                List<FailMsgRt> lfail = addMsgRes.addMultiMsgRt.failMsgRtList.failMsgRtList;
                List<DupMsgRt> ldup = addMsgRes.addMultiMsgRt.dupMsgRtList.dupMsgRtList;

                // Result nodes are rebuilt from the sent UniMsg objects, with msgId set to
                // originId so it can be matched against each returned seq.
                for (UniMsg rtMessage : msgs) {
                    MsgNode nodItm = new MsgNode();
                    MsgDbHandler.getInstance().uniMsgToMsgNode(rtMessage, nodItm);
                    nodItm.msgId = rtMessage.originId;

                    // Lists are checked in the order success, duplicate, failure, and the first
                    // match wins; a message found in none keeps whatever result uniMsgToMsgNode
                    // set.
                    boolean filterSuc = true;
                    if (null != lsuc) {
                        for (SuccAddMsgRt itm : lsuc) {
                            if (nodItm.msgId.equals(itm.seq)) {
                                nodItm.result = MsgNode.Result.success;
                                filterSuc = false;
                                break;
                            }
                        }
                    }

                    boolean filterDup = true;
                    if (filterSuc && null != ldup) {
                        for (DupMsgRt itm : ldup) {
                            if (nodItm.msgId.equals(itm.seq)) {
                                nodItm.result = MsgNode.Result.duplication;
                                filterDup = false;
                                break;
                            }
                        }
                    }

                    if (filterSuc && filterDup && null != lfail) {
                        for (FailMsgRt mmItm : lfail) {
                            if (nodItm.msgId.equals(mmItm.seq)) {
                                nodItm.result = MsgNode.Result.fail;
                                break;
                            }
                        }

                    }

                    resultNodes.add(nodItm);

                }

                // Totals come from each list wrapper's length field rather than from the matches
                // above.
                if (null != addMsgRes.addMultiMsgRt.succMsgRtList.succAddMsgRtList) {
                    successNum += addMsgRes.addMultiMsgRt.succMsgRtList.length;
                }

                if (null != addMsgRes.addMultiMsgRt.failMsgRtList.failMsgRtList) {
                    failNum += addMsgRes.addMultiMsgRt.failMsgRtList.length;
                }

                // Duplicates are added to both partialNum and successNum.
                if (null != addMsgRes.addMultiMsgRt.dupMsgRtList.dupMsgRtList) {
                    partialNum += addMsgRes.addMultiMsgRt.dupMsgRtList.length;
                    successNum += addMsgRes.addMultiMsgRt.dupMsgRtList.length;
                }

                this.callback(McsEvent.progress, this.result.mcsError, this.result.mcsDesc, this.buildResult());

                // Whole-database mode reads the next batch from the database; selective mode first
                // removes the sent batch from the lane queue with trimPending and then sends what
                // remains.
                if (this.backupAll) {
                    backupNextBatch((String) invoker);
                } else {
                    this.trimPending((String) invoker);
                    this.backupKeyBatch((String) invoker);
                }

                break;
            case error:
                LogUtil2.e("BackupMsg", "BackupMsg parseAddMultiMsgProg error: invoker = " + invoker + ", result = " + result);

                if (result.mcsError == McsError.stateError) {
                    LogUtil2.debug("BackupMsg", "parseAddMultiMsgProg McsError.stateError. No need to call back");
                    return;
                }

                if (this.doNotRetry(req, false)) {
                    // After a final failure every message in the sent request counts as failed.
                    failNum += ((AddMultiMsgRequest) req).multiMsgReq.messages.length;

                    if (this.backupAll) {
                        // In whole-database mode the lane queue holds exactly the batch that was
                        // sent, so its nodes are reported as failed.
                        List<MsgNode> list = this.pendingNodes.get(invoker);
                        if (null != list) {
                            for (MsgNode itm : list) {
                                itm.result = MsgNode.Result.fail;
                                resultNodes.add(itm);
                            }
                        }

                        this.callback(McsEvent.progress, this.result.mcsError, this.result.mcsDesc, this.buildResult());
                        backupNextBatch((String) invoker);

                    } else {
                        // In selective mode the failed nodes are rebuilt from the request, because
                        // the lane queue also holds messages not yet sent.
                        for (UniMsg rtMessage : msgs) {
                            MsgNode nodItm = new MsgNode();
                            MsgDbHandler.getInstance().uniMsgToMsgNode(rtMessage, nodItm);
                            nodItm.msgId = rtMessage.originId;

                            nodItm.result = MsgNode.Result.fail;

                            resultNodes.add(nodItm);
                        }

                        this.callback(McsEvent.progress, this.result.mcsError, this.result.mcsDesc, this.buildResult());
                        this.trimPending((String) invoker);
                        this.backupKeyBatch((String) invoker);
                    }

                } else {
                    return;
                }

                break;
            default:
                this.callback(event, result.mcsError, result.mcsDesc, buildResult());
                LogUtil2.e("BackupMsg", "BackMsg NO care sate: invoker = " + invoker + " mcsError = " + result.mcsError + ""
                        + result.mcsDesc);
                return;
        }

    }

    /**
     * Gives a lane its next piece of work in whole-database mode. SMS rows are read in pages of
     * batchCount from the shared offset; once the offset passes smsCount the operation either
     * finishes (MMS ignored) or switches every lane to one-by-one MMS.
     */
    private synchronized void backupNextBatch(String invoker) {
        MsgNode[] arr;

        if (mmsPhase) {
            // All MMS rows have been handed out; success is still held back by callback while
            // other lanes wait for responses.
            if (mmsIndex >= mmsCount) {
                this.callback(McsEvent.success, this.result.mcsError, this.result.mcsDesc, this.buildResult());
                return;
            }
        } else {
            // Example with smsCount 450 and batchCount 200: lanes read at offsets 0, 200 and 400,
            // the offset then reaches 600, and 600 is past 449, so the next call moves on.
            if (smsOffset <= smsCount - 1) {
                arr = MsgDbHandler.getInstance().getMsgNodes(1, smsOffset, batchCount, locked);
                // An empty read still moves the offset forward by batchCount, so a page that
                // returns nothing cannot stall the lane.
                smsOffset += (arr.length == 0) ? batchCount : arr.length;
                LogUtil2.debug("BackupMsg", "BackupMsg sms is beginning the " + (smsOffset - ((arr.length == 0) ? batchCount : arr.length))
                        + " - " + smsOffset);
                this.startSmsTask(invoker, Arrays.asList(arr));
                // The lane queue holds the batch just sent, so the failure path can mark exactly
                // those nodes.
                this.pendingNodes.put(invoker, Arrays.asList(arr));

                return;
            } else if (ignoreMms) {
                this.callback(McsEvent.success, this.result.mcsError, this.result.mcsDesc, this.buildResult());
                return;
            }

            // The switch is shared, so the first lane to run out of SMS moves every lane into the
            // MMS phase.
            mmsPhase = true;
        }

        backupMmsBatch(invoker);
    }

    /**
     * Refills the lane's reusable MMS request with one message and sends it. The node is converted
     * with the flag set to true, unlike SMS, and its contentBytes are attached to the request.
     */
    private void startMmsTask(String invoker, MsgNode node) {

        UniMsg uniMsg = new UniMsg();
        AddMsgReq addMsgReq = new AddMsgReq();
        MsgDbHandler.getInstance().msgNodeToUniMsg(node, uniMsg, true);
        addMsgReq.uniMsg = uniMsg;
        addMsgReq.usrType = 0;
        ((AddMsgRequest) mmsTasks.get(invoker)).attachmentData = node.contentBytes;
        ((AddMsgRequest) mmsTasks.get(invoker)).addMsgReq = addMsgReq;

        // init must run before the status check so that exec can resend this prepared request when
        // the operation resumes.
        mmsTasks.get(invoker).init(invoker, this);
        // Recorded so a resume after pause resends the MMS request for this lane.
        taskTypes.put(invoker, "mms");

        // When not running the request is left prepared and unsent, without counting it.
        if (status != McsStatus.running) {
            LogUtil2.info("BackupMsg", "getUniMsg : the status is " + status);
            return;
        }

        requestNum++;
        mmsTasks.get(invoker).send();
    }

    /**
     * Converts a list of nodes into one batch request on the lane's reusable SMS request and sends
     * it; the lane is marked "sms" so a resume resends this request.
     */
    private void startSmsTask(String invoker, List<MsgNode> msgs) {
        AddMultiMsgReq addMultiMsgReq = new AddMultiMsgReq();

        UniMsg[] unimsgs = new UniMsg[msgs.size()];

        for (int i = 0; i < msgs.size(); i++) {
            unimsgs[i] = new UniMsg();
            MsgDbHandler.getInstance().msgNodeToUniMsg(msgs.get(i), unimsgs[i], false);
        }

        addMultiMsgReq.messages = unimsgs;
        addMultiMsgReq.userType = 0;
        ((AddMultiMsgRequest) smsTasks.get(invoker)).multiMsgReq = addMultiMsgReq;

        smsTasks.get(invoker).init(invoker, this);
        taskTypes.put(invoker, "sms");

        // When not running the request stays prepared for exec to resend, and requestNum is not
        // raised.
        if (status != McsStatus.running) {
            LogUtil2.info("BackupMsg", "getUniMsg : the status is " + status);
            return;
        }
        requestNum++;
        smsTasks.get(invoker).send();
    }

    /**
     * Clears the request and response counts so that success is not held back by requests that
     * pause has cancelled.
     */
    private static void resetCounters() {
        requestNum = 0;
        responseNum = 0;
    }

    /**
     * Reads the single MMS at the shared index and sends it on the given lane. The index moves
     * forward before the read result is checked, so an unreadable row is skipped rather than
     * retried.
     */
    private void backupMmsBatch(String key) {
        MsgNode[] arr = MsgDbHandler.getInstance().getMsgNodes(2, mmsIndex, 1, locked);
        mmsIndex++;

        if (null == arr || arr.length <= 0) {
            // With mmsCount 5, a failed read at index 4 leaves mmsIndex at 5, so success is
            // requested; a failed read at index 2 instead tries the next row through
            // backupNextBatch.
            if (mmsIndex >= mmsCount) {
                callback(McsEvent.success, result.mcsError, result.mcsDesc, buildResult());
            } else {
                LogUtil2.e("BackupMsg", "BackupMsg read mms failed." + mmsIndex);
                backupNextBatch(key);
            }
            return;
        }

        // The one-entry queue lets the MMS handlers find the node through get(0).
        pendingNodes.put(key, Arrays.asList(arr));

        this.startMmsTask(key, arr[0]);
        LogUtil2.debug("BackupMsg", "BackupMsg mms is beginning the " + (mmsIndex));

    }

    /**
     * Clears the selective inputs and the whole-database flag once a run ends in success or
     * cancel.
     */
    private void resetState() {
        msgNodes = null;
        sessionIDs = null;
        backupAll = false;
    }

    /**
     * Sends the head of a lane queue in selective mode. An SMS head starts a batch of up to
     * batchCount SMS, stopping before the first MMS; an MMS head sends that one MMS.
     */
    private void backupKeyBatch(String key) {
        List<MsgNode> keyMsgData = pendingNodes.get(key);
        if (keyMsgData.size() > 0) {
            if (keyMsgData.get(0).msgType == MsgNode.MsgType.sms) {
                // Example with batchCount 200: a queue of 150 SMS followed by 3 MMS gives limit
                // 153, index 152 is an MMS, so only the 150 leading SMS are sent.
                int limit = batchCount > keyMsgData.size() ? keyMsgData.size() : batchCount;
                if (keyMsgData.get(limit - 1).msgType != MsgNode.MsgType.sms) {
                    List<MsgNode> smsList = new ArrayList<MsgNode>();
                    for (MsgNode specMsg : keyMsgData) {
                        if (specMsg.msgType == MsgNode.MsgType.mms) {
                            break;
                        }
                        smsList.add(specMsg);
                    }
                    this.startSmsTask(key, smsList);
                    return;
                } else {
                    // All of the first limit entries are SMS, so they are sent as one batch.
                    this.startSmsTask(key, keyMsgData.subList(0, limit));
                }

            } else {
                startMmsTask(key, keyMsgData.get(0));
            }
        } else {
            // a key with nothing left: the backup succeeds only once every key is empty
            this.trimPending(key);
        }
    }

    /**
     * Packs the counters into the fixed order total, success, partial, fail, skip that the
     * listener receives.
     */
    private BatchInfo buildResult() {
        BatchInfo batchInfo = new BatchInfo();
        batchInfo.ids = new int[] {totalNum, successNum, partialNum, failNum, skipNum};
        LogUtil2.info("BackupMsg", "BackupMsg: total = " + totalNum + ", succ = " + successNum + "" + partialNum
                + ",fail = " + failNum + ", skip = " + skipNum);
        return batchInfo;
    }

    /**
     * Removes the SMS batch just sent from the front of a lane queue, using the same limit rule as
     * backupKeyBatch so both agree on what was sent; a lane already empty instead requests success
     * once every lane is empty.
     */
    private void trimPending(String invoker) {

        List<MsgNode> nodes = pendingNodes.get(invoker);

        // Success is requested only when no lane has anything left; callback still waits for
        // responses still outstanding.
        if (nodes.size() < 1) {
            boolean isEmpty = true;
            for (String key : pendingNodes.keySet()) {
                if (pendingNodes.get(key).size() > 0) {
                    isEmpty = false;
                    break;
                }
            }
            if (isEmpty) {
                this.callback(McsEvent.success, this.result.mcsError, this.result.mcsDesc, this.buildResult());
            }
            return;
        }

        // Example: with 450 SMS queued and batchCount 200, the tail is index 199, an SMS, so the
        // remaining 250 stay queued.
        int limit = (batchCount > nodes.size()) ? nodes.size() : batchCount;
        MsgNode tailNode = nodes.get(limit - 1);
        int subTail = limit - 1;
        // With 150 SMS then 3 MMS the tail is an MMS, the leading SMS count is 150, subTail
        // becomes 149 and the three MMS remain.
        if (tailNode.msgType == MsgNode.MsgType.mms) {
            // the sent batch ended at the first mms
            int smsNum = 0;
            for (MsgNode node : nodes) {
                if (node.msgType == MsgNode.MsgType.mms) {
                    break;
                }
                smsNum++;
            }
            subTail = smsNum - 1;
        }

        // The queue is replaced with a sublist view rather than shortened in place.
        if (nodes.size() > subTail + 1) {
            List<MsgNode> subList = nodes.subList(subTail + 1, nodes.size());
            pendingNodes.put(invoker, subList);
        } else {
            pendingNodes.put(invoker, new ArrayList<MsgNode>());
        }
    }

    /**
     * Splits the selected messages across the lanes. SMS are cut into contiguous runs of whole
     * batches, one run per lane with the remainder going to the last lane used. MMS are appended
     * after each lane's SMS, so every lane list is its SMS followed by its MMS, and totalNum is
     * the sum of all lane sizes.
     */
    private void distributeMsgs() {
        List<MsgNode> smsList = new ArrayList<MsgNode>();
        List<MsgNode> mmsList = new ArrayList<MsgNode>();
        if (msgNodes != null) {
            for (MsgNode node : msgNodes) {
                if (node.msgType == MsgNode.MsgType.sms) {
                    smsList.add(node);
                } else {
                    mmsList.add(node);
                }
            }
        }
        if (extraNodes != null) {
            for (MsgNode node : extraNodes) {
                if (node.msgType == MsgNode.MsgType.sms) {
                    smsList.add(node);
                } else {
                    mmsList.add(node);
                }
            }
        }

        // smsNum is the number of batches as returned by divideCeil, and it limits how many lanes
        // receive SMS.
        int smsNum = MsgDbHandler.getInstance().divideCeil(smsList.size(), batchCount);
        LogUtil2.debug("BackupMsg", "BackupMsg sms Num:" + smsList.size() + ", mms Num:" + mmsList.size());

        // k is the number of batches per lane, raised to at least 1.
        int k = smsNum / threadNum;
        if (k <= 0)
            k = 1;

        int len = smsList.size();
        // Example with batchCount 200, two lanes and k 1: msg0 gets indexes 0 to 199, and msg1, as
        // the last lane, gets index 200 to the end.
        for (int i = 0; i < threadNum && smsNum > i; i++) {
            if (i == threadNum - 1) {
                pendingNodes.put("msg" + i, sliceNodes(smsList, batchCount * i * k, len));
            } else {
                int cacheSize = (i + 1) * batchCount * k;
                if (cacheSize > len) {
                    cacheSize = len;
                }
                pendingNodes.put("msg" + i, sliceNodes(smsList, batchCount * i * k, cacheSize));
            }
        }

        // With no more MMS than lanes, each MMS goes to its own lane, starting from the
        // highest-numbered lane and moving down.
        if (mmsList.size() <= threadNum) {
            for (int i = threadNum - 1, j = 0; i >= 0 && j < mmsList.size(); j++, i--) {

                List<MsgNode> nodes = pendingNodes.get("msg" + i);
                if (null == nodes) {
                    nodes = new ArrayList<MsgNode>();
                }
                nodes.add(mmsList.get(j));
                pendingNodes.put("msg" + i, nodes);
            }
        } else {
            // With more MMS than lanes, the MMS are cut into contiguous runs of the size
            // divideCeil returns, given out from msg0 upward.
            k = MsgDbHandler.getInstance().divideCeil(mmsList.size(), threadNum);
            int max = mmsList.size();
            for (int i = 0, cur = 0; i < threadNum && cur < max; i++) {
                List<MsgNode> nodes = new ArrayList<MsgNode>();

                // The lane's SMS slice is copied into the new list first so the SMS stay ahead of
                // the MMS.
                if (null != pendingNodes.get("msg" + i)) {
                    for (MsgNode mnode : pendingNodes.get("msg" + i)) {
                        nodes.add(mnode);
                    }
                }

                int limit = cur + k > max ? max : cur + k;
                for (int j = cur; j < limit; cur++, j++) {
                    MsgNode temp = new MsgNode();
                    temp = mmsList.get(j);
                    nodes.add(temp);
                }
                pendingNodes.put("msg" + i, nodes);
            }
        }

        // totalNum is computed from the lists after distribution, so every message counts once
        // whichever lane holds it.
        for (String key : pendingNodes.keySet()) {
            List<MsgNode> list = pendingNodes.get(key);
            if (null != list) {
                this.totalNum += list.size();
                LogUtil2.debug("BackupMsg", "BackupMsg key:" + key + ", num:" + list.size());
            }
        }
        LogUtil2.debug("BackupMsg", "BackupMsg msg count:" + this.totalNum);
    }

    /**
     * Starts the head request of every lane in selective mode; also used by exec to restart lanes
     * after a pause.
     */
    private void backupAllKeys() {
        for (String key : pendingNodes.keySet()) {
            LogUtil2.debug("BackupMsg", "BackupMsg backup:" + key);
            this.backupKeyBatch(key);
        }
    }

    /**
     * Prepares a new run. Calling it with null nodes and null session ids selects whole-database
     * mode. Because it resets the filter to "", option must be called afterwards for the filter to
     * take effect.
     */
    @SuppressLint("UseValueOf")
    public void initParams(Object invoker, MsgNode[] msgNodes, String[] sessionIDs, MsgCallback invokerCall) {
        // When preInit refuses, the previous state is kept unchanged.
        if (!this.preInit()) {
            return;
        }

        this.mInvoker = invoker;
        this.invoker = invokerCall;
        this.msgNodes = msgNodes;
        this.sessionIDs = sessionIDs;

        status = McsStatus.waitting;
        mmsPhase = false;

        resultNodes.clear();
        extraNodes = null;
        pendingNodes.clear();

        smsOffset = 0;
        mmsIndex = 0;
        totalNum = 0;
        skipNum = 0;
        successNum = 0;
        failNum = 0;
        partialNum = 0;
        requestNum = 0;
        responseNum = 0;
        batchCount = 200;
        smsCount = 0;
        mmsCount = 0;
        canceled = false;
        // Lane count and batch size may come from configuration; Integer.parseInt throws on a
        // value that is not a number.
        if (null != McsConfig.getString("HiCloudMsgBackupThreads")) {
            threadNum = Integer.parseInt(McsConfig.getString("HiCloudMsgBackupThreads"));
        }

        LogUtil2.debug("BackupMsg", "BackupMsg using num of thread is :" + threadNum);
        if (null != McsConfig.getString("SmsBackupBatchCount")) {
            int temp = Integer.parseInt(McsConfig.getString("SmsBackupBatchCount"));
            // A configured batch size above 200 is cut to 200, so a value of 500 gives 200.
            batchCount = (temp > 200) ? 200 : temp;
        }
        LogUtil2.debug("BackupMsg", "BackupMsg the num of a request is :" + batchCount);

        // A missing setting counts as "false"; the Boolean constructor gives true only for "true",
        // ignoring case.
        String set = McsConfig.getString("HiCloud_Msg_IgnorMMS") == null ? "false" : McsConfig
                .getString("HiCloud_Msg_IgnorMMS");
        ignoreMms = new Boolean(set);
        LogUtil2.debug("BackupMsg", "BackupMsg backup is Ignoreing MMS :" + ignoreMms);

        initRetryTimes();

        if (msgNodes == null && sessionIDs == null) {
            backupAll = true;
        } else {
            backupAll = false;
        }
        LogUtil2.debug("BackupMsg", "");

        // One SMS request and one MMS request are created per lane and reused for every later send
        // on that lane; each lane starts marked "sms".
        for (int i = 0; i < threadNum; i++) {
            AddMultiMsgRequest msgRequest = new AddMultiMsgRequest("msg" + i, this);
            smsTasks.put("msg" + i, msgRequest);

            AddMsgRequest addMsgReq = new AddMsgRequest("msg" + i, this);
            mmsTasks.put("msg" + i, addMsgReq);

            taskTypes.put("msg" + i, "sms");
        }
        locked = "";

    }

    /**
     * Central point for reporting to the listener. Errors are stored in the shared result, success
     * is held back while requests are outstanding, and a success that does get through marks the
     * operation succeeded and clears the run inputs.
     */
    @Override
    protected void callback(McsEvent event, McsError error, String message, BatchInfo info) {
        LogUtil2.info("BackupMsg", "backupMsgNumReq = " + requestNum + ", backupMsgNumResp = " + responseNum + ", mcsEvent = "
                + event + ", mcsError = " + error);

        if (McsEvent.error == event) {
            LogUtil2.e("BackupMsg", "BackupMsg error: invoker = " + mInvoker + ", mcsError = " + error + "" + message);
            // State errors are neither stored nor forwarded.
            if (error == McsError.stateError) {
                LogUtil2.e("BackupMsg", "stateError no need to callback");
                return;
            }

            result.mcsError = error;
            result.mcsDesc = message;
        }

        // Example: with 5 requests sent and 4 answered, a lane that runs out of work cannot end
        // the run; the lane whose answer arrives last calls success again, and then it is
        // forwarded.
        if (event == McsEvent.success && requestNum > responseNum) {
            return;
        }

        // After cancel, events are no longer passed to the listener, but a success still updates
        // the status below.
        if (invoker != null && !canceled) {
            LogUtil2.debug("BackupMsg", "callback[ this.mInvoke= " + mInvoker + ", mcsEvent = " + event + "]");

            invoker.msgCallback(mInvoker, this, event, info, resultNodes.toArray(new MsgNode[resultNodes.size()]));
        }
        // Status and state change only when the success was not held back above.
        if (event == McsEvent.success) {
            LogUtil2.debug("BackupMsg", "BackupMsg callback succ.");

            status = McsStatus.succeed;
            resetState();
        }
    }

    /**
     * Stops the run: the listener is told first, then forwarding is turned off and every lane's
     * requests and uploads are cancelled.
     */
    @Override
    public void cancel() {
        LogUtil2.debug("BackupMsg", "BackupMsg cancel BEGIN");
        if (!this.preCancel()) {
            return;
        }
        // Reported before canceled is set, since callback drops events once the flag is true.
        this.callback(McsEvent.canceled, result.mcsError, result.mcsDesc, buildResult());
        canceled = true;
        // Counters are zeroed so that later responses from cancelled requests cannot hold back a
        // new run's success.
        requestNum = 0;
        responseNum = 0;

        LogUtil2.debug("BackupMsg", "BackupMsg cancel threadNum : " + threadNum);
        for (int i = 0; i < threadNum; i++) {
            LogUtil2.debug("BackupMsg", "BackupMsg cancel begin cancel :msg" + i);
            if (null != mmsTasks.get("msg" + i)) {
                mmsTasks.get("msg" + i).cancel();
            }
            if (null != smsTasks.get("msg" + i)) {
                smsTasks.get("msg" + i).cancel();
            }
            if (null != uploadTasks.get("msg" + i)) {
                uploadTasks.get("msg" + i).cancel();
            }
            LogUtil2.debug("BackupMsg", "BackupMsg cancel end cancel :msg" + i);
        }
        resetState();
    }

    /**
     * Starts or resumes the run. From paused or pending it resends the prepared request of each
     * lane, or restarts the lanes in selective mode; otherwise it counts or loads the messages and
     * starts every lane.
     */
    @Override
    public void exec() {

        // Nothing was selected and whole-database mode is off, so there is nothing to send.
        if (msgNodes == null && sessionIDs == null && !backupAll) {
            LogUtil2.debug("BackupMsg",
                    "RestoreMsg msgNodes is null and sessionIDs is null and isBackupAll is false, so no msg need to deal with.");
            return;
        }

        this.callback(McsEvent.started, this.result.mcsError, this.result.mcsDesc, this.buildResult());
        canceled = false;
        // Resume path: no counting or loading is repeated, and the lanes continue from their saved
        // queues or prepared requests.
        if (status == McsStatus.paused || status == McsStatus.pendding) {
            status = McsStatus.running;
            if (backupAll) {
                for (int i = 0; i < threadNum; i++) {
                    McsRequest request;
                    // taskTypes tells whether the lane last prepared its SMS or its MMS request,
                    // so the same request is re-initialised and sent again.
                    if ("sms".equals(taskTypes.get("msg" + i))) {
                        request = smsTasks.get("msg" + i);
                    } else {
                        request = mmsTasks.get("msg" + i);
                    }
                    if (null != request) {

                        requestNum += 1;
                        request.init("msg" + i, this);
                        request.send();
                    }
                    LogUtil2.debug("BackupMsg", "BackupMsg thread:msg" + i);
                }
            } else {
                // In selective mode each lane resends its queue head, which still holds the
                // unfinished message or batch.
                this.backupAllKeys();
            }
        } else {
            // Fresh start, allowed only when preExec agrees.
            if (!this.preExec()) {
                return;
            }

            if (backupAll) {
                // The message types 1 and 2 passed to the database are the ones backupNextBatch
                // and backupMmsBatch also use for SMS and MMS.
                smsCount = MsgDbHandler.getInstance().getMsgCount(1, locked);
                LogUtil2.debug("BackupMsg", "BackupMsg is backing all,and the num of sms is :" + smsCount + " locked:" + locked);
                if (!ignoreMms) {
                    mmsCount = MsgDbHandler.getInstance().getMsgCount(2, locked);
                    LogUtil2.debug("BackupMsg", "BackupMsg is backing all, and the num of mms is: " + mmsCount + " locked:" + locked);
                }
                totalNum = smsCount + mmsCount;

                LogUtil2.debug("BackupMsg", "BackupMsg is backing all,and the num of msg is :" + totalNum + " locked:" + locked);
                // With no messages the run succeeds at once; no request is outstanding, so
                // callback does not hold this back.
                if (totalNum < 1) {
                    this.callback(McsEvent.success, this.result.mcsError, this.result.mcsDesc, this.buildResult());
                    return;
                }
                // Each lane takes its first batch; later batches are taken from the response
                // handlers.
                for (int i = 0; i < threadNum; i++) {
                    backupNextBatch("msg" + i);
                    LogUtil2.debug("BackupMsg", "BackupMsg thread:msg" + i);
                }
            } else {
                // Conversations are turned into message nodes, with MMS included unless they are
                // ignored.
                if (null != sessionIDs) {
                    extraNodes = MsgDbHandler.getInstance().getMsgNodesByThreads(sessionIDs, !ignoreMms, locked);
                }

                // distributeMsgs sets totalNum, which the check below relies on.
                this.distributeMsgs();

                if (totalNum < 1) {
                    this.callback(McsEvent.success, this.result.mcsError, this.result.mcsDesc, this.buildResult());
                    return;
                }
                this.backupAllKeys();
            }
        }
    }

    /**
     * Moves the operation to pending unless it is already pending, so the listener is not told
     * twice.
     */
    @Override
    public void hangup() {
        if (status == McsStatus.pendding) {
            LogUtil2.debug("BackupMsg", "BackupMsg current status is pendding, donot callback again.");
            return;
        }
        LogUtil2.debug("BackupMsg", "BackupMsg status turn to pendding.");
        super.hangup();
        NetMonitor.refresh(true);
    }

    /**
     * Entry point for every request response; synchronized, so only one response is handled at a
     * time. It counts the response, records the request's result in the shared result field, and
     * passes control to the handler for that request type.
     */
    @Override
    public synchronized int mcsCallback(Object invoker, McsRequest req, McsEvent event, BatchInfo info) {
        // While pending, responses are only counted and then dropped.
        if (McsStatus.pendding == status) {
            responseNum++;
            LogUtil2.info("BackupMsg", "restoreMsg status is pendding, no need to call back");
            return 0;
        }

        // A pending event is forwarded without counters or result nodes.
        if (event == McsEvent.pendding) {
            this.callback(event, result.mcsError, result.mcsDesc, null);
            return 0;
        }

        // The handlers and callback read the error and description from this shared result, so it
        // must be set before dispatching.
        result = req.result;

        // Message requests are counted here; upload responses are counted inside
        // handleUploadResult.
        if (req instanceof AddMultiMsgRequest) {
            responseNum++;
            AddMultiMsgRes contentRes = ((AddMultiMsgRequest) req).multiMsgRsp;
            this.handleAddMultiMsgResult(invoker, req, event, contentRes);
        } else if (req instanceof AddMsgRequest) {
            responseNum++;
            AddMsgRes addMsgRes = ((AddMsgRequest) req).addMsgRsp;
            this.handleAddMsgResult(invoker, req, event, addMsgRes);
        } else if (req instanceof MultipartUploadTask) {
            this.handleUploadResult(invoker, req, event, info);
        }

        // After a pause or cancel the counters restart from zero so old requests do not block a
        // later success.
        if (event == McsEvent.paused || event == McsEvent.canceled) {
            requestNum = 0;
            responseNum = 0;
        }
        return 0;
    }

    /**
     * Sets the database filter from the "locked" entry; accepted only while preInit allows it, and
     * other keys are ignored.
     */
    @Override
    public void option(Map<String, String> value) {
        if (!this.preInit()) {
            LogUtil2.info("BackupMsg", "do backupMsg option failed , curStatus is " + status);
            return;
        }

        if (value != null && !value.isEmpty() && value.containsKey("locked")) {

            locked = value.get("locked");
        }

    }

    /**
     * Pauses the run by cancelling every lane's requests and uploads; lane queues and the prepared
     * requests stay in place, so exec can resend them.
     */
    @Override
    public void pause() {
        if (!this.prePause()) {
            return;
        }

        for (int i = 0; i < threadNum; i++) {
            mmsTasks.get("msg" + i).cancel();
            smsTasks.get("msg" + i).cancel();
            if (null != uploadTasks.get("msg" + i)) {
                uploadTasks.get("msg" + i).cancel();
            }
        }

        // Counters are cleared before the paused event is reported, so the resumed run counts only
        // its own requests.
        resetCounters();
        this.callback(McsEvent.paused, this.result.mcsError, this.result.mcsDesc, this.buildResult());

    }

}
