/*
 * Adds an AOI message layer and a three-state connection lifecycle on top of SocketWorker, whose
 * socket calls, stateLock, state, context and retryPolicy it uses. connectInternal moves the state
 * to EConnecting and starts the socket. onConnected then creates a fresh codec, marks the
 * connection EConnected and hands off to the subclass through connectSsl. Incoming bytes go
 * through onData, which decodes every complete message, passes each to callback and writes back
 * any reply. Write and decode failures, and close, end in onError, which tears an active socket
 * down through connectPlain, reports the error code to the listener and leaves the state at
 * EDisconnected. State changes in this class are made while stateLock is held, and connectPlain is
 * only called from such blocks here.
 */
package com.cmcc.aoe.connection;

import android.content.Context;

import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.SocketState;
import com.cmcc.aoe.message.MessageProcessor;
import com.cmcc.aoe.socket.RetryPolicy;
import com.cmcc.aoe.socket.SocketEventListener;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.NetworkUtil2;
import com.cmcc.aoe.util.WifiUtil;
import com.synolor.gegw.aoi.codec.AoiStreamReader;
import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.StatusCode;

public abstract class AoiConnection extends SocketWorker {


    // 消息编码和解码
    protected AoiStreamReader codec = null;
    // 连接状态
    protected enum ConnectionState {
        EDisconnected,
        EConnecting,
        EConnected
    }
    // 事件监听
    protected SocketEventListener settings;
    // 消息处理器
    public MessageProcessor callback;

    // state、retryPolicy、context 继承自 SocketWorker
    protected AoiConnection(SocketEventListener settings, Context context) {
        this.settings = settings;
        this.context = context;
        // Each connection starts with its own retry policy and in EDisconnected, so connect can be
        // called right away.
        this.retryPolicy = new RetryPolicy();
        this.state = ConnectionState.EDisconnected;
    }

    /**
     * 获取重试策略
     */
    public RetryPolicy initConnection() {
        return this.retryPolicy;
    }

    /**
     * 发生错误
     */
    @Override
    public void onError(int errorType, String reason) {
        synchronized (stateLock) {
            AoeLogger.writeLog("AoiConnectionBase", "Socket error:" + errorType + ", socketDisconnected reason: " + reason);
            AoeLogger.writeLog("AoiConnectionBase", "Socket disconnect: " + NetworkUtil2.getNetworkType(context));
            AoeLogger.writeLog("AoiConnectionBase", "Socket ConnectionState = " + state);
            // In both active states connectPlain closes the socket, resets the state and calls
            // doRead before the listener hears the code. A listener that reconnects therefore
            // finds the connection already EDisconnected, and connect will accept it.
            if (state == ConnectionState.EConnecting) {
                connectPlain();
                this.settings.onError(errorType);
            } else if (state == ConnectionState.EConnected) {
                connectPlain();
                this.settings.onError(errorType);
            } else {
                // Already disconnected: the error is only logged and the listener is not told
                // again, so repeated failures on a closed socket give a single report.
                state = ConnectionState.EDisconnected;
            }
        }
    }


    public void sendPacket(Message2 message, int socketFail) throws AoiException {
        AoeLogger.writeLog("AoiConnectionBase", "write:" + message.toText());

        // Nothing is rethrown despite the throws clause. Any exception from write, including the
        // UnknownMessageException for a connection that is not open, becomes onError code 19,
        // which tears down an active connection.
        try {
            write(message.toBytes(), socketFail);
        } catch (Exception e) {
            onError(19, "Write-->AOIException:" + e.getMessage());
        }
    }


    public void sendResponse(Message2 message, int socketFail) throws AoiException {
        sendPacket(message, socketFail);
    }

    @Override
    public void write(byte[] data, int time) {
        // 检查当前socket的状态是否已连接
        synchronized (stateLock) {
            // Writes are refused unless fully connected; in EConnecting or EDisconnected the
            // caller gets an unchecked UnknownMessageException carrying status 418.
            if (state != ConnectionState.EConnected) {
                throw new UnknownMessageException(StatusCode._418);
            }
            try {
                super.write(data, time);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // A socket failure reaches callers unchecked; they report it through onError.
                throw new IllegalStateException(e);
            }
        }
    }

    public boolean connect(String ip, int port) {
        return connectInternal(ip, port, false);
    }

    protected boolean connectInternal(String ip, int port, boolean forceConnTip) {
        synchronized (stateLock) {
            // 检测当前的连接状态
            if (state == ConnectionState.EConnected || state == ConnectionState.EConnecting) {
                AoeLogger.writeLog("AoiConnectionBase",
                        "syncMessage openConnection return = false");
                return false;
            }
            // The global channel state is set before the local one, so state observers see the
            // connecting state even though the socket is only opened below.
            AoeGlobals.stateMachine.setSocketState(SocketState.AOE_SOCK_CONNETING);
            state = ConnectionState.EConnecting;
            // Secure transport is chosen only on mobile data with Wi-Fi not connected; mobile data
            // with Wi-Fi up gives false.
            boolean useSSL = NetworkUtil2.isMobileNetwork(context)
                    && !WifiUtil.isWifiConnected(context);
            AoeLogger.writeLog("AoiConnectionBase", "openConnection mState = " + state);
            // True only means the socket connect was started; the outcome arrives later through
            // onConnected or onError.
            super.connect(ip, port, forceConnTip, useSSL);
            return true;
        }
    }

    @Override
    protected void onConnected() {
        // 连接上时发出相应的事件通知
        synchronized (stateLock) {
            try {
                AoeLogger.writeLog("AoiConnectionBase", "socket Connected start");
                // Only a connect this object started is completed. A callback in any other state,
                // for example after close moved it to EDisconnected, closes the socket again
                // instead.
                if (state == ConnectionState.EConnecting) {
                    codec = new AoiStreamReader();
                    state = ConnectionState.EConnected;
                    settings.onConnected();
                    connectSsl();
                    AoeLogger.writeLog("AoiConnectionBase", "socket Connected finish");
                } else {
                    connectPlain();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接受到数据
     */
    @Override
    protected void onData(byte[] bytes, int length) {
        synchronized (stateLock) {
            // 对接受到的数据进行解码和消息回调
            byte[] data = new byte[length];
            // Only the first length bytes are valid, so just those are copied before being handed
            // to the codec.
            System.arraycopy(bytes, 0, data, 0, length);

            String errorReason = null;
            int errorCode = 0;
            try {
                // 经过codec添加到缓冲区
                codec.feed(data);
                Message2 msg = null;
                // Drains every message nextMessage yields and stops at the first null, so several
                // messages arriving in one read are each processed in order.
                while (true) {
                    // 经过codec进行解码消息，并分解消息
                    msg = codec.nextMessage();
                    if (msg == null) {
                        break;
                    }

                    AoeLogger.writeLog("AoiConnectionBase", "Received Data:\n" + msg.toText());
                    Message2 response = callback.process(msg);
                    if (response != null) {
                        //假如回调函数有返回 继续处理
                        sendPacket(response, -1);
                    }
                }
                // A fully drained read returns here; only the catch branches fall through to
                // onError.
                return;
            } catch (AoiException aoipe) {
                AoeLogger.logError("AoiConnectionBase", "socket Received Data-->AOIProtocolException:" + aoipe.getMessage());
                errorCode = 16;
                errorReason = aoipe.getMessage() + ",detail:" + aoipe;
            } catch (UnknownMessageException aoie) {
                AoeLogger.logError("AoiConnectionBase", "socket Received Data-->AOIException:" + aoie.getMessage() + ",detail:" + aoie);
                errorCode = 17;
                errorReason = aoie.getMessage();
            } catch (Exception eo) {
                AoeLogger.logError("AoiConnectionBase", "socket Received Data-->Exception:" + eo.getMessage() + ",detail:" + eo);
                errorCode = 18;
                errorReason = eo.getMessage();
            }
            onError(errorCode, errorReason);
        }
    }

    /**
     * 连接建立后的处理
     */
    protected abstract void connectSsl();

    protected void connectPlain() {
        AoeLogger.writeLog("AoiConnectionBase", "====doDisconnectCleanup130");
        // 进行清空
        super.closeSocket();
        state = ConnectionState.EDisconnected;
        doRead();
    }

    protected abstract void doRead();


    public void close() {
        AoeLogger.writeLog("AoiConnectionBase", "===close130===");
        synchronized (stateLock) {
            // Closing an idle connection does nothing. An active one is torn down through onError
            // with code 48, so the listener learns of the close like any other error.
            if (state == ConnectionState.EConnected || state == ConnectionState.EConnecting) {
                onError(48, "close self");
            }
        }
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }


}
