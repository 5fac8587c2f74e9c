/*
 * Keeps one TCP connection to host:port with Netty 3 and reports its life cycle to an Android
 * Handler. connect starts run on a new thread, which builds the bootstrap and pipeline, blocks
 * until the connection is made and then until it closes. Along the way it updates state and posts
 * message 1 on success, 3 on failure and 2 on loss. sendData writes already-built bytes only while
 * state is 12. shutdown and close release Netty resources, and the closing flag decides whether
 * the resulting disconnect is reported.
 */
package com.obnolio.xiaoxuntong.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obnolio.xiaoxuntong.util.AppLog;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureProgressListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class NetClient implements Runnable {

    private final int port;

    private final String host;

    private final Handler handler;

    /**
     * Lifecycle code: 10 at start, 11 while connecting, 12 when connected, 13 after a failed
     * connect or an exception, and 14 after the connection closed. connect may only start from 10,
     * 13 or 14.
     */
    private int state = 0x0a;

    private ClientBootstrap bootstrap;

    private Channel channel;

    /**
     * When this is true, run and handleException post no failure or disconnect messages to the
     * handler.
     */
    private boolean closing = false;

    private ChannelFuture connectFuture;

    private ChannelFuture writeFuture;

    public NetClient(Handler handler, String host, int port) {
        this.handler = handler;
        this.host = host;
        this.port = port;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Called when run throws. It marks state 13 and releases Netty resources, then posts message 3
     * unless a shutdown is in progress.
     */
    private void handleException() {
        AppLog.info("YN", "processException");
        setState(13);

        try {
            if (bootstrap != null) {
                bootstrap.releaseExternalResources();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!closing) {
                Message message = handler.obtainMessage();
                message.what = 3;
                message.obj = "exception";
                handler.sendMessage(message);
            }
        }
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * report message progress to the handler
     */
    public void reportProgress(long msgid, int procVal) {
        // Posts message 5 carrying the message id and a 0 to 100 percentage, under the keys msg_id
        // and process.
        Message message = handler.obtainMessage();
        message.what = 5;
        Bundle bundle = new Bundle();
        bundle.putLong("msg_id", msgid);
        bundle.putInt("process", procVal);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * send data to server and report its progress
     */
    public void sendData(long msgid, byte[] data) {
        final int state = this.getState();
        // Reports 0 before the write and lets the listener report progress and then 100 on
        // completion. In any other state the data is dropped, with only a log line.
        if (state == 0x0c) {
            reportProgress(msgid, 0);
            writeFuture = channel.write(data);
            writeFuture.addListener(new WriteProgressListener(msgid));
        } else {
            AppLog.error("LXC", "NetClient sendData state=" + state);
        }
    }

    public void sendData(byte[] data) {

        final int state = this.getState();
        if (state == 0x0c) {
            AppLog.error("LXC", "sendData");
            channel.write(data);
        } else {
            AppLog.error("LXC", "NetClient sendData state=" + state);
        }

    }

    public void connect() {
        if (this.getState() == 10
                || this.getState() == 13
                || this.getState() == 14) {
            // Setting 11 before the thread starts makes repeated connect calls do nothing until
            // this attempt ends.
            this.setState(0x0b);
            new Thread(this).start();
            closing = false;
        }
    }

    public void shutdown() {
        // Set first so that the disconnect caused by releasing resources is not reported to the
        // handler.
        closing = true;
        int state = this.getState();
        if (state == 0x0c) {
            // Waits at most 50 ms for the channel to close before resources are released.
            channel.getCloseFuture().awaitUninterruptibly(50);
            bootstrap.releaseExternalResources();
            AppLog.debug("LXC", "shutdown finish");
        } else {
            AppLog.error("LXC", "NetClient shutdown state=" + state);
        }
    }

    public boolean isConnected() {
        return (this.state == 12);
    }

    public void close() {
        try {
            // Unlike shutdown, this clears closing, so the run thread still posts message 2 if the
            // connection then ends.
            closing = false;
            int state = this.getState();
            if (state == 0x0c) {
                channel.getCloseFuture().awaitUninterruptibly(50);
                bootstrap.releaseExternalResources();
                AppLog.debug("LXC", "shutdown");
            } else {
                AppLog.error("LXC", "NetClient shutdown state=" + state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        AppLog.debug("LXC", "NetClient run()");

        try {
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "true");
            // Two cached pools, one for the boss threads and one for the worker threads of the NIO
            // channel factory.
            bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                    Executors.newCachedThreadPool(),
                    Executors.newCachedThreadPool()));
            // Each channel gets a pipeline from NetPipelineFactory, whose stages post decoded
            // frames and read timeouts to this same handler.
            bootstrap.setPipelineFactory(new NetPipelineFactory(
                    this.handler));
            bootstrap.setOption("tcpNoDelay", true);
            bootstrap.setOption("keepAlive", true);
            bootstrap.setOption("soLinger", 1);

            AppLog.debug("LXC", "NetClient connect to [" + host + ":" + port + "]");
            InetSocketAddress inetSocketAddress = new InetSocketAddress(host,
                    port);

            connectFuture = bootstrap.connect(inetSocketAddress);
            // This blocks the worker thread, not the caller of connect, until the attempt
            // finishes.
            connectFuture.awaitUninterruptibly();
            if (!connectFuture.isSuccess()) {
                Throwable cause = connectFuture.getCause();
                cause.printStackTrace();
                String error = cause.getMessage();
                AppLog.info("LXC", "NetClient connect failed [" + error + "]");
                // On a failed connect: state 13, resources released, and message 3 carrying the
                // cause's message.
                setState(0x0d);
                bootstrap.releaseExternalResources();

                if (!closing) {
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = error;
                    handler.sendMessage(message);
                }

                return;
            }

            AppLog.info("LXC", "NetClient connect success");
            // On success, state 12 lets sendData write, and message 1 is posted to the handler.
            setState(0x0c);
            channel = connectFuture.getChannel();

            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);

            // 阻塞等待直到连接关闭才返回
            channel.getCloseFuture().awaitUninterruptibly();
            // Once the channel closes: state 14, resources released, and message 2 unless closing
            // is set. connect may then start a new attempt.
            channel = null;
            AppLog.error("LXC", "NetClient disconnected");
            setState(0x0e);
            bootstrap.releaseExternalResources();

            if (!closing) {
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = "Network is broken!!!";
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown during setup or while waiting goes to handleException, which
            // ends in state 13 and message 3.
            handleException();
        }
    }

    /**
     * sendData(msgid, data) attaches one per write; it turns Netty write progress into
     * reportProgress calls for that message id.
     */
    class WriteProgressListener implements ChannelFutureProgressListener {
        long messageId;

        public WriteProgressListener(long msgid) {
            this.messageId = msgid;
        }

        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            reportProgress(messageId, 100);
        }

        @Override
        public void operationProgressed(ChannelFuture future, long amount,
                long current, long total) throws Exception {
            // The percentage of bytes written so far; for example, 512 of 2048 bytes gives 25.
            reportProgress(messageId, (int) (current * 100 / total));
        }
    }
}
