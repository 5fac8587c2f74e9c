/*
 * The last pipeline stage. It posts each decoded frame to the Android Handler as message 4 and
 * closes the channel on any exception.
 */
package com.obnolio.xiaoxuntong.net;

import android.os.Handler;
import android.os.Message;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class ResponseHandler extends SimpleChannelHandler {
    private final Handler handler;

    public ResponseHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
            throws Exception {
        // Closing completes the close future that NetClient.run waits on, which leads to state 14
        // and message 2.
        e.getChannel().close();
    }

    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
            throws Exception {
        // This cast relies on XxteaFrameDecoder having turned each frame into a byte array.
        byte[] data = (byte[]) e.getMessage();

        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = data;
        handler.sendMessage(message);
    }
}
