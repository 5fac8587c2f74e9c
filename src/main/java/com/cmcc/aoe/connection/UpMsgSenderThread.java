/*
 * Background loop that drains the shared upQueue and writes each pending entry to the gateway
 * connection. An entry whose timestamp is still ahead of the current one gets a new delayed
 * timestamp, goes into downQueue and is then written. An entry whose time has passed is removed
 * from upQueue unsent. Registration requests are skipped when the app registry, database or
 * provider already holds an entry or token for them. When upQueue is empty or downQueue is full
 * the thread waits for an enqueue on upQueue. stopRunning takes effect on the next outer pass, and
 * an interrupt during the wait ends the thread.
 */
package com.cmcc.aoe.connection;

import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.MessageEntry;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.watchdog.AoeInitializer;
import com.cmcc.aoe.watchdog.ThreadWatchdog;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.LogMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.NotiPostBase;
import com.synolor.gegw.aoi.protocol.PostRequest;
import com.synolor.gegw.aoi.protocol.RegisterRequest;

public class UpMsgSenderThread extends Thread {

    private AoiGwConnection connection = null;


    public UpMsgSenderThread(AoiConnection con) {
        super();
        // Only gateway connections are accepted; any other AoiConnection subclass throws
        // ClassCastException here.
        connection = ((AoiGwConnection) con);
    }

    /**
     * Volatile, so the flag set by stopRunning from another thread is seen by run.
     */
    private volatile boolean running = true;

    public void stopRunning() {
        this.running = false;
    }

    @Override
    public void run() {
        AoeInitializer.watch(this, ThreadWatchdog.CheckerType.EAoeUpMsgSender);
        while (running) {
            // Checked once per outer pass: while downQueue holds 20 or more entries nothing is
            // sent and the thread waits. The value is not rechecked inside the inner loop.
            boolean send = !AoeGlobals.downQueue.isFull();

            while (send) {
                // Get next message to send
                MessageEntry msg = AoeGlobals.upQueue.peekHead();
                if (msg != null) {
                    Message2 message = msg.getPacket();

                    // 检查消息的timestamp是否大于当前时间
                    if (msg.getTimestamp().compareTo(
                            AoeUtil.getCurrentTimestamp()) > 0) {
                        try {
                            // 判读AOI消息
                            boolean shouldSend = true;
                            // Only RegisterRequests whose task is "reg" are filtered; every other
                            // message keeps shouldSend true.
                            if (message instanceof RegisterRequest && "reg".equals(msg.getRequest().getTask())) {
                                shouldSend = isRegSendAllowed(msg);
                            }
                            // 将消息放入已发送队列 before writing, so a fast answer finds it there.
                            // If downQueue is full, enqueue returns false and the entry is not
                            // kept there.
                            if (shouldSend) {
                                msg.setTimestamp(AoeUtil.getDelayedTimestamp());
                                AoeGlobals.downQueue.enqueue(msg);
                            }

                            // Every type except a suppressed registration ends in the same
                            // writeMessage call; PostRequest first has its content encoding set to
                            // identity.
                            if (message instanceof PostRequest) {
                                PostRequest post = (PostRequest) message;
                                // 设置数据编码类型
                                post.setContentEncoding(NotiPostBase.ContentEncoding.identity);
                                connection.
                                        writeMessage(message);
                            } else if (message instanceof RegisterRequest) {
                                RegisterRequest register = null;
                                AoeLogger.writeLog(
                                        "AoeUpMsgSender",
                                        "msg.getTask is "
                                                + msg.getRequest().getTask()
                                                + ", Send is :" + shouldSend);
                                if (shouldSend) {
                                    register = (RegisterRequest) message;
                                    connection.
                                            writeMessage(register);
                                } else {
                                    AoeLogger.writeLog("AoeUpMsgSender", "===ignore==reg==" + shouldSend);
                                }
                            } else if (message instanceof LogMessage) {
                                connection.writeMessage(message);
                            } else {
                                connection.writeMessage(message);
                            }
                        } catch (UnknownMessageException aoie) {
                            // Undoes the downQueue entry added above, so a failed write is not
                            // recorded as sent.
                            AoeGlobals.downQueue.remove(msg);
                            AoeLogger.logError("AoeUpMsgSender",
                                    aoie.getMessage());
                            // 发送失败时保留队首消息，等待后续唤醒
                            break;
                        }
                    }
                    // Runs after a send, after a suppressed registration and for a stale entry
                    // alike, so each of these leaves the head of upQueue.
                    AoeGlobals.upQueue.removeHead();
                } else {
                    break;
                }
            }

            try {
                // Blocks until enqueue on upQueue calls notifyAll; an interrupt here ends the
                // thread.
                AoeGlobals.upQueue.awaitItems();
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 检测是否可以发送
     */
    private boolean isRegSendAllowed(MessageEntry msg) {
        // Any registry entry under "reg" blocks the send.
        if (AppRegistry.getInstance(connection.getContext()).get("reg") != null) {
            return false;
        }
        // An app record for the request key that has a non-empty token also blocks it.
        AppInfo appInfo = AppDao.getInstance(connection.getContext()).queryByAppId(msg.getRequest().getKey());
        if ((appInfo != null)
                && (appInfo.getToken() != null)
                && (!appInfo.getToken().equals(""))) {
            return false;
        }
        // Otherwise sending is allowed only when the provider has no entry for that key.
        return AoeAppInfoProvider.getInstance(connection.getContext()).queryByKey(msg.getRequest().getKey()) == null;
    }
}
