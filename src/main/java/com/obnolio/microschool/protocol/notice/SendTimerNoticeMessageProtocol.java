/*
 * Sends a timed notice's id together with its receivers and member type from client to server. The
 * client writes sendid, receiverIDs and memberType, and serverUnpackImpl reads them in that order.
 * A null receiverIDs arrives as an empty string.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.DefaultProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 发送定时信息
 */

public class SendTimerNoticeMessageProtocol extends DefaultProtocol {

    private static final long serialVersionUID = 4942531346609301196L;

    // id
    public long sendid;

    // 消息接收者
    public String receiverIDs;

    // 接收消息用户类型 0：向教职工发送 1：向公告组内接收消息的家长发送 2: 向教职工和家长同时发送
    public int memberType;

    @Override
    protected void clientPackImpl(DataOutputStream out) throws IOException {
        out.writeLong(this.sendid);
        out.writeUTF(this.receiverIDs == null ? "" : this.receiverIDs);
        out.writeInt(this.memberType);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream in) throws IOException {
        this.sendid = in.readLong();
        this.receiverIDs = in.readUTF();
        this.memberType = in.readInt();
    }
}
