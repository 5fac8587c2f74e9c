/*
 * Reacts to the idle timeouts set in NetPipelineFactory. A read timeout posts message 6 to the
 * Android Handler, a write timeout writes a heartbeat packet, and an all-idle timeout is only
 * logged.
 */
package com.obnolio.xiaoxuntong.net;

import android.os.Handler;

import com.obnolio.microschool.protocol.HeartBeatProtocol;
import com.obnolio.xiaoxuntong.util.AppLog;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class HeartbeatHandler extends IdleStateAwareChannelHandler {
    private final Handler handler;

    public HeartbeatHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e)
            throws Exception {
        // The superclass is called first so the idle event keeps travelling up the pipeline.
        super.channelIdle(ctx, e);
        if (e.getState() == IdleState.READER_IDLE) {
            // 读信息超时
            AppLog.info("YN", "** READER_IDLE");
            if (handler != null) {
                handler.sendEmptyMessage(6);
            }
        } else if (e.getState() == IdleState.WRITER_IDLE) {
            // 写信息超时, 发送心跳包
            HeartBeatProtocol heartbeat = new HeartBeatProtocol();
            // HomeworkPacket.pack uses this same command value to leave packets out of its log.
            heartbeat.command = 261;

            ctx.getChannel().write(heartbeat.clientPack());
        } else if (e.getState() == IdleState.ALL_IDLE) {
            // 读写都超时
            AppLog.info("YN", "** ALL_IDLE");
        }
    }
}
