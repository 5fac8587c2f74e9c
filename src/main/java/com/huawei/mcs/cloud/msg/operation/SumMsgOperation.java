/*
 * Gets message totals either from the server or from the local database, chosen by the type given
 * at construction: 0 sends a GetUniMsgRequest, 1 counts local rows, any other value only logs a
 * warning. Both paths end in callback, which hands the listener a BatchInfo whose ids hold the
 * total first and, for the server path, the unread total second. The server answer arrives through
 * mcsCallback, which copies the request result into this.result before forwarding. callback keeps
 * status in step: success marks it succeed, errors other than stateError mark it failed.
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
import com.huawei.mcs.cloud.msg.request.GetUniMsgRequest;
import com.huawei.mcs.cloud.msg.unimsg.GetUniMsgInput;
import com.huawei.mcs.cloud.msg.unimsg.GetUniMsgOutput;
import com.huawei.tep.utils.LogUtil2;

/**
 * get statistics of catalogId
 */
public class SumMsgOperation extends McsOperation {
    private MsgCallback listener;
    private GetUniMsgRequest task;
    private int msgType;

    /**
     * create the operation
     */
    public SumMsgOperation(Object invoker, MsgCallback listener, int type) {
        this.initOperation(invoker, listener, type);
    }

    /**
     * init the operation
     */
    private void initOperation(Object invoker, MsgCallback listener, int type) {
        // When the base pre-initialisation refuses, no field is set and task stays null, which is
        // why cancel and pause test it.
        if (!super.preInit()) {
            return;
        }

        this.mInvoker = invoker;
        this.listener = listener;
        this.msgType = type;
        this.task = new GetUniMsgRequest(invoker, this);
    }


    /**
     * perform get catalogId total op
     */
    @Override
    public void exec() {
        LogUtil2.info("SumMsg", "exec begin");
        if (!super.preExec()) {
        	LogUtil2.debug("SumMsg", "SumMsg preExec : false");
            return;
        }
        if (this.msgType == 0) {
            this.sendUniMsgRequest();
        } else if (this.msgType == 1) {
            this.sendMsgCount();
        } else {
            LogUtil2.warn("SumMsg", "SumMsg: the type param is invalid.");
        }
    }


    /**
     * send the get num request
     */
    private void sendUniMsgRequest() {
        LogUtil2.debug("SumMsg", "sendGetUniMsgReq begin");
        // Any other status ends the call without a request and without a callback.
        if (status != McsStatus.running) {
            LogUtil2.info("SumMsg", "sendGetUniMsgReq, curStatus is " + status);
            return;
        }

        GetUniMsgInput input = new GetUniMsgInput();
        input.account = McsConfig.getString("user_account");
        input.beginNum = -1;
        input.endNum = 0;
        // ignor draf
        String ignorDraf = McsConfig.getString("HiCloud_Msg_IgnorDraft");
        // Boolean.valueOf is true only for "true" in any letter case, so any other stored text
        // includes drafts.
        boolean ignorDrafBool = Boolean.valueOf(ignorDraf == null ? "true"
                : ignorDraf); // drafts are ignored when the setting is missing
        // Example: with the draft setting missing the catalog list is "1,2"; with it set to
        // "false" it becomes "1,2,3".
        String catalogs = "1,2";
        catalogs += ignorDrafBool ? "" : ",3";
        input.catalogId = catalogs;
        input.logType = "0";
        input.numFlag = 2;
        input.startNum = 0;
        input.dFlag = 0;
        input.receiver = "";
        input.threadFlag = 0;
        String ignorMMS = McsConfig.getString("HiCloud_Msg_IgnorMMS");
        boolean ignorMMSBool = Boolean.valueOf(ignorMMS == null ? "false" : ignorMMS);// sync MMS is default .//
        // enable when
        // hicloudmsg not
        // setted.
        input.msgType = ignorMMSBool ? 1 : 5;
        input.importance = -1;

        this.task.uniMsgReq = input;
        // init ties the request to this operation again before sending, so its reply comes back
        // through mcsCallback.
        this.task.init(mInvoker, this);
        this.task.send();
    }

    // send local calculate message
    private void sendMsgCount() {
        String ignorMMSString = McsConfig.getString("HiCloud_Msg_IgnorMMS");
        boolean ignorMMS = Boolean.valueOf(ignorMMSString == null ? "false" : ignorMMSString);// sync MMS is default.
                                                                                              // enable when hicloudmsg
                                                                                              // not setted.
        int con = 0;
        // The local count is asked with condition 1 when MMS is ignored and 0 otherwise.
        if (ignorMMS) {
            con = 1;
        }
        int localCount = MsgDbHandler.getInstance().getMsgCount(con, null);

        // The local path fills only the total; the second slot stays 0 and success is reported at
        // once without a server round trip.
        int[] ids = new int[2];
        ids[0] = localCount;
        BatchInfo bf = new BatchInfo();
        bf.ids = ids;
        this.callback(McsEvent.success, null, null, bf);
    }


    @Override
    public void cancel() {
        LogUtil2.info("SumMsg", "cancel begin");
        if (!super.preCancel()) {
            return;
        }
        // The pending request is cancelled before the listener hears of it, with the error already
        // stored in this.result.
        if (this.task != null) {
            this.task.cancel();
        }

        this.callback(McsEvent.canceled, this.result.mcsError, this.result.mcsDesc, null);
    }

    @Override
    public void pause() {
        LogUtil2.info("SumMsg", "pause begin");
        if (!super.prePause()) {
            return;
        }
        if (this.task != null) {
            this.task.cancel();
        }

        this.callback(McsEvent.paused, this.result.mcsError, this.result.mcsDesc, null);
    }

    @Override
    public int mcsCallback(Object invoker, McsRequest request, McsEvent event,
                           BatchInfo bachInfo) {

        LogUtil2.info("SumMsg", "mcsCallback, event = " + event);

        // The request's result is kept before the switch so every branch, and later cancel or
        // pause calls, report its error and description.
        this.result = request.result;

        switch (event) {
            case success:{
                    //Transfer request to info
                    GetUniMsgRequest iRes = (GetUniMsgRequest) request;
                    GetUniMsgOutput out = iRes.uniMsgRsp;
                    if (out != null) {
                        // Example: a reply with count 120 and unreadMsgSum 7 reaches the listener
                        // as ids {120, 7}.
                        int[] ids = new int[] { out.uniMsgSet.count, out.uniMsgSet.unreadMsgSum };
                        BatchInfo info = new BatchInfo();
                        info.ids = ids;
                        this.callback(event, this.result.mcsError, this.result.mcsDesc, info);
                    } else {

                        // A success without output is turned into an error, which callback records
                        // and marks as failed.
                        this.callback(McsEvent.error, McsError.IllegalOutputParam, "Request.output is null",
                                null);
                    }

                }
                break;
            // Pending and error events are forwarded with the stored error; other events are
            // dropped, and 0 is returned in every case.
            case pendding:
            case error:
                this.callback(event, this.result.mcsError, this.result.mcsDesc, null);
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * callback function
     */
    @Override
    protected void callback(McsEvent event, McsError mcsError,
                            String message, BatchInfo info) {
        LogUtil2.debug("SumMsg", "mcsEvent = " + event + " mcsError = "
                + mcsError);
        if (event == McsEvent.error) {
            // A stateError is swallowed: the listener is not called and status and result stay as
            // they were.
            if (mcsError == McsError.stateError) {
                LogUtil2.debug("SumMsg", "mcsError = stateError, no need to callback");
                return;
            } else {
                this.result.mcsError = mcsError;
                this.result.mcsDesc = message;
                this.status = McsStatus.failed;
            }
        }

        if (event == McsEvent.success) {
            this.status = McsStatus.succeed;
        }

        if (this.listener != null) {
            this.listener.msgCallback(this.mInvoker, this, event, info, null);
        }
    }


}
