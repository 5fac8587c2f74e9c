package com.obnolio.library.wrapper.retrofit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Zlib helpers built on java.util.zip. On any caught failure, compress returns the input array
 * itself and decompress returns null, so a failed decompression is never mistaken for a payload.
 */
public class MSZLibUtil {

    /**
     * 压缩
     * 
     * @param data
     * @return
     */
    public static byte[] compress(byte[] data)
    {
        byte[] output = data;

        // Uses the default compression level and zlib framing, which matches what a default
        // Inflater in decompress expects.
        Deflater compresser = new Deflater();

        compresser.reset();
        compresser.setInput(data);
        // finish() must come before the loop; otherwise finished() never turns true and the loop
        // never ends.
        compresser.finish();
        // The input length is only the starting capacity; the buffer grows if the output is
        // larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try
        {
            byte[] buf = new byte[1024];
            while (!compresser.finished())
            {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                bos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // end() frees the native zlib memory. It sits after the try block, so caught failures
        // still reach it.
        compresser.end();
        return output;
    }

    /**
     * 解压缩
     * 
     * @param data
     * @return
     */
    public static byte[] decompress(byte[] data)
    {
        byte[] output = data;

        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(data);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try
        {
            byte[] buf = new byte[1024];
            while (!decompresser.finished())
            {
                int i = decompresser.inflate(buf);
                // truncated input would otherwise never reach the finished state
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
                {
                    // Caught just below, so truncated input yields null instead of a partial
                    // result.
                    throw new DataFormatException("incomplete zlib data");
                }
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            output = null;
        }
        finally
        {
            try
            {
                bos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        decompresser.end();
        return output;
    }
}
