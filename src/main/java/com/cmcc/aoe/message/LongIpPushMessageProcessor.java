/*
 * Handles traffic on the long-lived push connection to the gateway. Incoming NOTI pushes are
 * decompressed when gzip-encoded, de-duplicated by client message id and delivered to the target
 * app through RemoteCaller, with a broadcast as fallback when the remote call fails. Responses are
 * routed by their request method to handlers for registration, heartbeat, POST, PSTA and business
 * uploads. These match responses to pending requests in AoeGlobals.downQueue by sequence number,
 * call the owning app back and clear the matching AppRegistry and queue entries. A BYE closes the
 * connection, drops pending work and sets the state machine to AOI_GW_REG_TIMEOUT.
 */
package com.cmcc.aoe.message;

import android.os.RemoteException;
import android.text.TextUtils;

import com.cmcc.aoe.business.BusinessHelper;
import com.cmcc.aoe.business.ReportLogFile;
import com.cmcc.aoe.callback.TokenStore;
import com.cmcc.aoe.codec.PushTypeHandler;
import com.cmcc.aoe.connection.AoiGwConnection;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.db.AoeAppInfo;
import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.db.MsgIdDao;
import com.cmcc.aoe.db.MsgIdRecord;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.setting.MessageEntry;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.socket.NotifyStore;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.RemoteCaller;
import com.cmcc.aoe.util.SharedPrefsUtil;
import com.cmcc.aoe.util.SimUtil;
import com.synolor.gegw.aoi.codec2.GzipUtil;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.AoiResponse;
import com.synolor.gegw.aoi.protocol.ByeMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.NotiPost;
import com.synolor.gegw.aoi.protocol.NotiPostBase;
import com.synolor.gegw.aoi.protocol.StatusCode;

import org.json.JSONObject;

/**
 * 消息处理类，处理长IP连接相关的请求或响应
 */
public class LongIpPushMessageProcessor implements MessageProcessor {

	/**
	 * 当前长IP连接
	 */
	private AoiGwConnection gateway;

	/**
	 * Log日志打印的tag
	 */
	private final String tag = "LongIpPushMessageProcessor";

	/**
	 * 构造方法
	 * @param gw 当前长IP连接
	 */
	public LongIpPushMessageProcessor(AoiGwConnection gw) {
		gateway = gw;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.cmcc.aoe.message.MessageProcessor#process(com.synolor.gegw.aoi
	 * .protocol.Message2)
	 */
	@Override
	public Message2 process(Message2 msg) {
		int method = msg.getMethod().getNumber();
		
		AoeLogger.writeLog(tag, "process id = " + method);
		// Method 4 is handled as a NOTI push, 10 as a response and 8 as a BYE. Only the NOTI
		// branch and unknown methods return a message to send back.
		switch (method) {

		case 4:
			return handleNotiPush((NotiPost) msg);

		case 10:
			dispatchResponse((AoiResponse) msg);
			return null;

		case 8:
			handleTimeout((ByeMessage) msg);
			return null;

		default:
			AoiResponse rsp = msg.createResponse();
			rsp.setStatus(StatusCode._418);
			return rsp;
		}
	}

	/**
	 * NOTI请求结果处理
	 * 
	 * @param msg
	 *            NOTI消息
	 * @return 推送确认消息
	 */
	private Message2 handleNotiPush(NotiPost msg) {
		
		// The decompressed bytes replace the message content in place, so every later getContent
		// call sees the plain bytes.
		if(msg.getContentEncoding() == NotiPostBase.ContentEncoding.gzip){
			msg.setContent(GzipUtil.decompress(msg.getContent()));
		}
		String dstappId = null;
		String dstAppid = msg.getDstAppId();
		// If findAppidBySecond maps the destination id to another app id, that mapped id becomes
		// the delivery target. The incoming id is kept in dstappId and passed along to the
		// callback and the broadcast.
		String secStr = AoeUtil.findAppidBySecond(dstAppid, gateway.getContext());
		if(secStr != null){
			AoeLogger.writeLog(tag, "firstAppid is not null");
			dstappId = dstAppid;
			dstAppid = secStr;
		} 
		
		String clientMsgId = msg.getClientMsgId();
		byte[] content = msg.getContent();
		int pushType = msg.getPushType();
		String pushProperty = msg.getPushProperty();
		
		// 如果APPID为空，表示错误
		if (dstAppid == null || "".equals(dstAppid)) {
			// An empty target id is answered with status 191 instead of the normal
			// acknowledgement, and nothing is delivered.
			AoiResponse aoiRsp = msg.createResponse();
			aoiRsp.setStatus(StatusCode._191);
			return aoiRsp;
		} else {
			MsgIdDao dao = MsgIdDao.getInstance(gateway.getContext());
			
			// 消息ID已记录过的，说明已经收到过该条消息，则不再处理
			MsgIdRecord msgId = dao.find(clientMsgId);
			if (msgId == null) {
				// Expired ids are purged and the new id is stored before delivery. A resend after
				// a failed callback is therefore treated as a duplicate and not delivered again.
				dao.deleteExpired();
				String msgtime = String.valueOf(System.currentTimeMillis());
				MsgIdRecord curMsgId = new MsgIdRecord(clientMsgId, msgtime);
				dao.insert(curMsgId);

				try {
					// The parsed value is only used to decide whether to log the message's own
					// task id.
					String token = PushTypeHandler.parseTaskId(pushProperty);
					if(TextUtils.isEmpty(token)){
						AoeLogger.writeLog(tag, "processNOTI taskID="+msg.getTaskId());
					}
					AoeLogger.writeLog(tag, "pushProperty="+pushProperty+" ,getTaskId="+msg.getTaskId());
					RemoteCaller.callbackNoti(gateway.getContext(), dstAppid, pushType, pushProperty, "notiResp", content, clientMsgId,dstappId);
				} catch (RemoteException e) {
					AoeLogger.writeLog(tag, "callbackNOTI RemoteException:" + e.toString());
					// On RemoteException the same payload is sent as a broadcast, with pushType
					// converted to a string.
					RemoteCaller.sendBroadcast(gateway.getContext(), dstAppid, "notiResp", content, pushProperty, String.valueOf(pushType), clientMsgId,dstappId);
				}
			}
		}

		// First deliveries and duplicates both get the default acknowledgement, so a repeated id
		// still looks successful to the gateway.
		return msg.createResponse();
	}

	/**
	 * BYE请求结果处理<br>
	 * 表示超时或者取消了注册，需断开长连接，并关闭心跳定时器
	 * 
	 * @param msg
	 *            BYE消息
	 */
	private void handleTimeout(ByeMessage msg) {
		try {
			AoiResponse resp = msg.createResponse();
			// The finally block does the teardown even when the reply cannot be built.
			gateway.writeMessage(resp);
		} catch (UnknownMessageException e) {
			e.printStackTrace();
		} finally {
			
			// The connection is closed and pending work cleared. Then the "heart" entry is removed
			// from AppRegistry, so heartbeat tracking ends together with the connection.
			gateway.close();
			gateway.clearPending();
			
			// 状态机设为超时
			AppRegistry.getInstance(gateway.getContext()).remove("heart");
			AoeGlobals.stateMachine.setSocketState(AoeState.AOI_GW_REG_TIMEOUT);
		}
	}

	/**
	 * 处理RSP消息
	 * 
	 * @param resp
	 *            RSP消息
	 */
	public void dispatchResponse(AoiResponse resp) {
		int aoiMethod = resp.getRequestMethod().getNumber();
		AoeLogger.writeLog(tag, "processRSP id = "+aoiMethod);
		// Responses to request methods not listed below are only logged.
		switch (aoiMethod) {

		case 1:
			handleRegResponse(resp);
			break;

		case 2:
			handleHeartbeatResponse(resp);
			break;

		case 5:
			handlePostResponse(resp);
			break;

		case 9:
			handlePstaResponse(resp);
			break;

		case 13:
			handleBusinessResponse(resp);
			break;

		default:
			AoeLogger.writeLog(tag, "LongIpMessageProcessor RSP NOTHING EQUALS AOIMETHOD = " + aoiMethod);
		}
	}

	/**
	 * REG请求结果处理
	 * 
	 * @param resp
	 *            RSP消息
	 */
	private void handleRegResponse(AoiResponse resp) {
		// The timer is reset for every REG response, whatever its status.
		gateway.resetTimer();
		// A 406 forces a new registration. A pending uninstall with the same sequence is reported
		// to the app with -1, the reg entries are cleared, the connection is closed, all
		// PushSettings are cleared and the state becomes AOI_DNS_REG_TIMEOUT.
		if(resp.getStatusCode() == StatusCode._406){
			AoeLogger.writeLog(tag, "receive 406,REGRSP is Success...");
			// The sequence number, as a string, is the key of the pending request in downQueue.
			String taskId = "" + resp.getSeq();
            MessageEntry msg = AoeGlobals.downQueue.find((taskId));
            if (msg != null) {
                AoeRequest request = msg.getRequest();
                if("uninstallApp".equals(request.getAction())){
                    try {
                        RemoteCaller.callbackUninstall(gateway.getContext(), request.getAppId(), -1);
                        // Removed only after a successful callback; after a RemoteException the
                        // uninstall entry stays queued.
                        AoeGlobals.downQueue.removeByAction("uninstallApp");
                    } catch (RemoteException e) {
                        AoeLogger.writeLog(tag, "reg406 err:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
			AppRegistry.getInstance(gateway.getContext()).markDone("reg");
			AoeGlobals.downQueue.removeByAction("reg");
			
			gateway.close();
			//去掉LID,重新注册时注册信息为空
			PushSettings.clearAll(gateway.getContext());
			AoeGlobals.stateMachine.setSocketState(AoeState.AOI_DNS_REG_TIMEOUT);
			return ;
		}
			
		
		if (resp.getStatusCode() == StatusCode._200) {
			SharedPrefsUtil.putValue(gateway.getContext(), "sp_ua_info_state", "1");
			AoeLogger.writeLog(tag, "receive 200,REGRSP is Success...");
			String token = resp.getToken();

			int heartbeat = resp.getHeartbeat();
			// A zero or negative heartbeat interval is stored as 0.
			if (heartbeat <= 0) {
				heartbeat = 0;
			}
			
			PushSettings.setHeartbeatInterval(heartbeat, gateway.getContext());
			
			// cnf is read as JSON shaped like {"reg":{"interval":...,"retry":...}}. Both values
			// are read before either is saved, so a missing key saves neither, and any parse error
			// is only logged.
			try{
				String cnfJson = resp.getCnf();
				JSONObject obj = new JSONObject(cnfJson);
				String regInfo = obj.getString("reg");
				JSONObject regObj = new JSONObject(regInfo);
				String regInterval = regObj.getString("interval");
				String regReTry = regObj.getString("retry");

				PushSettings.saveInterval(regInterval, gateway.getContext());
				PushSettings.saveRetry(regReTry, gateway.getContext());
				
			} catch (Exception e){
				AoeLogger.writeLog(tag, "CNF ERROR");
			}
			

			// 收到正常的注册响应，切换状态为AOI_GW_DATA_CONNECTION_OPEN
			if(AoeGlobals.stateMachine.getState().getServiceStatus() == AoeState.AOI_GW_REGING){
				AoeGlobals.stateMachine.setSocketState(AoeState.AOI_GW_DATA_CONNECTION_OPEN);
			}

			// An empty token means no app tokens came back. A pending uninstall matching this
			// sequence is reported with 0, and uninstall entries are cleared whatever that
			// callback's result.
			if (TextUtils.isEmpty(token)) {
				AoeLogger.writeLog(tag, "token null");
				String taskId = "" + resp.getSeq();
	            MessageEntry msg = AoeGlobals.downQueue.find((taskId));
	            if (msg != null) {
	                AoeRequest request = msg.getRequest();
	                if("uninstallApp".equals(request.getAction())){
	                    try {
	                        RemoteCaller.callbackUninstall(gateway.getContext(), request.getAppId(), 0);
	                    } catch (RemoteException e) {
	                        AoeLogger.writeLog(tag, "reg,uninstall err:"+e.getMessage());
	                        e.printStackTrace();
	                    }
	                }
	            }
				AoeGlobals.downQueue.removeByAction("uninstallApp");
			}else{
				// parseTokens yields rows of [appId, token]. Each row updates or creates the app's
				// stored record, caches the token and calls the app back.
				String []tokens[] = RemoteCaller.parseTokens(token);
				for(int i =0;i < tokens.length;i++){
					String keyVal = tokens[i][1];
					String appid = tokens[i][0];
					String dstAppid = null;
					// As with NOTI, a mapped app id replaces the incoming one, and the incoming id
					// is stored as the app's label.
					String secAppid = AoeUtil.findAppidBySecond(appid, gateway.getContext());
					if(secAppid != null){
						dstAppid = appid ;
						appid = secAppid; 
					} 
					AppInfo appInfo = AppDao.getInstance(gateway.getContext()).queryByAppId(appid);
					AoeLogger.writeLog(tag, "findoutapp:"+appid+","+appInfo);
					// An app unknown to AppDao is added only when AoeAppInfoProvider has its
					// version. Otherwise it is just logged, but the token is still cached and the
					// callback still made below.
					if(appInfo!= null){
						appInfo.setToken(keyVal);
						appInfo.setLabel(dstAppid);
						AppDao.getInstance(gateway.getContext()).updateApp(appInfo);
						AoeLogger.writeLog(tag, "update:"+appid+","+appInfo);
					}else{
						AoeAppInfo dbApp = AoeAppInfoProvider.getInstance(gateway.getContext()).find(appid);
						if(dbApp!= null){
							AppInfo ap = new AppInfo(appid,dbApp.getVersion(),keyVal);
							ap.setLabel(dstAppid);
							AoeLogger.writeLog(tag, "addapp:"+appid+","+ap);
							AppDao.getInstance(gateway.getContext()).insertApp(ap);
						}else{
							AoeLogger.writeLog(tag, "warn findversion null:"+appid+","+appInfo);
						}
						
					}
					TokenStore.getInstance().storeToken(appid, keyVal);

					try {
						RemoteCaller.callbackReg(gateway.getContext(), appid, "reg", keyVal, dstAppid);
					} catch (RemoteException e) {
						AoeLogger.writeLog(tag, "callreg err:"+e.getMessage());
						// The broadcast fallback carries the token bytes as its content.
						RemoteCaller.sendBroadcast(gateway.getContext(), appid, "reg",  keyVal.getBytes(), null,null,null,dstAppid);
						e.printStackTrace();
					}
				}
				
				
				// 反馈业务相关的缓存数据
				NotifyStore notifyStore = NotifyStore.getInstance(gateway.getContext());
				// Cached business data is reported once the tokens have been handed out.
				notifyStore.reportCachedData();

				// If the log file was not purged for size and holds data, its whole content is
				// queued on upQueue as a "log" request with app id 999999999998.
				// handlePostResponse checks for that id when the POST answer arrives.
				if (!ReportLogFile.purgeIfOversized()) {
					String logs = ReportLogFile.readAllLogs();
					if (!"".equals(logs) && ReportLogFile.totalLogSize() > 0) {
						
						AoeRequest request = new AoeRequest();
						request.setType("99");
						request.setAppId("999999999998");
						request.setContent(logs.getBytes());
						request.setAction("log");
						request.setTimestamp(AoeUtil.getDelayedTimestamp());
						request.setPackageName(AoeUtil.getAppPackageName(gateway.getContext()));
						MessageEntry msg = new MessageEntry();
						msg.setId(request.getId());
						msg.setType(request.getType());
						msg.setRequest(request);
						// The outgoing message is converted once here and stored alongside its
						// request.
						msg.setMessage(new MsgConverter().convert(request, gateway.getContext()));
						AoeGlobals.upQueue.add(msg);
					}
				}
				
			}
			// The reg flag is saved and the reg entries cleared for every 200, with or without
			// tokens.
			PushSettings.saveRegFlag("reg", gateway.getContext());
			
			AppRegistry.getInstance(gateway.getContext()).markDone("reg");
			AoeGlobals.downQueue.removeByAction("reg");
			
			
		}else if(resp.getStatusCode() == StatusCode._201){
			//201需要发LID的sms信息
			try{
				AoeLogger.writeLog(tag, "receive 201,send uplink SMS message..");
				// The SMS text has the form ZCAOI:LID=<lid>;IMSI=<subscriber id>. Any failure
				// while building or sending it is only logged.
				boolean simInfo = AoeUtil.isPrivateBuild(gateway.getContext());
				String lid = PushSettings.getLid(gateway.getContext(), simInfo, null);

				AoeUtil.sendSmsToGateway(gateway.getContext(),
						"ZCAOI:LID=" + lid + ";IMSI=" + SimUtil.getSubscriberId(gateway.getContext()));
			}catch(Exception e){
				AoeLogger.writeLog(tag, "receive 201,send uplink SMS Exception\uff1a"+e.getMessage());
			}
		}else if(resp.getStatusCode() == StatusCode._195){
			AoeLogger.writeLog(tag, "receive 195,Remove the passkey");
			//移除PASSKEY
			if(gateway != null){
				// Statuses other than 406, 200, 201 and 195 change nothing beyond the timer reset
				// at the top.
				PushSettings.saveServerPassword(gateway.getContext(), "");
			}
			AoeGlobals.stateMachine.setSocketState(AoeState.AOI_PASSKEY_GETTING);
		}
		

	}

	/**
	 * HEARTB请求结果处理<br>
	 * 收到成功的HEARTB响应后，停止定时器并记录心跳时间
	 * 
	 * @param resp
	 *            RSP消息
	 */
	private void handleHeartbeatResponse(AoiResponse resp) {

		// The timer is stopped and the heartbeat time saved only for status 200. The "heart" entry
		// is marked done for every status.
		if ( resp.getStatusCode() == StatusCode._200 ) {
			AoeLogger.writeLog(tag, "receiver heart respone");
			gateway.stopTimer();
			PushSettings.PrefsStore.saveHeartbeat(gateway.getContext(), System.currentTimeMillis());
		} else {
			AoeLogger.writeLog(tag, "receiver heart respone===" + resp.getStatusCode());
		}
		AppRegistry.getInstance(gateway.getContext()).markDone("heart");
	}

	/**
	 * BUSINESS请求的结果处理<br>
	 * 上传成功或缓存已满时，删除缓存数据<br>
	 * 
	 * @param msg
	 *            RSP消息
	 */
	private void handleBusinessResponse(AoiResponse msg) {

		// Logs are deleted on success, or on any status once the log file is full.
		if (msg.getStatusCode() == StatusCode._200 || ReportLogFile.isFull()) {
			ReportLogFile.deleteAllLogs();
		}
	}

	/**
	 * POST请求响应处理<br>
	 * 
	 * @param msg
	 *            RSP消息
	 */
	private void handlePostResponse(AoiResponse msg) {
        // The sequence number links this response to its request in downQueue. A response with no
        // matching entry is ignored and nothing is removed.
        String seq = msg.getSeq() + "";
        MessageEntry msgE = AoeGlobals.downQueue.find(seq);
        AoeRequest task = null;
        if (msgE != null) {
            task = msgE.getRequest();
        }
        if (task == null) {
            //不是尾端发起的请求,不做处理
            AoeLogger.writeLog(tag, "DefaultMessageProcessor processPOST task is null");
            return;
        }
        try {
            String code = msg.getStatusCode().toString();
            if (msg.getStatusCode() == StatusCode._200) {
                // Log uploads use app id 999999999998. On success the local logs are deleted; on
                // failure their content goes to BusinessHelper.startBusinessTask. Both branches
                // return early, so the AppRegistry removal at the end is skipped for them.
                if(task.getAppId().equals("999999999998")){
                	AoeGlobals.downQueue.remove(task.getId());
                    //删除本地日志文件 
                    ReportLogFile.deleteAllLogs();
                    return;
                } else {

                    // Other apps get POSTSUCC or POSTFAILD with the original content and the
                    // status code as a string.
                    RemoteCaller.callbackResult(gateway.getContext(), task.getAppId(), "POSTSUCC", task.getContent(), code);
                }
            } else {
            	AoeLogger.writeLog(tag, "POSTRSP error code:" + msg.getStatusCode().value() + " - " + msg.getStatusCode().getDesc());
                if(task.getAppId().equals("999999999998")){
                    AoeGlobals.downQueue.remove(task.getId());
                	BusinessHelper.startBusinessTask(gateway.getContext(), new String(task.getContent()));
                	return;
                } else {
                    //通知应用发送失败
                    RemoteCaller.callbackResult(gateway.getContext(), task.getAppId(), "POSTFAILD", task.getContent(), code);
                }
            }
        } catch (RemoteException e) {
            AoeLogger.writeLog(tag, "callres err:"+e.getMessage());
            // When the callback fails, a broadcast with the task's action and content is sent
            // instead.
            RemoteCaller.sendBroadcast(gateway.getContext(), task.getAppId(), task.getAction(), task.getContent(), null, null,null,null);
        }
        // Cleanup removes the task id from AppRegistry and the sequence from downQueue, also after
        // the broadcast fallback.
        AppRegistry.getInstance(gateway.getContext()).remove(task.getId());
        AoeGlobals.downQueue.remove(seq);
    }

	/**
	 * PSTA的RSP的处理<br>
	 * 更新完成后，回调结果给应用
	 * 
	 * @param msg
	 *            RSP消息
	 */
	private void handlePstaResponse(AoiResponse msg) {

        // As for POST, the pending request is found by sequence number and unmatched responses are
        // ignored.
        String seq = msg.getSeq() + "";
        MessageEntry msgE = AoeGlobals.downQueue.find(seq);
        AoeRequest task = null;
        if (msgE != null) {
            task = msgE.getRequest();
        }
        if (task == null) {
            //不是尾端发起的请求,不做处理
            AoeLogger.writeLog(tag, "DefaultMessageProcessor processPSTA task is null");
            return;
        }
        try {
            String code = msg.getStatusCode().toString();
            if (msg.getStatusCode() == StatusCode._200) {
                // PSTA callbacks carry the request's action bytes, not its content.
                RemoteCaller.callbackResult(gateway.getContext(), task.getAppId(), "PSTASUCC", task.getAction().getBytes(), code);
            } else {
            	AoeLogger.writeLog(tag, "PSTARSP error Code:" + msg.getStatusCode().value() + " - " + msg.getStatusCode().getDesc());
                RemoteCaller.callbackResult(gateway.getContext(), task.getAppId(), "PSTAFAILD", task.getAction().getBytes(), code);
            }
        } catch (RemoteException e) {
            AoeLogger.writeLog(tag, "psta err:"+e.getMessage());
            // The broadcast fallback sends the content, unlike the callbacks above, which send the
            // action.
            RemoteCaller.sendBroadcast(gateway.getContext(), task.getAppId(), task.getAction(), task.getContent(), null, null,null,null);
        }
        AppRegistry.getInstance(gateway.getContext()).remove(task.getId());
        AoeGlobals.downQueue.remove(seq);
	}
}
