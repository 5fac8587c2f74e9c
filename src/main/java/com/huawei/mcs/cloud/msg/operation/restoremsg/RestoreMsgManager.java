/*
 * Coordinates a message restore through static state. init clears the queues and the local hash
 * index, replaces result and hands restoreCallback to RestoreMsgTask. calcLocalMd5 then indexes
 * the MD5 of each local message with its importance, and addUniMsgs or addMsgNodes compare
 * incoming messages against that index. A known message counts as a duplicate and only has its
 * importance updated when it differs; a new SMS is queued on RestoreMsgTask for batched saving,
 * and a new MMS has its id queued for callers that read it with peekMmsId and pollMmsId. Counts go
 * into result, progress events to the callback given to init.
 */
package com.huawei.mcs.cloud.msg.operation.restoremsg;

import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.msg.db.MsgDbHandler;
import com.huawei.mcs.cloud.msg.model.UniMsg;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.tep.utils.LogUtil2;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * RestoreMsgManager
 */
public class RestoreMsgManager {
    /**
     * Null until init runs, and calcLocalMd5 and restoreCallback call it without a check, so init
     * has to come first.
     */
    private static McsCallback callback;
    /**
     * Public and replaced by init, so a reference taken before init stops receiving counts.
     */
    public static MsgRestoreResult result = new MsgRestoreResult();

    private static BlockingQueue<String> mmsQueue = new LinkedBlockingQueue<String>();
    private static BlockingQueue<String> smsQueue = new LinkedBlockingQueue<String>();
    // 存放本地计算的md5值
    private static HashMap<String, Integer> uniMsgIndex = new HashMap<String, Integer>();
    
    // 持久化消息回调接口
    private static McsCallback restoreCallback = new McsCallback() {

        @Override
        public int mcsCallback(Object invoker, McsRequest request, McsEvent event, BatchInfo batchInfo) {
            // 成功保存的消息数，最终可以取到正确的成功数
            if (null != batchInfo && null != batchInfo.ids && batchInfo.ids.length >= 2) {
                // ids[0] is the saved count and ids[1] the failed count, as RestoreMsgTask builds
                // them; its final success event carries {0, 0} and adds nothing.
                int ids[] = batchInfo.ids;
                // 成功消息数
                result.addValue(MsgRestoreResult.MsgValueType.sucMsgNumType, ids[0]);
                // 失败消息数
                result.addValue(MsgRestoreResult.MsgValueType.failMsgNumType, ids[1]);
            }

            // Every event from the save worker, progress or success, is passed on with the invoker
            // name "SmsRestoreTask".
            callback.mcsCallback("SmsRestoreTask", null, event, null);
            return 0;
        }
    };

    public static void init(McsCallback l) {
        callback = l;
        mmsQueue.clear();
        uniMsgIndex.clear();
        smsQueue.clear();
        result = new MsgRestoreResult();
        // setCallback also empties the SMS save queue, so messages queued before init are dropped.
        RestoreMsgTask.getInstance().setCallback(restoreCallback);

    }

    /**
     * A saveMms2Db result of 0 counts as one failure, any other value as one success.
     */
    public static synchronized void recordSendResult(UniMsg msg, byte[] partIds) {
        // 成功保存的消息数
        if (MsgDbHandler.getInstance().saveMms2Db(msg, partIds) == 0) {
            // 失败消息数
            result.addValue(MsgRestoreResult.MsgValueType.failMsgNumType, 1);
        } else {
            // 成功消息数
            result.addValue(MsgRestoreResult.MsgValueType.sucMsgNumType, 1);
        }
        result.addValue(MsgRestoreResult.MsgValueType.finishMsgNumType, 1);
    }

    private static void addSmsMsg(MsgNode node) {
        // A rejected offer is counted as a failure so the message still shows in the finished
        // total.
        if(!RestoreMsgTask.getInstance().offerMsg(node)){
            LogUtil2.error(TAG, "RestoreMsg, addSmsMsg, add msg to queue failed");
            result.addValue(MsgRestoreResult.MsgValueType.failMsgNumType, 1);
        }
    }
    
    public static synchronized void addSmsId(String id) {
        if (null == id ) {
            return;
        }
        smsQueue.add(id);
    }

    public static void calcLocalMd5(boolean rm_same_cal) {
        LogUtil2.debug(TAG, "RestoreMsg, start calLocalMsgMd5");
        int smsCount = MsgDbHandler.getInstance().getMsgCount(1, null);
        int mmsCount = 0;
        // With rm_same_cal true only SMS are indexed, and the MMS count stays 0 in the local
        // total.
        if (!rm_same_cal) {// 必须去除，需要计算彩信md5
            mmsCount = MsgDbHandler.getInstance().getMsgCount(2, null);
        }
        result.setValue(MsgRestoreResult.MsgValueType.localTotalMsgNumType, smsCount + mmsCount);
        // Pages are read 500 at a time at offsets 0, 500, 1000 and so on, for as many pages as
        // divideCeil returns; each page adds its size to the hashed count and fires a progress
        // event.
        int smsPage = MsgDbHandler.getInstance().divideCeil(smsCount, MAX_MSG_NODE_NUM_PER);
        for (int pageNum = 0; pageNum < smsPage; ++pageNum) {
            MsgNode[] nodes = MsgDbHandler.getInstance().getMsgNodes(1,
                    pageNum * MAX_MSG_NODE_NUM_PER, MAX_MSG_NODE_NUM_PER, null);
            // 计算每条记录的md5
            for (MsgNode node : nodes) {
                UniMsg uniMsg = new UniMsg();
                MsgDbHandler.getInstance().msgNodeToUniMsg(node, uniMsg, false);
                String md5 = MsgDbHandler.getInstance().getUniMsgMd5(uniMsg);
                // Messages whose MD5 is null are left out, and when two local messages share an
                // MD5 the later importance wins.
                if (md5 != null) {
                    uniMsgIndex.put(md5,uniMsg.importance);
                }
            }
            result.addValue(MsgRestoreResult.MsgValueType.localCalMsgNumType, nodes.length);
            callback.mcsCallback("", null, McsEvent.progress, null);
        }
        if (!rm_same_cal) {
            int mmsPage = MsgDbHandler.getInstance().divideCeil(mmsCount, MAX_MSG_NODE_NUM_PER);
            for (int pageNum = 0; pageNum < mmsPage; ++pageNum) {
                MsgNode[] nodes = MsgDbHandler.getInstance().getMsgNodes(2,
                        pageNum * MAX_MSG_NODE_NUM_PER, MAX_MSG_NODE_NUM_PER, null);
                // 计算每条记录的md5
                for (MsgNode node : nodes) {
                    UniMsg uniMsg = new UniMsg();
                    MsgDbHandler.getInstance().msgNodeToUniMsg(node, uniMsg, false);
                    String md5 = MsgDbHandler.getInstance().getUniMsgMd5(uniMsg);
                    if (md5 != null) {
                        uniMsgIndex.put(md5,uniMsg.importance);
                    }
                }
                result.addValue(MsgRestoreResult.MsgValueType.localCalMsgNumType, nodes.length);
                callback.mcsCallback("", null, McsEvent.progress, null);
            }
        }
    }

	public static void addUniMsgs(UniMsg[] uniMsgs) {
		int smsCnt = 0;
		int mmsCnt = 0;
		int dupMsgCnt = 0;

		if (null == uniMsgs || uniMsgs.length == 0) {
			LogUtil2.info(TAG, "RestoreMsg, addMsgNodes, uniMsgs is null or empty");
			return;
		}

		for (UniMsg uniMsg : uniMsgs) {
			String md5 = MsgDbHandler.getInstance().getUniMsgMd5(uniMsg);
			// A null MD5 is never put in the index, so such a message always counts as new.
			if (uniMsgIndex.containsKey(md5)) {
				// Only the importance is rewritten for a duplicate; type 0 updates an SMS, any
				// other type an MMS.
				if (uniMsg.importance != uniMsgIndex.get(md5)) {
					if (uniMsg.messageType == 0) {
						smsCnt++;
						MsgDbHandler.getInstance().updateSms(uniMsg);
					} else {
						mmsCnt++;
						MsgDbHandler.getInstance().updateMms(uniMsg);
					}
				}
				dupMsgCnt++;
				LogUtil2.debug(TAG, "RestoreMsg, addMsgNodes, uniMsgs is exist");
				// 重复消息数
				result.addValue(MsgRestoreResult.MsgValueType.dupMsgNumType, 1);
			} else {
				// New messages are routed by type 0 for SMS and 2 for MMS; a new message of any
				// other type is neither queued nor counted.
				if (uniMsg.messageType == 0) {
					smsCnt++;
					MsgNode node = new MsgNode();
					MsgDbHandler.getInstance().uniMsgToMsgNode(uniMsg, node);
					node.result = MsgNode.Result.success;
					addSmsMsg(node);
				} else if (uniMsg.messageType == 2) {
					mmsCnt++;
					addMmsMsg(uniMsg.msgId);
				}
			}
		}
		// The SMS and MMS counts here cover both updates and new messages and are only logged.
		LogUtil2.info(TAG, "RestoreMsg, addMsgNodes, uniMsgs.length = "
				+ uniMsgs.length + ", smsCnt = " + smsCnt + ", mmsCnt = "
				+ mmsCnt + ", dupMsgCnt = " + dupMsgCnt);
	}
	
    public static void addMsgNodes(MsgNode[] msgNodes) {
        if (null == msgNodes || msgNodes.length == 0) {
            LogUtil2.info(TAG, "RestoreMsg, addMsgNodes, msgNodes is null or empty");
            return;
        }
        LogUtil2.info(TAG, "RestoreMsg, addMsgNodes, msgNodes.length = " + msgNodes.length);
        for (MsgNode msgNode : msgNodes) {
            UniMsg uniMsg = new UniMsg();
            MsgDbHandler.getInstance().msgNodeToUniMsg(msgNode, uniMsg, false);
            String md5 = MsgDbHandler.getInstance().getUniMsgMd5(uniMsg);
            // Same dedup as addUniMsgs, but the node's msgType decides: mms takes the MMS path and
            // every other type the SMS path.
            if (uniMsgIndex.containsKey(md5)) {
                if (uniMsg.importance != uniMsgIndex.get(md5)) {
                    if (msgNode.msgType == MsgNode.MsgType.mms) {
                        MsgDbHandler.getInstance().updateMms(uniMsg);
                    } else {
                        MsgDbHandler.getInstance().updateSms(uniMsg);
                    }
                }
                LogUtil2.debug(TAG, "RestoreMsg, addMsgNodes, msgNodes is exist");
                // 重复消息数
                result.addValue(MsgRestoreResult.MsgValueType.dupMsgNumType, 1);
            } else {
                if (msgNode.msgType == MsgNode.MsgType.mms) {
                    addMmsMsg(msgNode.msgId);
                } else {
                    addSmsMsg(msgNode);
                }
            }
        }
    }

    /**
     * Pairs with peekSmsId: the head stays queued until this call removes it.
     */
    public static synchronized void pollSmsId() {
        if (!smsQueue.isEmpty()) {
            smsQueue.poll();
        }
    }

    private static final String TAG = "RestoreMsgManager";

    private static final int MAX_MSG_NODE_NUM_PER = 500;

    private static void addMmsMsg(String mId) {
        if(!mmsQueue.offer(mId)){
            LogUtil2.error(TAG, "RestoreMsg, addMmsMsg, add msg to queue failed");
            result.addValue(MsgRestoreResult.MsgValueType.failMsgNumType, 1);
        }
    }

    /**
     * Returns null when empty and leaves the id queued; pollMmsId removes it.
     */
    public static String peekMmsId() {
        if (mmsQueue.isEmpty()) {
            return null;
        }
        return mmsQueue.peek();
    }

    public static void pollMmsId() {
        if (!mmsQueue.isEmpty()) {
            mmsQueue.poll();
        }
    }

    /**
     * The worker stops as soon as it finds the SMS queue empty, so start it after messages have
     * been queued.
     */
    public static void startRestoreTask() {
        RestoreMsgTask.getInstance().start();
    }

    public static void pauseRestoreTask() {
        RestoreMsgTask.getInstance().pause();
    }

    public static void resumeRestoreTask() {
        RestoreMsgTask.getInstance().resume();
    }

    public static int getMmsQueueSize() {
        return mmsQueue.size();
    }
    public static int getSmsQueueSize() {
        return smsQueue.size();
    }

    public static String peekSmsId() {
        if (smsQueue.isEmpty()) {
            return null;
        }
        return smsQueue.peek();
    }
}
