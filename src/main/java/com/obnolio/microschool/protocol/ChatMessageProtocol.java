/*
 * Encodes a chat message for the trip from client to server and the server's acknowledgement back.
 * clientPackImpl writes chat type, receiver type, three counted ID lists, content and timing
 * fields, and serverUnpackImpl reads that exact sequence. serverPackImpl writes the server-side
 * message ID, a receiver-to-ID map, delivery time and status, and clientUnpackImpl reads that
 * sequence. Each pair must change together, since fields carry no tags and any mismatch misaligns
 * every later read.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天消息协议
 * */
public class ChatMessageProtocol extends DefaultProtocol {

    private static final long serialVersionUID = 1L;

    /**
     聊天类型
     1、单聊 2、班级群聊 3、同学会群聊 4、普通群聊
     chattype
     */
    public int chattype;

    /**
     消息接收者类型 0、无， 1、学生， 2、老师，3、家长
     senttype
     */
    public byte receiverType;


    /**
     消息接收者，即：接收该消息的ID已知，可以包含学生、老师、家长的ID
     receiver[]
     */
    public long[] receiverIDs = null;
    //班级id
    public long classIDs[] = null;
    /**
     同学会分组id
     */
    public long groupIDs[] = null;
    /**
     消息内容类型，定义：文件：1,语音：2，文字：3
     contenttype
     */
    public int contentType;

    /**
     消息内容JSON串
     content
     */
    public String content = null;

    /**
     * 是否为离线定时消息：0为在线即时消息，1为离线定时消息
     * 离线定时消息只在消息发布者那边保存
     */
    public boolean timedtask;

    /**
     * 发送时间
     */
    public long datetime;
    
    /**
     * 隐藏  9  1预留hidden   2 预留初始状态的hidden
     */
    public int hiddentag;
    
    /**
     * 消息状态
     * SENT--已送达
     */
    public String status;
    
    /**
     * 服务端生成转换后的ID
     */
    public long originateMessageID;

    /**
     * 接收端消息ID映射
     */
    public Map<Long,Long> terminateMessageIDs = null;

    /**
     * 消息送达时间
     */
    public Date recvTime = null;

    @Override
    protected void clientPackImpl(DataOutputStream pack) throws IOException {
        pack.writeInt(chattype);
        pack.writeByte(receiverType);
        // Each ID list goes out as a signed 16-bit count followed by that many longs, and a null
        // list becomes count 0; for example {7, 9} is written as 2, 7, 9. A list longer than 32767
        // entries wraps to a negative count on the reading side.
        if (receiverIDs == null){
            pack.writeShort(0);
        }else {
            pack.writeShort(receiverIDs.length);
            for (long id : receiverIDs) {
                pack.writeLong(id);
            }
        }
        if (classIDs == null){
            pack.writeShort(0);
        }else {
            pack.writeShort(classIDs.length);
            for (long id : classIDs) {
                pack.writeLong(id);
            }
        }
        if (groupIDs == null){
            pack.writeShort(0);
        }else {
            pack.writeShort(groupIDs.length);
            for (long id : groupIDs){
                pack.writeLong(id);
            }
        }
        pack.writeInt(contentType);
        // A null content is sent as an empty string, so the server sees "" rather than null.
        pack.writeUTF(content == null ? "" : content);
        pack.writeBoolean(timedtask);
        pack.writeLong(datetime);
        pack.writeInt(hiddentag);
    }

    @Override
    protected void clientUnpackImpl(DataInputStream pack) throws IOException {
        originateMessageID = pack.readLong();

        // A count of 0 leaves terminateMessageIDs null rather than an empty map, matching
        // serverPackImpl, which writes 0 for both a null and an empty map.
        short count = pack.readShort();

        if (count > 0) {
            terminateMessageIDs = new ConcurrentHashMap<Long, Long>();
            for (int i = 0; i < count; ++i) {
                long id = pack.readLong();
                long v = pack.readLong();
                terminateMessageIDs.put(id, v);
            }
        } else {
            terminateMessageIDs = null;
        }

        long time = pack.readLong();
        // A zero timestamp stands for no delivery time and becomes null; serverPackImpl writes 0
        // for a null recvTime, so the value round-trips.
        recvTime = time != 0 ? new Date(time) : null;

        status = pack.readUTF();
    }

    @Override
    protected void serverPackImpl(DataOutputStream pack) throws IOException {
        pack.writeLong(originateMessageID);

        // Each map entry is written as two longs, key then value, in the map's iteration order;
        // clientUnpackImpl puts them back into a map, so the order carries no meaning.
        if (terminateMessageIDs != null && terminateMessageIDs.size() > 0) {
            pack.writeShort(terminateMessageIDs.size());
            for (Map.Entry<Long, Long> e : terminateMessageIDs.entrySet()) {
                pack.writeLong(e.getKey());
                pack.writeLong(e.getValue());
            }
        } else {
            pack.writeShort(0);
        }

        pack.writeLong(recvTime == null ? 0 : recvTime.getTime());
        pack.writeUTF(status == null ? "" : status);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream pack) throws IOException {
        chattype = pack.readInt();
        receiverType = pack.readByte();

        short count = pack.readShort();

        // Zero-length lists come back as null, not as empty arrays, so code using receiverIDs,
        // classIDs or groupIDs after unpacking must check for null.
        if (count > 0) {
            receiverIDs = new long[count];
            for (int i = 0; i < count; ++i) {
                receiverIDs[i] = pack.readLong();
            }
        } else {
            receiverIDs = null;
        }
        count = pack.readShort();
        if (count > 0){
            classIDs = new long[count];
            for (int i = 0; i< count;++i){
                classIDs[i] = pack.readLong();
            }
        }else {
            classIDs = null;
        }
        count = pack.readShort();
        if (count > 0){
            groupIDs = new long[count];
            for (int i = 0; i < count;++i){
                groupIDs[i] = pack.readLong();
            }
        }else {
            groupIDs = null;
        }
        contentType = pack.readInt();
        content = pack.readUTF();
        timedtask = pack.readBoolean();
        datetime = pack.readLong();
        hiddentag = pack.readInt();
    }
}
