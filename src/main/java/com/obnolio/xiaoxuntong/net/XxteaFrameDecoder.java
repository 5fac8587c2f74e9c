/*
 * Splits the inbound stream into length-prefixed frames and decrypts each one with XXTEA, undoing
 * XxteaFrameEncoder. The first byte of a frame tells how many trailing bytes of the decrypted
 * block to drop.
 */
package com.obnolio.xiaoxuntong.net;

import com.obnolio.xxtea.XXTEAToolkit;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

public class XxteaFrameDecoder extends LengthFieldBasedFrameDecoder
{
    public XxteaFrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment,
            int initialBytesToStrip)
    {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
    }

    public static byte[] decrypt(byte[] data, byte[] key)
    {
        if (data == null)
        {
            return null;
        }

        if (key == null)
        {
            // With a null key, data passes through unchanged, with the count byte still in place.
            return data;
        }

        byte l = data[0];
        byte b2[] = new byte[data.length - 1];
        System.arraycopy(data, 1, b2, 0, b2.length);
        byte b3[] = XXTEAToolkit.decrypt(b2, key);
        byte b[] = null;
        if (l == 0)
        {
            b = b3;
        }
        else
        {
            // Drops l trailing bytes; for example, l = 2 and a 12-byte decrypted block leave 10
            // bytes.
            b = new byte[b3.length - l];
            System.arraycopy(b3, 0, b, 0, b.length);
        }

        return b;
    }

    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception
    {
        // The superclass returns null until a whole frame has arrived; otherwise it returns the
        // frame without its 4-byte length.
        ChannelBuffer inbuffer = (ChannelBuffer) super.decode(ctx, channel, buffer);
        if (inbuffer == null)
        {
            return null;
        }

        byte[] keyBytes = "YOUR_XXTEA_KEY".getBytes();
        byte[] srcData = decrypt(inbuffer.array(), keyBytes);

        return srcData;
    }

    /**
     * Bytes left when the channel closes are decoded the same way.
     */
    protected Object decodeLast(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception
    {
        return decode(ctx, channel, buffer);
    }
}
