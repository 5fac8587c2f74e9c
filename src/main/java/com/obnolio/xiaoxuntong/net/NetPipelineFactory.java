/*
 * Builds each connection's Netty pipeline: frame decryption and encryption, idle detection with
 * heartbeats, and delivery of decoded frames to the Android Handler.
 */
package com.obnolio.xiaoxuntong.net;

import android.os.Handler;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;

public class NetPipelineFactory implements ChannelPipelineFactory {
	private final Handler handler;
	/**
	 * Static, so one timer serves the idle checks of every pipeline.
	 */
	private static final HashedWheelTimer idleTimer = new HashedWheelTimer();
	
	public NetPipelineFactory(Handler handler) {
		this.handler = handler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		// Frames start with a 4-byte length at offset 0, which is stripped, so later stages see
		// only the encrypted payload.
		pipeline.addLast("decoder", new XxteaFrameDecoder(
				Integer.MAX_VALUE, 0, 4, 0, 4));
		pipeline.addLast("encoder", new XxteaFrameEncoder(4, false));

		// 读超时 写超时 所有超时 单位秒
		pipeline.addLast("idlehandler", new IdleStateHandler(idleTimer, 50, 15, 60));
		pipeline.addLast("heartbeat", new HeartbeatHandler(this.handler)); // 写空闲时发送心跳

		pipeline.addLast("handler", new ResponseHandler(this.handler));
		
        return pipeline;
	}
}
