/*
 * Encrypts each outbound byte array with XXTEA and prefixes a count byte. LengthFieldPrepender
 * then adds the length header that XxteaFrameDecoder reads.
 */
package com.obnolio.xiaoxuntong.net;

import com.obnolio.xxtea.XXTEAToolkit;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;

public class XxteaFrameEncoder extends LengthFieldPrepender
{
    public XxteaFrameEncoder(int lengthFieldLength, boolean lengthIncludesLengthFieldLength)
    {
        super(lengthFieldLength, lengthIncludesLengthFieldLength);
    }

    public static byte[] encrypt(byte[] data, byte[] key)
    {
        if (data == null)
        {
            return null;
        }

        if (key == null)
        {
            return data;
        }

        byte b[] = XXTEAToolkit.encrypt(data, key);
        byte tmp[] = new byte[b.length + 1];
        // The count byte is how many bytes encryption added; for example, 10 bytes in and 12 out
        // store 2, which decrypt trims off again.
        tmp[0] = (byte) (b.length - data.length);
        System.arraycopy(b, 0, tmp, 1, b.length);

        return tmp;
    }

    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception
    {
        ChannelBuffer encbuffer = ChannelBuffers.dynamicBuffer();

        byte[] keyBytes = "YOUR_XXTEA_KEY".getBytes();
        byte[] dest = encrypt((byte[]) msg, keyBytes);
        encbuffer.writeBytes(dest);

        // With the factory's arguments, the prepended 4-byte length counts only the count byte
        // plus the ciphertext.
        return super.encode(ctx, channel, encbuffer);
    }
}
