/*
 * Handles messages on the DNS registration connection. A BYE is answered and the connection is
 * closed. A response to request method 1 is parsed for the gateway IP and ports, which are saved
 * through PushSettings before the connection is closed. Any other method is answered with status
 * 418. The registration outcome goes to the global state machine as AOI_DNS_REG_SUCC or
 * AOI_DNS_REG_FAILED, and the "dnsreg" entry in AppRegistry is marked done before the status is
 * even looked at.
 */
package com.cmcc.aoe.message;

import android.content.Context;

import com.cmcc.aoe.connection.AoiGwInfoGetter;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.setting.DnsInfo;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.SimUtil;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.AoiResponse;
import com.synolor.gegw.aoi.protocol.ByeMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.StatusCode;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * DNS消息处理类，处理DNS连接中发送或者收到的消息
 */
public class DnsMessageProcessor implements MessageProcessor {
	/**
	 * log 打印的tag
	 */
	private String tag = "DnsMessageProcessor";

	/**
	 * 构造函数
	 * @param gw 当前DNS长连接
	 */
	public DnsMessageProcessor(AoiGwInfoGetter gw) {
		gateway = gw;
	}

	/**
	 * 当前DNS长连接
	 */
	private AoiGwInfoGetter gateway;

	/*
	 * (non-Javadoc)
	 * @see
	 * com.cmcc.aoe.message.MessageProcessor#process(com.synolor.gegw.aoi
	 * .protocol.Message2)
	 */
	@Override
	public Message2 process(Message2 msg) {
		// Method 8 is cast to ByeMessage and 10 to AoiResponse. Only unrecognised method numbers
		// produce a reply (status 418); the other branches return null, so nothing is sent back.
		switch (msg.getMethod().getNumber()){
		case 8:
			handleBye((ByeMessage)msg);
			return null;

		case 10:
			dispatchResponse((AoiResponse) msg);
			return null;
			
		default:
			AoiResponse rsp = msg.createResponse();
			rsp.setStatus(StatusCode._418);
			return rsp;
		}
	}

	/**
	 * BYE消息处理方法<br>
	 * 收到BYE消息将断开当前连接
	 * 
	 * @param msg BYE消息
	 */
	private void handleBye(ByeMessage msg) {
		try {
			AoiResponse resp = msg.createResponse();
			// close sits in finally, so a BYE always ends the connection, even when the reply
			// cannot be built.
			gateway.sendResponse(resp, -1);
		} catch (UnknownMessageException e) {
			e.printStackTrace();
		} finally{
			gateway.close();
		}
	}

	/**
	 * 处理RSP消息
	 * @param resp RSP消息
	 */
	private void dispatchResponse(AoiResponse resp) {
		// Responses to any request method other than 1 are ignored without logging.
		switch (resp.getRequestMethod().getNumber()) {
			case 1:
				handleDnsRegResponse(resp);
				break;
		}
	}

	/**
	 * DNSREG请求结果处理<br>
	 * DNSREG请求成功后，需设置长连接的IP地址和端口号，而后，断开连接
	 * 
	 * @param resp RSP消息
	 */
	private void handleDnsRegResponse(AoiResponse resp) {
		// Marked done before the status check, so a failed registration also completes the
		// "dnsreg" entry.
		AppRegistry.getInstance(gateway.getContext()).markDone("dnsreg");

		// A non-200 status fails without reading the AOI field. On both failure paths the
		// connection is left open; it is closed here only after the gateway info was saved.
		if(resp != null && resp.getStatusCode() != StatusCode._200) {
			AoeGlobals.stateMachine.setSocketState(AoeState.AOI_DNS_REG_FAILED);
			AoeLogger.writeLog(tag, "DNS REG response error: " + resp.getStatusCode().getDesc());
		} else if (applyConnectionConfig(resp,gateway.getContext())) {
			AoeGlobals.stateMachine.setSocketState(AoeState.AOI_DNS_REG_SUCC);
			// 保存DNS信息成功，则关闭连接
			gateway.close();
		} else {
			AoeGlobals.stateMachine.setSocketState(AoeState.AOI_DNS_REG_FAILED);
		}

	}

	/**
	 * 解析AOI字段并保存网关地址
	 * 
	 * @param resp RSP消息
	 * @param ctx 上下文
	 * @return true：成功；false：失败
	 */
	private boolean applyConnectionConfig(AoiResponse resp, Context ctx) {
		String aoi = resp.getAoi();
		if (aoi != null) {
			// 形如 IP=...;PORT=...;SSLPORT=...，转成Properties格式解析
			aoi = aoi.replace(";", "\r\n");
			Properties prop = new Properties();
			StringReader reader = null;
			try {
				reader = new StringReader(aoi);
				// An IOException is only printed. Parsing continues with whatever keys were
				// loaded, and the IP/PORT check below decides the result.
				prop.load(reader);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// 格式错误则不保存，直接返回
			if ((prop.getProperty("IP") == null) || prop.getProperty("PORT") == null) {
				return false;
			}
			// A subscriber id that SimUtil does not accept as a CMCC IMSI is replaced by an empty
			// string rather than blocking the save.
			String imsi = SimUtil.getSubscriberId(ctx);
			if (!SimUtil.isCmccImsi(imsi, ctx)) {
				imsi = "";
			}
			try{
				// SSLPORT is not checked above. A missing or non-numeric SSLPORT or PORT makes
				// parseInt throw before DnsInfo is built, so nothing is saved and the catch
				// returns false.
				PushSettings.saveGwInfo(new DnsInfo(prop.getProperty("IP"), Integer.parseInt(prop.getProperty("PORT")),
											Integer.parseInt(prop.getProperty("SSLPORT")), imsi), ctx);
			}catch(Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		// A response without an AOI field counts as a failure.
		return false;
	}
}
