/*
 * Frames Wire protobuf messages into big-endian byte arrays and reads framed arrays back. Pack
 * writes command, sequence, body length and body. Unpack reads a discarded short, then a double
 * and an int that it stores in the thread-local pv and serialNumber, then a length and a body that
 * it parses as the requested type. Both print the stack trace and return null on a caught failure.
 */
package com.obnolio.microschool.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * protocol工具类
 */
public final class ProtocolUtils {

    private ProtocolUtils() {
    }

    /**
     * These are per-thread, so a caller sees only what Unpack stored on its own thread, and each
     * keeps its value until the next Unpack there.
     */
    public static final ThreadLocal<Double> pv = new ThreadLocal<>();

    public static final ThreadLocal<Integer> serialNumber = new ThreadLocal<>();

    /**
     * 封包数据
     * 头[command:short,sequence:int]
     * 体[length:int,body:bytes]
     */
    public static byte[] Pack(short command, int sequence, Message msg) {

        ByteArrayOutputStream output = null;
        DataOutputStream dos = null;

        try {

            output = new ByteArrayOutputStream(64);
            dos = new DataOutputStream(output);

            dos.writeShort(command);
            dos.writeInt(sequence);
            byte[] body = msg.toByteArray();
            // The length counts body bytes only. For example, a 10-byte body gives a 20-byte
            // array: 2 + 4 + 4 + 10.
            dos.writeInt(body.length);
            dos.write(body);

            return output.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dos != null) try {dos.close();} catch (IOException e) {e.printStackTrace();}
            if (output != null) try {output.close();} catch (IOException e) {e.printStackTrace();}
        }

        return null;
    }

    /**
     * 解包数据 return data [:javaBean]
     */
    public static <M extends Message> M Unpack(byte[] data, Class<M> msgType) {

        ByteArrayInputStream input = null;
        DataInputStream dis = null;

        try {

            input = new ByteArrayInputStream(data);
            dis = new DataInputStream(input);
            dis.readShort();
            double version = dis.readDouble();
            // These are set before the length check, so a call that later returns null has still
            // replaced both thread-local values.
            pv.set(version);
            serialNumber.set(dis.readInt());

            int length = dis.readInt();

            // For a ByteArrayInputStream, available() is the number of bytes left. A length of
            // zero, or one above that count, skips parsing and returns null.
            if (length > 0 && length <= dis.available()) {
                byte[] body = new byte[length];
                dis.readFully(body);
                Wire wire = new Wire();
                return wire.parseFrom(body, msgType);

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dis != null) try {dis.close();} catch (IOException e) {e.printStackTrace();}
            if (input != null) try {input.close();} catch (IOException e) {e.printStackTrace();}
        }

        return null;
    }
}
