/*
 * Builds and parses the binary packets of the homework commands. A caller sets command and
 * request, then calls pack to get the outgoing bytes. For an incoming frame, unpack reads the
 * header into command and serialId and decodes the body with Wire into response, choosing the
 * protobuf class by command value. Errors are logged or printed, never thrown, so a failed parse
 * leaves response as it was.
 */
package com.obnolio.xiaoxuntong.net;

import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.DoHomeworkRes;
import com.obnolio.microschool.protobuf.homework.HomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.HomeworkListRes;
import com.obnolio.microschool.protobuf.homework.PublishChoicenessRes;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkRes;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkRes;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.SerialGenerator;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class HomeworkPacket {
    public short command;
    /**
     * This is assigned once when the instance is created; unpack overwrites it with the value from
     * the incoming header.
     */
    public int serialId = SerialGenerator.next();
    /**
     * It is written as an 8-byte double in each outgoing header.
     */
    public double version = 3.3;
    public Message request;
    public Message response;

    private void parseResponse(short cmd, byte[] data) {
        // A negative cmd also covers command values above 32767, because readShort returns those
        // as negatives.
        if (cmd < 0 || data == null) {
            AppLog.error("YN", "cmd < 0 or data is null");
            return;
        }
        try {
            Wire wire = new Wire();
            Class<? extends Message> clazz = null;

            // Maps each known response command to its protobuf message class, which parseFrom
            // below needs in order to decode data.
            switch (cmd) {
                // 发布作业返回
                case 24870:
                    clazz = PublishHomeworkRes.class;
                    break;

                // 作业列表
                case 24872:
                    clazz = HomeworkListRes.class;
                    break;
                // 作业详情
                case 24880:
                    clazz = HomeworkDetailRes.class;
                    break;

                // 做作业
                case 24882:
                    clazz = DoHomeworkRes.class;
                    break;

                // 做作业详情
                case 24884:
                    clazz = DoHomeworkDetailRes.class;
                    break;

                // 作业评语
                case 24886:
                    clazz = RemarkHomeworkRes.class;
                    break;

                // 发布优秀作业
                case 24896:
                    clazz = PublishChoicenessRes.class;
                    break;

                default:
                    break;
            }

            response = wire.parseFrom(data, clazz);
            AppLog.info("YN", "response = " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unpack(byte[] data) {
        if (data == null) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

        try {
            // 头
            command = dataInputStream.readShort();
            serialId = dataInputStream.readInt();
            AppLog.warn("YN", "serialId=" + serialId);
            // 消息体
            int len = dataInputStream.readInt();
            // available() counts the bytes left after the 10-byte header. For example, a 30-byte
            // array allows len up to 20; a larger declared length drops the packet.
            if (len > dataInputStream.available()) {
                AppLog.error("YN", "body length exceeds packet size: " + len);
                return;
            }
            // A zero or negative length means there is no body, so response is not touched.
            if (len > 0) {
                byte[] body = new byte[len];
                dataInputStream.read(body);

                parseResponse(command, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 包格式: 命令(short) + 版本(double) + 序列号(int) + 消息体长度(int) + 消息体
    public byte[] pack() {
        // Returns null when no request is set or when encoding fails. Otherwise it returns an
        // 18-byte header followed by the encoded request.
        byte[] data = null;
        if (request == null) {
            return data;
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream(64);
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            dataOutputStream.writeShort(command);
            dataOutputStream.writeDouble(version);
            dataOutputStream.writeInt(serialId);

            // 261 is the command value HeartbeatHandler uses for its periodic heartbeat, so
            // packets with it are not logged.
            if (command != 261) {
                AppLog.info("YN", "clientPack serialId=" + serialId + " command 0x=" + Integer.toHexString(command));
            }

            byte[] encodeBytes = request.toByteArray();
            // A missing encoding is sent as a zero length with no body.
            if(encodeBytes != null){
            	dataOutputStream.writeInt(encodeBytes.length);
                dataOutputStream.write(encodeBytes);
            } else {
            	 dataOutputStream.writeInt(0);
            }
           
            // The bytes are copied out before the finally block closes the streams.
            data = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
