/*
 * Restores the user's cloud messages: it pages through message lists (either every message, or one
 * contact's thread after another), hands each page to RestoreMsgManager to be saved, and then
 * fetches each queued MMS by id, downloading its attachment when the body does not come inline. A
 * single shared instance is set up with init, may take option, and is driven by exec, which starts
 * a run or resumes a paused one. Each reply arrives in mcsCallback, which dispatches on the
 * request type to a parse method, and that method sends the next request, so the run proceeds as a
 * chain of callbacks. The parse methods share the paging cursor (beginNum, totalNum), the
 * in-flight MMS id and the counters in RestoreMsgManager.result. callbackToApp reports to the
 * listener only when the status or those counters have changed.
 */
package com.huawei.mcs.cloud.msg.operation;

import com.huawei.mcs.base.PendingOperations;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.ability.net.NetMonitor;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.db.MultipartUploadTask;
import com.huawei.mcs.cloud.msg.model.MsgContent;
import com.huawei.mcs.cloud.msg.model.UniMsg;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.operation.restoremsg.MsgRestoreResult.MsgValueType;
import com.huawei.mcs.cloud.msg.operation.restoremsg.RestoreMsgManager;
import com.huawei.mcs.cloud.msg.operation.restoremsg.RestoreMsgTask;
import com.huawei.mcs.cloud.msg.request.GetUniMsgByIdRequest;
import com.huawei.mcs.cloud.msg.request.GetUniMsgRequest;
import com.huawei.mcs.cloud.msg.unimsg.GetUniMsgInput;
import com.huawei.mcs.cloud.msg.unimsgbyid.GetUniMsgByIDInput;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RestoreMsgOperation extends McsOperation{
	private static RestoreMsgOperation instance;

	private RestoreMsgOperation() {}

	/**
	 * Creates the instance on first use and registers it with PendingOperations only then;
	 * synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized RestoreMsgOperation getInstance() {
		if (instance == null) {
			instance = new RestoreMsgOperation();
			PendingOperations.enqueue(instance);
		}
		return instance;
	}
	
	/**
	 * Chooses between startRestoreMsg and resumeRestoreMsg in exec; it is set by startRestoreMsg
	 * and cleared by init.
	 */
	private boolean started = false;
	/**
	 * Set when full-restore paging reaches an empty page or gives up after a failure; it is one of
	 * the ways getCallbackEvent can report success.
	 */
	private boolean downloadAllFinished = false;
	private List<MsgNode> msgList = new ArrayList<MsgNode>();
	/**
	 * When msgNodes and msgContacts are both null, every message is restored.
	 */
	private MsgNode[] msgNodes;
	private String[] msgContacts;
	private MsgCallback listener;
	private GetUniMsgRequest uniMsgListRequest;
	private GetUniMsgByIdRequest msgByIdRequest;
	private MultipartUploadTask attachmentRequest;
	/**
	 * 1-based start of the next page; each request asks for beginNum..beginNum+batchSize, which is
	 * batchSize+1 messages (with batchSize 199 that is 1..200).
	 */
	private int beginNum = 1;
	private int batchSize = 200;
	
	/**
	 * Id of the MMS whose by-id request is in flight, used to skip a duplicate request for it.
	 */
	private String currentMmsId;

	private boolean ignoreDraft;
	private boolean ignoreMms;

	/**
	 * -1 means the total count has not been fetched yet, which makes a full restore begin with a
	 * count query.
	 */
	private int totalNum = -1;
	private boolean restoreAll = false;
	private UniMsg currentMsg;
	private boolean downloadingAttachment = false;
	/**
	 * Set by option("locked") and sent as the integer importance filter; when empty, -1 is sent.
	 */
	private String lockedOption;
	
	/**
	 * Given to RestoreMsgManager.init, so every report from the manager is turned into a progress
	 * or success event for the app.
	 */
	private McsCallback queueListener = new McsCallback() {
		
		@Override
		public int mcsCallback(Object invoker, McsRequest request, McsEvent event, BatchInfo info) {
			callbackToApp(getCallbackEvent());
			return 0;
		}
	};
	
	/**
	 * An empty receiver with threadFlag 0 and numFlag 0 asks for a page across all messages.
	 */
	private void getUniMsgAll(int beginNum, int endNum) {
		LogUtil2.info("RestoreMsg", "RestoreMsg, getUniMsgAll, bNum = " + beginNum + ", eNum = " + endNum);
		sendGetUniMsgReq("", 0, 0, beginNum, endNum);
	}
	
	private void getUniMsgContact(int beginNum, int endNum, String msgContact) {
		LogUtil2.debug("RestoreMsg", "RestoreMsg, getUniMsgContact, bNum = " + beginNum + ", eNum = " + endNum + ", msgContact = " + msgContact);
		// A null contact means the contact queue is exhausted, so the code reports instead of
		// sending, which lets getCallbackEvent detect completion.
		if (msgContact == null) {
			callbackToApp(getCallbackEvent());
			return;
		}
		// threadFlag 1 asks for one contact's thread; sendGetUniMsgReq then also sets the user's
		// own account as sender.
		sendGetUniMsgReq(msgContact, 1, 0, beginNum,
				endNum);
	}
	
	private void parseGetUniMsgResult(McsRequest request, McsEvent event) {
		LogUtil2.info("RestoreMsg", "doParseGetUniMsgResult, event = " + event + ", requestID = "
				+ request.curReqestID + ", isRestoreAll = " + restoreAll);
		switch (event) {
		case success:
			if (restoreAll) {
				parseGetUniMsgResultAllSuc(request);
			} else {
				parseGetUniMsgResultContactSuc(request);
			}
			break;

		case error:
			// Errors with stateError are dropped without a callback; all other errors go through
			// the failure path.
			if (result.mcsError != McsError.stateError) {
				parseGetUniMsgFail(request);
			} else {
				LogUtil2.debug("RestoreMsg",
						"parseAddMsgRes McsError.stateError. No need to call back");
			}
			break;
		default:
			break;
		}
	}
	
	private void parseGetUniMsgFail(McsRequest request) {
		LogUtil2.error("RestoreMsg", "doParseGetUniMsgResultFail: requestID = "
				+ request.curReqestID + ", result = " + result);
		// Acts only when doNotRetry(request, false) returns true; otherwise nothing is done here.
		if (doNotRetry(request, false)) {
			if (restoreAll) {
				// tmpNum is the number of messages after beginNum. With a total of 500, beginNum
				// 201 and batchSize 199, tmpNum is 299, so 200 are counted failed and 401..600 is
				// requested. A second failure gives 500-401=99, so 100 are counted failed and
				// paging ends.
				int tmpNum = -1 == totalNum ? totalNum : RestoreMsgManager.result.getTotalMsgNum() - beginNum;
				McsEvent event;
				// if totalNum is -1; it means the getUniMsg request fail when going to get totalNum
				if (-1 == totalNum) {
					event = McsEvent.error;
				 } else if (tmpNum > batchSize) {
					RestoreMsgManager.result.addValue(MsgValueType.failMsgNumType, batchSize + 1);
					
					//offset batchSize + 1 when next time.
					beginNum = beginNum + batchSize+1;
					callbackToApp(getCallbackEvent());
					getUniMsgAll(beginNum, beginNum + batchSize);
					return;
				} else {
					RestoreMsgManager.result.addValue(MsgValueType.failMsgNumType, tmpNum + 1);
					downloadAllFinished = true;
					event = getCallbackEvent();
				}
				callbackToApp(event);
			} else {
				// In per-contact mode, a failed page drops the rest of that contact and moves on
				// to the next one.
				getUniMsgContactNext();
			}
		}
	}

	/**
	 * Synchronized so that building the counters, updating status and recording the last reported
	 * values happen together.
	 */
	private synchronized void callbackToApp(McsEvent event) {
		BatchInfo info = new BatchInfo();
		// The listener reads these counters by position: total, finished, failed, duplicate,
		// succeeded, local total, local calculated.
		info.ids = new int[]{RestoreMsgManager.result.getTotalMsgNum(),
				RestoreMsgManager.result.getFinishMsgNum(),
				RestoreMsgManager.result.getFailMsgNum(),
				RestoreMsgManager.result.getDupMsgNum(),
				RestoreMsgManager.result.getSucMsgNum(),
				RestoreMsgManager.result.getLocalTotalMsgNum(),
				RestoreMsgManager.result.getLocalCalMsgNum()};
		LogUtil2.info("RestoreMsg", "RestoreMsg, callbackToApp, event = "
				+ event + ", restoreInfo = " + RestoreMsgManager.result);
		if (event == McsEvent.success) {
			status = McsStatus.succeed;
		} else if (event == McsEvent.error) {
			// An error carrying stateError leaves the status as it was.
			if(McsError.stateError != result.mcsError){
				status = McsStatus.failed;
			}
		} else if (event == McsEvent.pendding) {
			status = McsStatus.pendding;
		}

		// Repeated reports with the same status, finished count and local calculated count are
		// dropped; lastStatus starts null, so the first report always goes through.
		if (isStatusChanged()) {

			lastStatus = status;
			lastSmsNum = RestoreMsgManager.result.getFinishMsgNum();
			lastMmsNum = RestoreMsgManager.result.getLocalCalMsgNum();
			
			listener.msgCallback(mInvoker, this, event, info, msgList.toArray(new MsgNode[msgList.size()]));
		}
	}

	private void getUniMsgByID(String mmsMsgId) {
		LogUtil2.info("RestoreMsg", "RestoreMsg, getUniMsgByID, mmsMsgID = "
				+ mmsMsgId + ", mmsTaskQueue.size = "
				+ RestoreMsgManager.getMmsQueueSize());
		// Stops the MMS chain once the operation is no longer running, for example when it is
		// paused, pending or canceled.
		if (status != McsStatus.running) {
			LogUtil2.info("RestoreMsg", "RestoreMsg, getUniMsgByID : the status is " + status);
			return;
		}
		
		// Null means the MMS queue is empty; reporting here lets the run be recognised as
		// finished.
		if (mmsMsgId == null) {
			callbackToApp(getCallbackEvent());
			return;
		}
		
		// This skips a second request for an MMS that is already being fetched. currentMmsId is
		// cleared when moving to the next MMS, on hangup and on pause, which lets the same id be
		// sent again after that.
		if (currentMmsId != null && currentMmsId.equals(mmsMsgId)) {
			LogUtil2.debug("RestoreMsg", "RestoreMsg, mmsMsgID is restoring, mmsMsgID = " + mmsMsgId);
			return;
		}
		
		currentMmsId = mmsMsgId;
		GetUniMsgByIDInput uniMsgByIdReq = new GetUniMsgByIDInput();
		uniMsgByIdReq.account = McsConfig.getString("user_account");
		uniMsgByIdReq.msgId = mmsMsgId;
		// Reuses the single by-id request object created in init, so only one by-id fetch is
		// active at a time.
		msgByIdRequest.uniMsgByIdReq = uniMsgByIdReq;
		msgByIdRequest.init(mInvoker, this);
		msgByIdRequest.send();
	}

	private void sendGetUniMsgReq(String receiver, int threadFlag, int numFlag,
			int beginNum, int endNum) {
		LogUtil2.info("RestoreMsg", "RestoreMsg, sendGetUniMsgReq, bNum = " + beginNum + ", eNum = " + endNum + ", threadFlg = " + threadFlag + ", rcv = " + receiver);
		if (status != McsStatus.running) {
			LogUtil2.info("RestoreMsg", "getUniMsg, sendGetUniMsgReq, curStatus is " + status);
			return;
		}
		GetUniMsgInput input = new GetUniMsgInput();
		input.account = McsConfig.getString("user_account");
		input.beginNum = beginNum;
		input.endNum = endNum;
		// Catalogs 1 and 2 are always requested, and 3 only when drafts are not ignored;
		// ignoreDraft defaults to true, giving "1,2".
		input.catalogId = "1,2" + (ignoreDraft ? "" : ",3");
		input.logType = "0";
		input.numFlag = numFlag;
		input.startNum = 0;
		input.dFlag = 0;
		input.receiver = receiver;
		input.threadFlag = threadFlag;
		// msgType is 1 when MMS is ignored and 5 otherwise.
		input.msgType = ignoreMms ? 1 : 5;
		if (threadFlag == 1) {
			input.sender = McsConfig.getString("user_account");
		}
		
		input.importance = -1;
		if (!StringUtils.isEmpty(lockedOption)) {
			// Integer.valueOf throws NumberFormatException if the locked option is not numeric.
			input.importance = Integer.valueOf(lockedOption);
		}
		
		uniMsgListRequest.uniMsgReq = input;
		uniMsgListRequest.init(mInvoker, this);
		uniMsgListRequest.send();
	}

	private void startRestoreMsg() {
		LogUtil2.info("RestoreMsg", "RestoreMsg, startRestoreMsg");
		started = true;
		RestoreMsgManager.calcLocalMd5(ignoreMms);
		// Must run before the branch below, because it decides restoreAll and fills the manager's
		// queues and total.
		initInputValues();
		if (restoreAll) {
			LogUtil2.debug("RestoreMsg", "RestoreMsg, startRestoreMsg, isRestoreAll is true");
			if (totalNum == -1) {
				// In full mode the first request is a count query; its reply starts the paging.
				getUniMsgAllCount();
			} else {
				getUniMsgAll(beginNum, beginNum + batchSize);
			}
		} else {
			LogUtil2.debug("RestoreMsg", "RestoreMsg, startRestoreMsg, isRestoreAll is false");
			getUniMsgContact(beginNum, beginNum + batchSize, RestoreMsgManager.peekSmsId());
			// Starts the manager's save task and the MMS chain alongside the per-contact paging.
			autoSaveMsg2DB();
		}
	}
	
	/**
	 * Unlike startRestoreMsg, this neither recalculates local hashes nor queues the input again;
	 * it continues from the current beginNum and the contact at the head of the queue.
	 */
	private void resumeRestoreMsg() {
		LogUtil2.info("RestoreMsg", "RestoreMsg, resumeRestoreMsg");
		// An attachment download that was cancelled by pause is sent again using the same task
		// object.
		if (downloadingAttachment && attachmentRequest != null) {
			attachmentRequest.send();
		}
		
		if (restoreAll) {
			LogUtil2.info("RestoreMsg", "RestoreMsg, startRestoreMsg, isRestoreAll is true");
			if (totalNum == -1) {
				getUniMsgAllCount();
			} else {
				getUniMsgAll(beginNum, beginNum + batchSize);
			}
		} else {
			LogUtil2.info("RestoreMsg", "RestoreMsg, startRestoreMsg, isRestoreAll is false");
			getUniMsgContact(beginNum, beginNum + batchSize, RestoreMsgManager.peekSmsId());
			autoSaveMsg2DB();
		}
	}

	private void parseGetUniMsgResultAllSuc(McsRequest request) {
		LogUtil2.info("RestoreMsg", "doParseGetUniMsgResultAllSuc, requestID = "
				+ request.curReqestID);
		GetUniMsgRequest req = (GetUniMsgRequest) request;
		// numFlag 2 is the request for the total message count
		if (req.uniMsgReq.numFlag == 2) {
			totalNum = req.uniMsgRsp.uniMsgSet.count;
			RestoreMsgManager.result.setValue(MsgValueType.totalMsgNumType, totalNum);
			getUniMsgAll(beginNum, beginNum + batchSize);
		} else {
			UniMsg[] uniMsgs = req.uniMsgRsp.uniMsgSet.messageList;
			// An empty or missing page ends full-restore paging: the last save is started, the
			// finish flag is set, and completion is reported.
			if (uniMsgs == null || uniMsgs.length == 0) {
				autoSaveMsg2DB();
				downloadAllFinished = true;
				callbackToApp(getCallbackEvent());
			} else {
				RestoreMsgManager.addUniMsgs(uniMsgs);
				autoSaveMsg2DB();
				callback(McsEvent.progress, result.mcsError, result.mcsDesc, null);
				// The cursor moves forward by the number of messages actually received, not by the
				// page size.
				beginNum += uniMsgs.length;
				getUniMsgAll(beginNum, beginNum + batchSize);
			}

		}
	}

	private void parseGetUniMsgResultContactSuc(McsRequest request) {
		LogUtil2.info("RestoreMsg", "doParseGetUniMsgResultContactSuc, requestID = "
				+ request.curReqestID);
		GetUniMsgRequest req = (GetUniMsgRequest) request;
		UniMsg[] uniMsgs = req.uniMsgRsp.uniMsgSet.messageList;
		// A null list moves on to the next contact. An empty array takes the else branch, and
		// because its length is not batchSize+1 it also ends in getUniMsgContactNext.
		if (uniMsgs == null) {
			getUniMsgContactNext();
		} else {
			
			RestoreMsgManager.addUniMsgs(uniMsgs);
			autoSaveMsg2DB();
			callback(McsEvent.progress, result.mcsError, result.mcsDesc, null);
			LogUtil2.debug("RestoreMsg", "doParseGetUniMsgResultContactSuc, uniMsgs.length  = " + uniMsgs.length);
			
			// A full page (batchSize+1 messages) means more may follow. With batchSize 199,
			// receiving 200 moves beginNum from 1 to 201 and requests 201..400.
			if (uniMsgs.length == batchSize + 1) {
				LogUtil2.debug("RestoreMsg", "doParseGetUniMsgResultContactSuc, uniMsgs.length == getUniMsgNumMaxOnce "
						+ uniMsgs.length);
				beginNum += uniMsgs.length;
				getUniMsgContact(beginNum, beginNum + batchSize, RestoreMsgManager
						.peekSmsId());
			} else {
				getUniMsgContactNext();
			}
		}

	}
	

	private void getUniMsgContactNext() {
		LogUtil2.info("RestoreMsg", "RestoreMsg, getUniMsgContactNext");
		// Removes the finished contact from the queue and restarts paging at 1 for the next one,
		// which peekSmsId returns.
		RestoreMsgManager.pollSmsId();
		beginNum = 1;
		totalNum = 0;
		getUniMsgContact(beginNum, beginNum + batchSize, RestoreMsgManager.peekSmsId());
	}

	private void getUniMsgByIDNext() {
		LogUtil2.info("RestoreMsg", "RestoreMsg, getUniMsgByIDNext");
		if (status != McsStatus.running) {
			LogUtil2.info("RestoreMsg", "RestoreMsg, getUniMsgByIDNext, curStatus is " + status);
			return;
		}
		// Clears the in-flight markers first; otherwise the duplicate guard in getUniMsgByID could
		// skip the next id.
		downloadingAttachment = false;
		currentMmsId = null;
		// Removes the finished MMS, then fetches the one now at the head of the queue.
		RestoreMsgManager.pollMmsId();
		getUniMsgByID(RestoreMsgManager.peekMmsId());
	}

	private void parseGetUniMsgByIDResult(McsRequest request, McsEvent event) {
		LogUtil2.info("RestoreMsg", "RestoreMsg, doParseGetUniMsgByIDResult, event = "
				+ event + ", requestID = " + request.curReqestID);
		// Convert to UniMsg after getUniMsgByID
		switch (event) {
		case success:
			// A success resets the retry count before the result is used.
			initRetryTimes();
			parseGetUniMsgByIDSuc(request);
			break;

		case error:
			LogUtil2.error("RestoreMsg", "RestoreMsg parseMmsResult error: invoker = " + mInvoker
					+ ", result = " + result);
			if (result.mcsError != McsError.stateError) {
				if (doNotRetry(request, false)) {
					// Once retries are used up, the MMS is counted as both failed and finished,
					// and the chain moves on.
					currentMsg = null;
					RestoreMsgManager.result.addValue(MsgValueType.failMsgNumType, 1);
					RestoreMsgManager.result.addValue(MsgValueType.finishMsgNumType, 1);
					callbackToApp(getCallbackEvent());
					getUniMsgByIDNext();
				}
			} else {
				LogUtil2.debug("RestoreMsg",
						"parseAddMsgRes McsError.stateError. No need to call back");
			}
			break;
		default:
			// Events other than success and error are passed on to the app unchanged.
			callback(event, result.mcsError, result.mcsDesc, null);
			LogUtil2.error("RestoreMsg", "RestoreMsg NO care sate: invoker = " + mInvoker
					+ " mcsError = " + result.mcsError + " , mcsDec = " + result.mcsDesc);
			break;
		}
	}

	private void parseGetUniMsgByIDSuc(McsRequest request) {
		LogUtil2.info("RestoreMsg", "RestoreMsg, doParseGetUniMsgByIDSuc, requestID = "
				+ request.curReqestID);
		GetUniMsgByIdRequest getMmsreq = (GetUniMsgByIdRequest) request;
		byte[] bmp = getMmsreq.uniMsgByIdRsp.data;
		String url = null;

		// Data in the reply means the MMS body came inline and can be saved at once. Otherwise the
		// first content's URL has to be downloaded.
		if (bmp != null) {
			currentMsg = getMmsreq.uniMsgByIdRsp.uniMsgDetail.uniMsgDetail.uniMsg;

			RestoreMsgManager.recordSendResult(currentMsg, bmp);
			callbackToApp(getCallbackEvent());
			getUniMsgByIDNext();
		} else {
			MsgContent[] attachments = getMmsreq.uniMsgByIdRsp.uniMsgDetail.uniMsgDetail.uniMsg.contents;

			// url is assigned inside the condition, so it holds the first attachment's URL when
			// this branch is taken.
			if (attachments != null && attachments.length > 0
					&& !StringUtils.isEmpty(url = attachments[0].url)) {
				currentMsg = getMmsreq.uniMsgByIdRsp.uniMsgDetail.uniMsgDetail.uniMsg;
				sendDataTransferReq(url);
				LogUtil2.debug("RestoreMsg", "RestoreMsg download attachment, uniMsg:"
						+ currentMsg.toString());
			} else {
				LogUtil2.error("RestoreMsg",
						"RestoreMsg download mms attach, but donot get the url from server by GetUniMsgByID, the mms :"
								+ getMmsreq.uniMsgByIdRsp.uniMsgDetail.uniMsgDetail.uniMsg.toString());
				// Without a URL the MMS is counted as failed and finished here, without a
				// callbackToApp, before moving on.
				RestoreMsgManager.result.addValue(MsgValueType.failMsgNumType, 1);
				RestoreMsgManager.result.addValue(MsgValueType.finishMsgNumType, 1);
				getUniMsgByIDNext();
			}
		}
	}

	private void sendDataTransferReq(String url) {
		LogUtil2.info("RestoreMsg", "RestoreMsg, sendDataTransferReq, url = " + url);
		if (status != McsStatus.running) {
			LogUtil2.info("RestoreMsg", "parseMmsResult Download mms attache, but status is "
					+ status);
			return;
		}
		// A new task is made for each attachment; downloadingAttachment lets pause keep
		// currentMmsId and lets resume send this task again.
		attachmentRequest  = new MultipartUploadTask(mInvoker, this, url, "GET");
		attachmentRequest.init(mInvoker,this);
		downloadingAttachment = true;
		attachmentRequest.send();
	}

	private void parseDataTransferResult(McsRequest request, McsEvent event) {
		switch (event) {
		case success:
			initRetryTimes();

			// The downloaded bytes arrive Base64-encoded; flag 2 is Base64.NO_WRAP.
			byte[] bmpByte = android.util.Base64.decode(request.byteData, 2);

			RestoreMsgManager.recordSendResult(currentMsg, bmpByte);
			break;

		case error:
			LogUtil2.error("RestoreMsg", "RestoreMsg parseDataTransfer error: invoker = " + mInvoker
					+ ", result = " + result);
			if (result.mcsError != McsError.stateError) {
				if (doNotRetry(request, false)) {
					currentMsg = null;
					RestoreMsgManager.result.addValue(MsgValueType.failMsgNumType, 1);
					RestoreMsgManager.result.addValue(MsgValueType.finishMsgNumType, 1);
				}else{
					// Returns without advancing while a retry is still expected, so the same MMS
					// stays current.
					return;
				}
			} else {
				LogUtil2.debug("RestoreMsg",
						"parseAddMsgRes McsError.stateError. No need to call back");
				return;
			}
			break;

		default:
			callback(event, result.mcsError, result.mcsDesc, null);
			LogUtil2.error("RestoreMsg", "RestoreMsg NO care sate: invoker = " + mInvoker
					+ " mcsError = " + result.mcsError + " , mcsDec = " + result.mcsDesc);
			return;
		}
		// Both a success and a final failure report to the app and then go on to the next MMS.
		callbackToApp(getCallbackEvent());
		getUniMsgByIDNext();
	}

	private void autoSaveMsg2DB() {
		LogUtil2.info("RestoreMsg", "RestoreMsg, autoSaveMsg2DB");
		// Can be called once per page; the currentMmsId guard in getUniMsgByID stops the MMS in
		// flight from being requested again.
		RestoreMsgManager.startRestoreTask();
		getUniMsgByID(RestoreMsgManager.peekMmsId());
	}

	/**
	 * Whether the status or the restore counters changed since the last callback to the app.
	 */
	private boolean isStatusChanged() {
		return lastStatus != status || lastSmsNum != RestoreMsgManager.result.getFinishMsgNum()
				|| lastMmsNum != RestoreMsgManager.result.getLocalCalMsgNum();
	}

	/**
	 * The finished count and the local calculated count at the last report, compared by
	 * isStatusChanged.
	 */
	private int lastSmsNum;
	private int lastMmsNum;
	private McsStatus lastStatus;

	private McsEvent getCallbackEvent() {
		// The total is -1 from init until the input is counted, so only progress is reported until
		// then.
		if (RestoreMsgManager.result.getTotalMsgNum() < 0) {
			return McsEvent.progress;
		}

		LogUtil2.debug("RestoreMsg", "RestoreMsg, getCallbackEvent, isDownloadAllFinished = " + downloadAllFinished 
				+ ", smsTaskQueueSize = " + RestoreMsgTask.getQueueSize()
						+ ", isLoopFinished = " + RestoreMsgTask.isFinished()
						+ ", mmsQueueSize = " + RestoreMsgManager.getMmsQueueSize());
		// Because && binds tighter than ||, paging is done if either the full-restore flag is set
		// or per-contact mode has an empty contact queue. The manager's save task must also be
		// idle and finished, and the MMS queue must be empty.
		if ((downloadAllFinished || !restoreAll && RestoreMsgManager.getSmsQueueSize() == 0)
				&& RestoreMsgTask.getQueueSize() == 0
				&& RestoreMsgTask.isFinished()&& RestoreMsgManager.getMmsQueueSize() == 0)
		{
			// On success the total is set to the finished count, so the listener sees them equal;
			// a total of 500 with 480 finished becomes 480.
			if (RestoreMsgManager.result.getTotalMsgNum() != RestoreMsgManager.result
					.getFinishMsgNum()) {
				RestoreMsgManager.result.setValue(MsgValueType.totalMsgNumType,
						RestoreMsgManager.result.getFinishMsgNum());
			}
			
			return McsEvent.success;
		} else {
			return McsEvent.progress;
		}
	}

	private void initInputValues() {
		LogUtil2.info("RestoreMsg", "RestoreMsg, initInputValues");
		// The total restarts at 0, then each node adds 1 and each contact adds its cached count,
		// or 0 when it has none.
		RestoreMsgManager.result.setValue(MsgValueType.totalMsgNumType, 0);
		if (msgNodes == null && msgContacts == null) {
			restoreAll = true;
		} else {
			restoreAll = false;
			if (msgNodes != null) {
				RestoreMsgManager.addMsgNodes(msgNodes);
				RestoreMsgManager.result.addValue(MsgValueType.totalMsgNumType,
						msgNodes.length);
			}
			// Contact ids are queued, and their counts added, only when StatusCodeCache has
			// entries.
			if (msgContacts != null && StatusCodeCache.hasEntries()) {
				for (String msgContact : msgContacts) {
					RestoreMsgManager.result.addValue(
							MsgValueType.totalMsgNumType,
							StatusCodeCache.codes.get(msgContact) == null ? 0
									: StatusCodeCache.codes.get(msgContact).intValue());
					RestoreMsgManager.addSmsId(msgContact);
				}
			}
		}
	}

	private void initConfigValues() {
		LogUtil2.info("RestoreMsg", "RestoreMsg, initConfigValues");
		// The configured count minus 1, so "200" gives batchSize 199 and pages of 200 messages.
		// parseInt throws if the value is missing or not numeric.
		batchSize = Integer.parseInt(McsConfig.getString("SmsBackupBatchCount")) - 1;
		// Drafts are ignored by default when the key is absent; MMS is restored by default.
		ignoreDraft = Boolean.valueOf((McsConfig.getString("HiCloud_Msg_IgnorDraft") == null ? "true"
				: McsConfig.getString("HiCloud_Msg_IgnorDraft")));
		ignoreMms = Boolean.valueOf((McsConfig.getString("HiCloud_Msg_IgnorMMS") == null ? "false"
				: McsConfig.getString("HiCloud_Msg_IgnorMMS")));
		
		initRetryTimes();
	}

	private void getUniMsgAllCount() {
		LogUtil2.info("RestoreMsg", "RestoreMsg, getUniMsgAllCount");
		// numFlag 2 with the range -1..0 asks only for the total count, which
		// parseGetUniMsgResultAllSuc reads.
		sendGetUniMsgReq("", 0, 2, -1, 0);
	}

	public void init(Object invoker, MsgNode[] msgNodes, String[] msgContacts, MsgCallback callback) {
		// When preInit fails, nothing is changed, including the listener and the input.
		if (!preInit()) {
			return;
		}
		
		this.mInvoker = invoker;
		this.msgNodes = msgNodes;
		this.msgContacts = msgContacts;
		this.listener = callback;
		started = false;
		downloadAllFinished = false;
		
		initConfigValues();
		
		RestoreMsgManager.init(queueListener);
		// Sets the total to -1 so getCallbackEvent reports only progress until a run starts.
		RestoreMsgManager.result.setValue(MsgValueType.totalMsgNumType, -1);

		downloadingAttachment = false;
		beginNum = 1;
		totalNum = -1;
		attachmentRequest = null;

		currentMmsId = null;
		
	
		// Fresh request objects for each init; they are reused for every request in the run.
		uniMsgListRequest = new GetUniMsgRequest(mInvoker, this);
		msgByIdRequest = new GetUniMsgByIdRequest(mInvoker, this);

		// Only sets restoreAll to true here; initInputValues decides it again when the run starts.
		if (this.msgNodes == null && this.msgContacts == null) {
			restoreAll = true;
		}
		
		// Clears any earlier filter, so option has to be called after init to take effect.
		lockedOption = "";
	}

	@Override
	protected void callback(McsEvent event, McsError mcsError, String mcsDesc, BatchInfo info) {
		LogUtil2.debug("RestoreMsg", "RestoreMsg, callback EVENT = " + event);
		if (event == McsEvent.error) {
			if (mcsError == McsError.stateError) {
				LogUtil2.error("RestoreMsg", "RestoreMsg, callback, event = error, mcsError = stateError. no need to callback");
				return ;
			}
			// Stores the error on the operation so that callbackToApp can see it when deciding the
			// status.
			result.mcsError = mcsError;
			result.mcsDesc = mcsDesc;
		}
		callbackToApp(event);
	}

	@Override
	public int mcsCallback(Object obj, McsRequest request, McsEvent event, BatchInfo info) {
		// The request's result is kept on the operation before any check, because the parse
		// methods read result rather than the request.
		result = request.result;
        if(McsStatus.pendding == status){ //hangup之后不再回调
        	LogUtil2.info("RestoreMsg", "restoreMsg status is pendding, no need to call back");
        	return 0;
        }
        
        // Pending events are passed straight to the app without parsing.
        if(event == McsEvent.pendding){
        	callback(event, result.mcsError, result.mcsDesc, null);
        	return 0;
        }
        
		if (request instanceof GetUniMsgRequest) {
			parseGetUniMsgResult(request, event);
		} else if (request instanceof GetUniMsgByIdRequest) {
			parseGetUniMsgByIDResult(request, event);
		} else if (request instanceof MultipartUploadTask) {
			parseDataTransferResult(request, event);
		}
		return 0;
	}
	
	@Override
	public void pause() {
		if (!prePause()) {
			return;
		}
		if (uniMsgListRequest != null) {
			uniMsgListRequest.cancel();
		}
		if (msgByIdRequest != null) {
			msgByIdRequest.cancel();
			// While an attachment is downloading, currentMmsId is kept so that on resume
			// getUniMsgByID skips that id and the resent attachment task finishes it.
			if (!downloadingAttachment) {
				currentMmsId = null;
			}
		}
		if (attachmentRequest != null) {
			attachmentRequest.cancel();
		}
		// The request cancels above do not stop the manager's save task; pauseRestoreTask is
		// called here for that.
		RestoreMsgManager.pauseRestoreTask();
		callbackToApp(McsEvent.paused);
	}

	@Override
	public void hangup() {
		LogUtil2.debug("RestoreMsg", "RestoreMsg status turn to pendding.");
		super.hangup();
		currentMmsId = null;
		NetMonitor.refresh(true);
	}
	
	@Override
	public void cancel() {
		LogUtil2.debug("RestoreMsg", "RestoreMsg begin cancel");
		if (!preCancel()) {
			return;
		}
		// Canceled is reported before the requests are cancelled and the input is cleared.
		callbackToApp(McsEvent.canceled);
		if (uniMsgListRequest != null) {
			uniMsgListRequest.cancel();
		}
		if (msgByIdRequest != null) {
			msgByIdRequest.cancel();
		}
		if (attachmentRequest != null) {
			attachmentRequest.cancel();
		}
		RestoreMsgManager.pauseRestoreTask();
		// After this, exec without a new init returns early at the input check.
		resetState();
	}

	// clears the restore input after a cancel
	private void resetState() {
		msgNodes = null;
		msgContacts = null;
		restoreAll = false;
	}

	@Override
	public void exec() {
		if (!preExec()) {
			return;
		}
		
		// Having no input and no full-restore flag, as after cancel, leaves nothing to do.
		if(msgNodes == null && msgContacts == null && !restoreAll){
			LogUtil2.debug("RestoreMsg", "RestoreMsg, msgNodes is null and msgContacts is null and isRestoreAll is false, so no msg need to deal with.");
			return;
		}
		
		// The save task paused by pause or cancel is resumed before continuing or starting.
		RestoreMsgManager.resumeRestoreTask();
		if(started){
			resumeRestoreMsg();
		}else{
			startRestoreMsg();
		}
	}

	@Override
	public void option(Map<String,String> options) {
		// Options are accepted only when preInit allows it.
		if(!preInit()){
			LogUtil2.info("RestoreMsg",
					"do restoreMsg option failed , curStatus is " + status);
			return ;
		}
		
		// Only the "locked" key is read; other keys are ignored.
		if (null != options && !options.isEmpty() && options.containsKey("locked")) {
			lockedOption = options.get("locked");
		}
	};

}
