/*
 * Fetches one range of short messages from the cloud message service. It fetches either
 * conversation threads or individual messages sorted newest first, and turns the returned MsgNode
 * array into SMSThreads or SMSModel objects. The constructor loads a contact map once. The list
 * operation reports back through msgCallback, which parses nodes on success and reports the first
 * error to the GetSMSCallback. After parsing, a new thread fills in each item's display name from
 * the contact map and then calls finishThread or finishSMS.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.factory.MsgOperationFactory;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 获取短信task，负责短信列表和分目录的获取
 */
public class GetCloudSMSTask implements Observer {
    /**
     * Maps a phone address to a display name; it is loaded once per task and may be null, which
     * every lookup below checks.
     */
    private Map<String, String> allContacts;
    private List<SMSThreads> smsThreadLists;
    private List<SMSModel> smsLists;
    private int start;
    private int end;
    private Context mContext;
    private GetSMSCallback callback;
    // 标记是分目录还是短信列表
    private String mShowtype;
    private String mThreadID;

    /**
     * Callback contract shared with GetLocalSMSTask; this class never calls getLocalFailed.
     */
    public interface GetSMSCallback {
        void failed(McsError error);
        void finishSMS(List<SMSModel> list,String showType);
        void finishThread(List<SMSThreads> list ,String showType);
        void getLocalFailed();
    }

    public GetCloudSMSTask() {
    }

    public GetCloudSMSTask(Context mContext,
            int start,
            int end,
            GetSMSCallback callback,
            String showType,
            String threadId) {
        this.mContext = mContext;
        this.start = start;
        this.end = end;
        this.callback = callback;
        this.mShowtype = showType;
        this.mThreadID = threadId;
       
        // Only the list for the given type is created and the other stays null; parseCloudNodes
        // fills the one that matches the type.
        if(CloudSMSManager.DATA_CLOUND_THREAD.equals(mShowtype)){
            smsThreadLists = new ArrayList<SMSThreads>();
        }else{
            smsLists = new ArrayList<SMSModel>();
        }
        // Contacts are read on the constructing thread, before any request is sent.
        allContacts = SMSUtil.getContactAllForCloud(mContext);
    }

    /**
     * Type "1" lists conversation sessions; every other type lists messages for mThreadID.
     */
    public void getCloudSMSTask() {
        if(CloudSMSManager.DATA_CLOUND_THREAD.equals(mShowtype)){
            getlistMsgSession(start, end);
        }else{
            getlistMsg(start, end, mThreadID);
        }
    }

    private void failToGetSMS(McsError error) {
        if (callback != null) {
            callback.failed(error);
        }
    }

    public void getlistMsgSession(int start, int end) {
        // The result of exec() comes back through msgCallback, not as a return value.
        MsgOperationFactory.createListOperation(this, start, end, msgCallback).exec();
    }

    public void getlistMsg(int start, int end, String threadId) {

        // Messages come back in reverse date order, newest first.
        MsgOperationFactory.createSortedListOperation(this, start, end,
                MsgNode.Order.date_Reverse, threadId, msgCallback).exec();
    }

    /**
     * Only the first error in a run is reported; a success clears the flag, so a later error is
     * reported again.
     */
    private boolean isError = false;
    private MsgCallback msgCallback = new MsgCallback() { 
        @Override
        public int msgCallback(Object userData, McsOperation operation, McsEvent event,
                BatchInfo info, MsgNode[] nodes) {
            // Events other than success and error are ignored, and the callback always returns 0.
            switch (event) {
                case success: {
                    isError = false;
                    parseCloudNodes(nodes, mShowtype);
                    break;
                }
                case error: {
                    if (!isError) {
                        isError = true;
                        failToGetSMS(operation.result.mcsError);
                    }
                    break;
                }
            }
            return 0;
        }
    };

    /**
     * Builds items from the nodes, then hands name lookup and the callback to a new thread named
     * "get contact thread". Null or empty nodes still trigger the callback, with an empty list. A
     * showtype other than "1", "2" or "1,2" returns without any callback.
     */
    private void parseCloudNodes(MsgNode[] nodes ,String showtype) {
        Thread thread = null;
        if (CloudSMSManager.DATA_CLOUND_THREAD.equals(showtype)) {
            if (nodes != null && nodes.length > 0 ) {
                for (MsgNode node : nodes) {
                    String addr = null;
                    SMSThreads smsThread = new SMSThreads();
                    // Thread address: with no box type, the sender if present and otherwise the
                    // receiver; inbox uses the sender and outbox the receiver. Any other box type
                    // leaves the address unset.
                    if(node.boxType == null){ 
                        if(node.sender == null){
                            addr = node.receiver;
                        }else{
                            addr = node.sender;
                        }
                        smsThread.setAddress(addr);
                    }else if(node.boxType == MsgNode.BoxType.inbox){ 
                        addr = node.sender;
                        smsThread.setAddress(addr);
                    }else if(node.boxType == MsgNode.BoxType.outbox){ 
                        addr = node.receiver;
                        smsThread.setAddress(addr);
                    }

                    if (node.msgId != null) {
                        // msgId and time must be numeric strings, or Integer.valueOf and
                        // Long.parseLong throw; a null value leaves the field unset.
                        smsThread.setThreadId(Integer.valueOf(node.msgId));
                    }
                    if (node.time != null) {
                        smsThread.setDate(Long.parseLong(node.time));
                    }
                    // The node's startIndex is what becomes the thread's message count.
                    smsThread.setMessageCount(node.startIndex);
                    smsThread.setSnippet(node.content);
                    smsThreadLists.add(smsThread);
                }
            }
            if (callback == null) {
                return;
            }
            String tips = "get contact thread";
            thread = new Thread(new Runnable() {
                @Override
                public void run() { 
                    // Uses the mapped name when the contact map has the address and the raw
                    // address otherwise; threads with a blank address get no name.
                    for (SMSThreads thread : smsThreadLists) {
                        String namePhone = null;
                        if (allContacts != null
                                && !FileNameUtils.isBlank(thread.getAddress())) {
                            if (allContacts.get(thread.getAddress()) != null) {
                                namePhone = allContacts.get(thread.getAddress());
                            } else {
                                namePhone = thread.getAddress();
                            }

                        } else if (!FileNameUtils.isBlank(thread.getAddress())) { 
                            namePhone = thread.getAddress();
                        } else {
                            continue;
                        }
                        thread.setPersonName(namePhone);
                    }
                    // Runs on the worker thread, not on the thread that delivered the nodes.
                    callback.finishThread(smsThreadLists,showtype);
                }
            }, tips);
        } else if ((CloudSMSManager.DATA_CLOUND_SMS_BYTHREAD.equals(showtype))
                ||(CloudSMSManager.DATA_GET_AND_SEND.equals(showtype) )) { 

            if (nodes != null && nodes.length > 0) {
                for (MsgNode node : nodes) {
                    SMSModel smModel = new SMSModel();
                    smModel.setId(node.msgId);
                    smModel.setAddress(node.sender);
                    smModel.setReceidaddress(node.receiver);

                    // Type 2 for outbox and 1 for everything else, including a null box type; read
                    // and locked are then mapped to 1 or 0.
                    if (node.boxType == MsgNode.BoxType.outbox) {
                        smModel.setType(2);
                    } else {
                        smModel.setType(1);
                    }
                    if (node.isRead == true) {
                        smModel.setRead(1);
                    } else {
                        smModel.setRead(0);
                    }

                    if (node.locked == 1) {
                        smModel.setLocked(1);
                    } else {
                        smModel.setLocked(0);
                    }

                    // Long.valueOf throws on a non-numeric date; a null date is skipped, as in
                    // the thread branch.
                    if (node.time != null) {
                        smModel.setDate(Long.valueOf(node.time));
                    }
                    smModel.setBody(node.content);

                    // Protocol 0 for sms and 1 for mms; any other message type leaves it unset.
                    if (node.msgType == MsgNode.MsgType.sms) {
                        smModel.setProtocol(0);
                    } else if (node.msgType == MsgNode.MsgType.mms) {
                        smModel.setProtocol(1);
                    }
                    smsLists.add(smModel);
                }
            }
            if (callback == null) {
                return;
            }

            String tips = "get contact thread"; 
            thread = new Thread(new Runnable() {
                @Override
                public void run() { 
                    // Messages with a blank sender are skipped even when outgoing. Incoming ones
                    // (type 1) look up the sender and the rest look up the receiver, falling back
                    // to the raw number.
                    for (SMSModel modle : smsLists) {
                        String namePhone = null;
                        if (FileNameUtils.isBlank(modle.getAddress())) {
                            continue;
                        }
                        if (modle.getType() == 1) { 
                            if (allContacts != null
                                    && allContacts.get(modle.getAddress()) != null) {
                                namePhone = allContacts.get(modle.getAddress());
                            } else {
                                namePhone = modle.getAddress();
                            }
                        } else { 
                            if (allContacts != null
                                    && allContacts.get(modle.getReceidaddress()) != null) {
                                namePhone = allContacts.get(modle.getReceidaddress());
                            } else {
                                namePhone = modle.getReceidaddress();
                            }
                        }
                        modle.setPersonName(namePhone);
                    }
                    
                    callback.finishSMS(smsLists,showtype);
                }
            }, tips);
        } else {
            return;
        }
        // Reached only for the two known types with a non-null callback, so thread has been
        // assigned by now.
        thread.start();
    }

	@Override
	public void update(Observable observable, Object data) {
		
	}

}
