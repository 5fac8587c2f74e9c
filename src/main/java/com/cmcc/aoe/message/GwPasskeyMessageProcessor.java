/*
 * Handles messages on the passkey connection. A BYE is answered and the connection is closed. A
 * response to request method 12 stores the returned pass value as the server password, and other
 * methods get a 418 reply. The result is reported to the global state machine as
 * AOI_PASSKEY_GET_SUCC or AOI_PASSKEY_GET_FAILED. The "passkeyreg" entry in AppRegistry is marked
 * done and the connection is closed whether or not a passkey was obtained.
 */
package com.cmcc.aoe.message;

import android.content.Context;

import com.cmcc.aoe.connection.AoiGwPasskeyGetter;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.util.AoeLogger;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.AoiResponse;
import com.synolor.gegw.aoi.protocol.ByeMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * Passkey消息处理类，处理Passkey长连接中发送或者收到的消息
 */
public class GwPasskeyMessageProcessor implements MessageProcessor {

    /**
     * 当前PassKey长连接
     */
    private AoiGwPasskeyGetter gateway;

    /**
     * log 打印的tag
     */
    private String tag = "GwPasskeyMessageProcessor";

    /**
     * 构造函数
     * 
     * @param g
     *            当前PassKey长连接
     */
    public GwPasskeyMessageProcessor(AoiGwPasskeyGetter g) {
        gateway = g;
    }
    
    /**
     * 解析AOI字段
     * @param resp RSP消息
     * @param ctx 上下文
     * @return true：成功；false：失败
     */
    private boolean storePasskey(AoiResponse resp, Context ctx) {
        // Reads the pass field, not the AOI field. Any non-null value, an empty string included,
        // is saved and counts as success.
        String aoi = resp.getPass();
        if (aoi != null) {
        	// 保存PassKey值
        	PushSettings.saveServerPassword(ctx, aoi);
        	return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.cmcc.aoe.message.MessageProcessor#process(com.synolor.gegw.aoi
     * .protocol.Message2)
     */
    @Override
    public Message2 process(Message2 msg) {
        // BYE and response handling close or update the connection themselves and return null.
        // Only unknown method numbers return a reply, carrying status 418.
        switch (msg.getMethod().getNumber()) {
            case 8:
                handleBye((ByeMessage) msg);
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
     * @param msg
     *            BYE消息
     */
    public void handleBye(ByeMessage msg) {
        try {
            AoiResponse resp = msg.createResponse();
            // close sits in finally, so the connection ends even when the reply cannot be built.
            gateway.sendResponse(resp, -1);
        } catch (UnknownMessageException e) {
            // The failure is only logged; close in the finally block still runs.
            AoeLogger.logWarn(tag, " bye " + e.getMessage().toString());
        } finally {
            gateway.close();
        }
    }

    /**
     * 处理RSP消息
     * 
     * @param resp
     *            RSP消息
     */
    public void dispatchResponse(AoiResponse resp) {
        // Responses to any request method other than 12 are ignored, and the connection is not
        // closed for them.
        switch (resp.getRequestMethod().getNumber()) {

            case 12:
                handlePasskeyResponse(resp);
                break;
        }
    }

    /**
     * PASSREGREQ请求结果处理<br>
     * PASSREGREQ请求成功后，需保存获取到的PassKey值，而后，断开连接
     * 
     * @param resp
     *            RSP消息
     */
    public void handlePasskeyResponse(AoiResponse resp) {
    	
    	// Marked done before the status check, so a failed request also completes the "passkeyreg"
    	// entry.
    	AppRegistry.getInstance(gateway.getContext()).markDone("passkeyreg");

        // A non-200 status skips storePasskey, so any previously stored server password is left
        // unchanged.
        if( resp != null && resp.getStatusCode() != StatusCode._200) {
        	AoeLogger.writeLog(tag, "Passkey PASS err: " + resp.getStatusCode().getDesc());
        	AoeGlobals.stateMachine.setSocketState(AoeState.AOI_PASSKEY_GET_FAILED);
        } else if (storePasskey(resp, gateway.getContext())) {
        	AoeGlobals.stateMachine.setSocketState(AoeState.AOI_PASSKEY_GET_SUCC);
        } else {
            // 解析失败
        	AoeGlobals.stateMachine.setSocketState(AoeState.AOI_PASSKEY_GET_FAILED);
        }
        
        // 获取处理完成，则关闭链接
        gateway.close();
    }
}
