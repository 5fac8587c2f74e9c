/*
 * Sends a single contact ID from client to server as one long, written by the client pack and read
 * back by the server unpack; only these two directions are overridden here.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 添加好友成功消息，用户确认收到添加好友的确认
 *
 */
public class ContactAddConfirmProtocol extends DefaultProtocol {
    private static final long serialVersionUID = -5438047457048095194L;

    /**
     * 获取请求添加为好友的Contact ID
     */
    public long contactId;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(contactId);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        contactId = is.readLong();
    }
}
